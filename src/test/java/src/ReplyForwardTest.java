package src;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.List;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import mailstub.Mailboxes;

public class ReplyForwardTest {
    private static final String DEMO = "demo@mailsvc.example", FRIEND = "friend@mailsvc.example";
    private Emulator emu;

    @Before
    public void setUp() throws Exception {
        emu = new Emulator().signedIn(DEMO, "demo", "Demo");
        emu.server.addUser(FRIEND, "friend", "Friend");
        // This mail comes from bob but carries FRIEND as the reply-to address. It uses the
        // mailboxes' own putMail, which takes that extra argument.
        emu.server.mailboxes().putMail(DEMO, "bob@other.example", "Bob", FRIEND, "Re[2]:Plan", "Third");
        emu.server.putMail(DEMO, FRIEND, "Friend", "Re:Lunch", "Second");
        emu.server.putMail(DEMO, FRIEND, "Friend", "Meeting", "Hello demo");
        // check mail: all rows marked for download, then fetched into the inbox
        emu.press(Emulator.FIRE, Emulator.LEFT_SOFT, Emulator.FIRE, Emulator.LEFT_SOFT);
        until(MailListForm2.class);
    }

    /** Waits until the widget taking keys (or its parent) is of this class (some keys are handled slowly). */
    private void until(Class<?> type) throws Exception {
        // Some widgets are shown inside a container, so the listener's parent is accepted as well
        // as the listener.
        Emulator.waitFor(() -> type.isInstance(emu.screen().listener) || type.isInstance(emu.screen().listener.parent));
    }

    /** Waits until the compose text box is on the display (reply and forward end there). */
    private void composing() throws Exception {
        Emulator.waitFor(() -> Display.getDisplay(main.instance).getCurrent() == main.instance.textBox);
    }

    @After
    public void tearDown() {
        emu.stop();
    }

    /** Inbox row (0 = mailing lists, 1 = newest), its menu, entry 1 reply / 2 forward. */
    private void act(int row, int entry) throws Exception {
        // Newest mail comes first: row 1 is "Meeting", row 2 "Re:Lunch", row 3 "Re[2]:Plan". The
        // cursor stays where the last call left it.
        for (int i = 0; i < row; i++) {
            emu.press(Emulator.DOWN);
        }
        emu.press(Emulator.LEFT_SOFT);
        until(MessageActionsMenu.class);
        for (int i = 0; i < entry; i++) {
            emu.press(Emulator.DOWN);
        }
        emu.press(Emulator.FIRE);
        composing();
    }

    /**
     * The newest mail of a box is the last element of its list.
     */
    private Mailboxes.Mail last(String login) {
        List<Mailboxes.Mail> box = emu.server.mailboxes().box(login);
        return box.get(box.size() - 1);
    }

    @Test
    public void replyGoesToTheReplyToAddressWithTheNextReNumber() throws Exception {
        // Row 3 came from bob with reply-to FRIEND, so the reply is looked up in FRIEND's box.
        // "Re[2]" must become "Re[3]".
        act(3, 1);
        typeIn("Sure");
        assertTrue(emu.screen().listener instanceof AttachView);
        emu.press(Emulator.FIRE); // send
        until(FeedbackForm.class);
        emu.press(Emulator.LEFT_SOFT, Emulator.FIRE); // send, then OK on "sent"
        Mailboxes.Mail m = last(FRIEND);
        assertEquals("Re[3]:Plan", m.topic);
        assertEquals("Sure", m.text);
        assertEquals(DEMO, m.from);
    }

    @Test
    public void replySubjectsCountTheReplies() throws Exception {
        // A plain topic gets "Re:". "Re:" counts as one reply, so the next is "Re[2]:". "Re[2]:"
        // becomes "Re[3]:".
        String[] want = {"Re:Meeting", "Re[2]:Lunch", "Re[3]:Plan"}; // rows 1-3: Meeting, Re:Lunch, Re[2]:Plan
        act(1, 1);
        for (int i = 0; i < want.length; i++) {
            if (i > 0) {
                // The text box's back command is private. It is read by reflection and passed to
                // commandAction as a key press would be.
                Field back = main.class.getDeclaredField("backCommand");
                back.setAccessible(true);
                main.instance.commandAction((Command) back.get(main.instance), main.instance.textBox);
                Emulator.waitFor(() -> Display.getDisplay(main.instance).getCurrent() != main.instance.textBox);
                // One DOWN moves from the row used last to the next mail. No DOWN in the menu,
                // because it reopens on reply.
                act(1, 0); // the menu keeps its entry
            }
            assertEquals(want[i], emu.screen().composeForm.topicField.getText());
        }
    }

    @Test
    public void forwardFromTheOpenMessageQuotesItsText() throws Exception {
        emu.press(Emulator.DOWN, Emulator.FIRE, Emulator.LEFT_SOFT); // open row 1, then its menu
        until(ActionMenu.class);
        emu.press(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE); // 18 19 20 129 [183]
        composing();
        typeIn(main.instance.textBox.getString() + " fyi");
        emu.press(Emulator.FIRE, Emulator.DOWN, Emulator.FIRE);
        typeIn(FRIEND);
        emu.press(Emulator.LEFT_SOFT, Emulator.FIRE);
        Mailboxes.Mail m = last(FRIEND);
        assertEquals("Fwd:Meeting", m.topic);
        // The forwarded text is string 204 of the app's table, then the quoted body, then the
        // typed addition.
        assertEquals(MailScreen.getStrings()[204] + "Hello demo fyi", m.text);
        until(MessageViewForm.class); // back to the message
    }

    /** Answers the compose text box once it is on the display, and waits until it is gone. */
    private void typeIn(String text) throws Exception {
        composing();
        emu.type(text);
        // Waits until the text box has left the display, so the next keys go to the canvas.
        Emulator.waitFor(() -> Display.getDisplay(main.instance).getCurrent() != main.instance.textBox);
    }
}
