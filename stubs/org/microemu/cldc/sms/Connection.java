// Stand-in for the sms:// protocol (JSR-120 text messages), which the host emulator does not serve.
// The emulator's Connector.open("sms://NUMBER") loads org.microemu.cldc.<scheme>.Connection; this one
// sends nothing over the air: it records each text message (number and text) on standard output, in
// the file named by the system property sms.log (if set), and in a list a test can read.
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection {

    /** One text message as it was sent. */
    public static final class Sent {
        public final String number;
        public final String text;

        Sent(String number, String text) {
            this.number = number;
            this.text = text;
        }
    }

    private static final List<Sent> SENT = new ArrayList<Sent>();

    /** Every text message sent so far in this JVM, oldest first (a copy). */
    public static synchronized List<Sent> getSent() {
        return new ArrayList<Sent>(SENT);
    }

    public static synchronized void clearSent() {
        SENT.clear();
    }

    private static synchronized void record(String number, String text) throws IOException {
        SENT.add(new Sent(number, text));
        String line = "SMS to " + number + ": " + text;
        System.out.println(line);
        String log = System.getProperty("sms.log");
        if (log != null && log.length() > 0) {
            OutputStream out = new FileOutputStream(log, true);
            try {
                out.write((line + "\n").getBytes("UTF-8"));
            } finally {
                out.close();
            }
        }
    }

    /** name is "sms://NUMBER". */
    public javax.microedition.io.Connection open(final String name) {
        return new MessageConnection() {
            // This stub ignores type and always gives a text message, unlike JSR-120, where
            // MessageConnection.BINARY_MESSAGE gives a BinaryMessage.
            public Message newMessage(String type) {
                return new Text();
            }

            public void send(Message message) throws IOException {
                record(name.substring("sms://".length()), ((TextMessage) message).getPayloadText());
            }

            public void close() {
            }
        };
    }

    private static final class Text implements TextMessage {
        private String text;

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
