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

        public String toString() {
            return "SMS to " + number + ": " + text;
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

    private static synchronized void record(Sent sms) throws IOException {
        SENT.add(sms);
        String line = sms.toString();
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

    /** "sms://+7900123:5000" gives "+7900123"; "sms://:5000" gives "". */
    static String numberOf(String address) {
        String s = address;
        if (s.startsWith("sms://")) {
            s = s.substring(6);
        }
        int colon = s.indexOf(':');
        return colon >= 0 ? s.substring(0, colon) : s;
    }

    public javax.microedition.io.Connection open(String name) throws IOException {
        if (!name.startsWith("sms://")) {
            throw new IllegalArgumentException("not an sms address: " + name);
        }
        return new Sms(name);
    }

    private static final class Sms implements MessageConnection {
        private final String address;
        private boolean closed;

        Sms(String address) {
            this.address = address;
        }

        public Message newMessage(String type) {
            if (!"text".equals(type)) {
                throw new IllegalArgumentException("unsupported message type: " + type);
            }
            Text message = new Text();
            if (numberOf(address).length() > 0) {
                message.setAddress(address);
            }
            return message;
        }

        public void send(Message message) throws IOException {
            if (closed) {
                throw new IOException("connection closed");
            }
            if (!(message instanceof TextMessage)) {
                throw new IllegalArgumentException("not a text message");
            }
            String to = message.getAddress() != null ? message.getAddress() : address;
            String number = numberOf(to);
            if (number.length() == 0) {
                throw new IllegalArgumentException("no destination number");
            }
            String text = ((TextMessage) message).getPayloadText();
            record(new Sent(number, text == null ? "" : text));
        }

        public void close() {
            closed = true;
        }
    }

    private static final class Text implements TextMessage {
        private String address;
        private String text;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
