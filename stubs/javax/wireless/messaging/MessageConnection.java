// Stand-in for the JSR-120 (Wireless Messaging API) interface javax.wireless.messaging.MessageConnection,
// which the host emulator does not provide: only the members the program and the sms:// stand-in use.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    /** Creates a message of the given type ("text") addressed to this connection's number. */
    Message newMessage(String type);

    void send(Message message) throws IOException;
}
