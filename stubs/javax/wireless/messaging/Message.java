// Stand-in for the JSR-120 (Wireless Messaging API) interface javax.wireless.messaging.Message,
// which the host emulator does not provide: only the members the program and the sms:// stand-in use.
package javax.wireless.messaging;

public interface Message {

    /** The destination address, e.g. "sms://1045", or null when none is set. */
    String getAddress();

    void setAddress(String address);
}
