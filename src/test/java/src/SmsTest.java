package src;

import static org.junit.Assert.*;
import static src.Emulator.*;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

public class SmsTest {
    private Emulator emu;

    @Before
    public void setUp() throws Exception {
        // Sent SMS are kept in a static list, so it is emptied before each test.
        Connection.clearSent();
        emu = new Emulator().signedIn("anna@mailsvc.example", "secret", "Anna");
    }

    @After
    public void tearDown() {
        emu.stop();
    }

    private void waitForListener(final Object widget) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return emu.screen().listener == widget;
            }
        });
    }

    /**
     * Succeeds only once exactly one SMS has been sent.
     */
    private List<Connection.Sent> waitForSms() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Connection.getSent().size() == 1;
            }
        });
        return Connection.getSent();
    }

    @Test
    public void paymentSmsCarriesTheLoginAndTheAccountStaysDemo() throws Exception {
        // "Другое", "Оплата по SMS": the back key leaves without an SMS
        emu.press(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE, DOWN, DOWN, FIRE);
        assertTrue(emu.screen().listener instanceof HelpScreen);
        emu.press(RIGHT_SOFT);
        waitForListener(emu.screen().extrasMenu);
        // Leaving the payment screen with back must not send anything.
        assertTrue(Connection.getSent().isEmpty());
        emu.press(FIRE, LEFT_SOFT);
        Connection.Sent sms = waitForSms().get(0);
        assertEquals("1045", sms.number);
        assertEquals("A+g4 anna@mailsvc.example", sms.text);
        waitForListener(emu.screen().extrasMenu);
        // Sending the payment SMS changes neither the server status nor the app's mode, which
        // stays 0.
        assertEquals("demo", emu.server.mailboxes().find("anna@mailsvc.example").getStatus());
        assertEquals(0, main.instance.mode);
    }

    @Test
    public void smsOfferOfAMessageIsSentAfterTheCostIsConfirmed() throws Exception {
        // a message with an SMS offer, fetched from the server: marks menu, "Загрузить все", fetch
        emu.server.putMail("anna@mailsvc.example", "shop@other.example", "Shop", "Offer", "Send GO").offerSms("5555", "GO 7", "3 руб.");
        CheckMailTest.openServerList(emu);
        emu.press(LEFT_SOFT, FIRE, LEFT_SOFT);
        CheckMailTest.waitForInbox(emu);
        // open the message, its menu: 18, 19, 20, 129, 183, 184, 153 "Отправить SMS"
        emu.press(DOWN, FIRE, LEFT_SOFT);
        waitForListener(emu.screen().actionMenu);
        // Six DOWNs reach the seventh entry listed in the comment above.
        emu.press(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
        // the confirmation with the cost: the back key sends nothing
        emu.press(RIGHT_SOFT);
        assertTrue(Connection.getSent().isEmpty());
        emu.press(FIRE, FIRE);
        Connection.Sent sms = waitForSms().get(0);
        assertEquals("5555", sms.number);
        assertEquals("GO 7", sms.text);
    }
}
