// Stand-in for the JSR-120 (Wireless Messaging API) interface javax.wireless.messaging.TextMessage,
// which the host emulator does not provide: only the members the program and the sms:// stand-in use.
package javax.wireless.messaging;

public interface TextMessage extends Message {

    String getPayloadText();

    void setPayloadText(String text);
}
