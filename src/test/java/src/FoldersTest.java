package src;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import mailstub.Mailboxes;

public class FoldersTest {
    private static final String FRIEND = "friend@mailsvc.example";
    private Emulator emu;

    @Before
    public void setUp() throws Exception {
        emu = new Emulator().signedIn("demo@mailsvc.example", "demo", "Demo");
        emu.server.addUser(FRIEND, "friend", "Friend");
        draft("First body", "First", FRIEND);
        // Saved second, so it is the newest draft and shows on row 0.
        draft("Second body", "Second", "other@mailsvc.example");
    }

    @After
    public void tearDown() {
        emu.stop();
    }

    /** Compose, send menu entry 21 (save), subject and address, "Записать". */
    private void draft(String body, String topic, String to) throws Exception {
        pick(HeaderBar.class, 2);
        pick(CommandMenu.class, 0);
        typeIn(body);
        pick(AttachView.class, 2);
        // After the first draft the form is on the address field, so UP moves to the subject
        // field.
        emu.press(Emulator.UP, Emulator.FIRE); // the form keeps the field last used
        typeIn(topic);
        emu.press(Emulator.DOWN, Emulator.FIRE);
        typeIn(to);
        emu.press(Emulator.LEFT_SOFT);
        until(HeaderBar.class);
    }

    /** Main menu "Письма", then 11 (drafts, folder 1) or 12 (sent, folder 2), a row: its menu. */
    private void open(int folder, int row) throws Exception {
        pick(HeaderBar.class, 2);
        pick(CommandMenu.class, folder);
        until(MailListForm2.class);
        for (int i = 0; i < row; i++) {
            emu.press(Emulator.DOWN);
        }
        emu.press(Emulator.FIRE);
        until(MainMenu.class);
    }

    private Vector folder(int n) {
        return MailScreen.loadMessages(emu.screen(), n, false);
    }

    @Test
    public void aSavedDraftIsEditedAndSent() throws Exception {
        assertEquals(2, folder(1).size());
        open(1, 1); // newest first
        pick(MainMenu.class, 0); // 17 edit: the body in the text box
        Emulator.waitFor(() -> main.instance.textBox.getString().equals("First body"));
        typeIn("First body, edited");
        pick(AttachView.class, 0); // send: address and subject from this draft, not the last form
        emu.press(Emulator.LEFT_SOFT, Emulator.FIRE);
        until(HeaderBar.class);
        Mailboxes.Mail m = emu.server.mailboxes().box(FRIEND).get(0);
        assertEquals("First", m.topic);
        assertEquals("First body, edited", m.text);
        // The sent copy goes to folder 2.
        assertEquals(1, folder(2).size());
    }

    @Test
    public void deleteOneDraftThenAllSentMail() throws Exception {
        open(1, 0);
        // Row 0 is the newest draft, "Second", so only "First" remains.
        pick(MainMenu.class, 1); // 20 delete: confirm, then "deleted"
        emu.press(Emulator.FIRE, Emulator.FIRE);
        until(MailListForm2.class);
        assertEquals(1, folder(1).size());
        emu.press(Emulator.RIGHT_SOFT);
        pick(CommandMenu.class, 0);
        typeIn("To send");
        pick(AttachView.class, 0);
        emu.press(Emulator.LEFT_SOFT, Emulator.FIRE); // the address and subject are still in the form
        until(HeaderBar.class);
        assertEquals(1, folder(2).size());
        open(2, 0);
        pick(MainMenu.class, 2); // 121 delete all
        emu.press(Emulator.FIRE, Emulator.FIRE);
        until(MailListForm2.class);
        assertEquals(0, folder(2).size());
        // Deleting all sent mail leaves the drafts untouched.
        assertEquals(1, folder(1).size());
    }

    /** Entry n of a menu, which keeps its place between openings. */
    private void pick(Class<? extends FormItem> menu, int n) throws Exception {
        until(menu);
        // Walks from the remembered selection to n, one key per step, in either direction.
        for (int i = ((FormItem) emu.screen().listener).selected; i != n; i += i < n ? 1 : -1) {
            emu.press(i < n ? Emulator.DOWN : Emulator.UP);
        }
        emu.press(Emulator.FIRE);
    }

    /** Waits until the widget taking keys (or its parent) is of this class (some keys are handled slowly). */
    private void until(Class<?> type) throws Exception {
        Emulator.waitFor(() -> type.isInstance(emu.screen().listener) || type.isInstance(emu.screen().listener.parent));
    }

    /** Answers the text box once it is on the display, and waits until it is gone. */
    private void typeIn(String text) throws Exception {
        Emulator.waitFor(() -> Display.getDisplay(main.instance).getCurrent() == main.instance.textBox);
        emu.type(text);
        Emulator.waitFor(() -> Display.getDisplay(main.instance).getCurrent() != main.instance.textBox);
    }
}
