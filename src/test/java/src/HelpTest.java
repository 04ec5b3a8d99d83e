package src;

import static org.junit.Assert.*;
import static src.Emulator.*;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;

import mailstub.Mailboxes;

public class HelpTest {
    private Emulator emu;

    @After
    public void tearDown() {
        emu.stop();
    }

    /**
     * The field is private, so it is read by reflection. Renaming "textViewer" breaks this test
     * only when it runs, not when it compiles.
     */
    private MailRenderer page() throws Exception {
        Field f = HelpScreen.class.getDeclaredField("textViewer");
        f.setAccessible(true);
        return (MailRenderer) f.get(emu.screen().listener);
    }

    @Test
    public void helpPagesScrollAndItsMailLinkWritesToUs() throws Exception {
        emu = new Emulator().signedIn("anna@mailsvc.example", "secret", "Anna");
        // the SMS-payment page of "Другое" first, then back to the main menu
        emu.press(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE, DOWN, DOWN, FIRE, RIGHT_SOFT, RIGHT_SOFT);
        assertTrue(emu.screen().listener instanceof HeaderBar);
        // "Помощь": /res/help.txt with the contact links at its end
        emu.press(DOWN, FIRE);
        assertTrue(emu.screen().listener instanceof HelpScreen);
        MailRenderer page = page();
        assertEquals(0, page.pageIndex);
        emu.press(DOWN);
        assertEquals(1, page.pageIndex);
        emu.press(UP);
        assertEquals(0, page.pageIndex);
        // The loop stops after 10 presses so a page that never reports its end cannot hang the
        // test. The help text must still run past its first page.
        for (int i = 0; i < 10 && page.hasMoreContent(); i++) {
            emu.press(DOWN);
        }
        int last = page.pageIndex;
        assertTrue(last > 0);
        // RIGHT/LEFT step between the two links of the last page; LEFT on the first one turns back a page
        emu.press(RIGHT);
        assertEquals(1, page.linkIndex);
        emu.press(LEFT);
        assertEquals(0, page.linkIndex);
        assertEquals(last, page.pageIndex);
        emu.press(LEFT);
        assertEquals(last - 1, page.pageIndex);
        // fire on the first link: a letter to the program's address
        emu.press(FIRE);
        emu.type("Question");
        emu.press(FIRE, LEFT_SOFT);
        // Sending happens off the key thread, so the test polls the server's sent list instead of
        // checking it right after the key press.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return emu.server.mailboxes().sent().size() == 1;
            }
        });
        emu.press(FIRE);
        Mailboxes.Sent sent = emu.server.mailboxes().sent().get(0);
        assertEquals("mail@sender.example", sent.to);
        assertEquals("Question", sent.text);
    }
}
