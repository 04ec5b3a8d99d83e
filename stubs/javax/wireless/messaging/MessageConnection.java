// Stand-in for the JSR-120 (Wireless Messaging API) interface javax.wireless.messaging.MessageConnection,
// which the host emulator does not provide: only the members the program calls.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    /** A message of the given type ("text") to this connection's number. */
    Message newMessage(String type);

    void send(Message message) throws IOException;
}
