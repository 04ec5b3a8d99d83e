package src;

import static org.junit.Assert.*;
import static src.Emulator.*;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;

import mailstub.Mailboxes;

public class ExtrasTest {
    private Emulator emu;

    @After
    public void tearDown() {
        emu.stop();
    }

    private Mailboxes.Sent waitForSent(final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return emu.server.mailboxes().sent().size() == count;
            }
        });
        // The wait is for the exact count, so an extra send would time out. The last sent mail is
        // returned.
        return emu.server.mailboxes().sent().get(count - 1);
    }

    @Test
    public void ratingAndFeedbackReachSupport() throws Exception {
        emu = new Emulator().signedIn("anna@mailsvc.example", "secret", "Anna");
        // "Другое", "Оставить отзыв", the alert, then "Хорошо"
        emu.press(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE, FIRE, FIRE);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return emu.screen().listener == emu.screen().ratingMenu;
            }
        });
        emu.press(DOWN, FIRE);
        // The text box opens prefilled with string 161.
        assertEquals(MailScreen.getStrings()[161], main.instance.textBox.getString());
        emu.type("Хорошо, но мало места");
        // the thank-you notice: any key sends
        emu.press(FIRE);
        Mailboxes.Sent sent = waitForSent(1);
        assertEquals("support@mailsvc.example", sent.to);
        assertEquals(MailScreen.getStrings()[165], sent.topic);
        assertEquals("Хорошо, но мало места", sent.text);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return emu.screen().listener == emu.screen().extrasMenu;
            }
        });
    }

    @Test
    public void promoTextGoesToTheFriendsAddressAndIsNotKept() throws Exception {
        emu = new Emulator().signedIn("anna@mailsvc.example", "secret", "Anna");
        emu.server.addUser("friend@mailsvc.example", "friend", "Friend");
        emu.press(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE, DOWN, FIRE);
        assertEquals(StorageUtil.getPromoText(), main.instance.textBox.getString());
        emu.type(StorageUtil.getPromoText());
        // "Отправить": the send form with the subject filled in; an address without '@' is refused
        emu.press(FIRE, DOWN, FIRE);
        emu.type("friend.mailsvc.example");
        emu.press(LEFT_SOFT, FIRE);
        // The address without '@' is refused before any request is made.
        assertTrue(emu.server.mailboxes().sent().isEmpty());
        emu.press(FIRE);
        emu.type("friend@mailsvc.example");
        emu.press(LEFT_SOFT);
        Mailboxes.Sent sent = waitForSent(1);
        // Closes the notice that appears after the send.
        emu.press(FIRE);
        assertEquals("friend@mailsvc.example", sent.deliveredTo);
        assertEquals(MailScreen.getStrings()[199], sent.topic);
        assertEquals(StorageUtil.getPromoText(), sent.text);
        // Nothing is left in the outbox store.
        assertNull(StorageUtil.loadStore("wmail_out1"));
    }
}
