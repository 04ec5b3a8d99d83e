package src;

import static org.junit.Assert.*;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import mailstub.Mailboxes.Mail;

/** Check mail: the server list, R/D marks, fetch and delete of the marked mail, the confirmation. */
public class CheckMailTest {
    static final String LOGIN = "demo@mailsvc.example";
    private Emulator emu;

    @After
    public void tearDown() {
        emu.stop();
    }

    /** From the main menu to the server list; waits until the list is shown. */
    static void openServerList(final Emulator emu) throws Exception {
        emu.press(Emulator.FIRE); // "Проверить почту"
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The list becomes the listener before the server's answer arrives. items stays
                // null until the answer is loaded, so both conditions are needed.
                return emu.screen().listener == emu.screen().serverMailList && emu.screen().serverMailList.items != null;
            }
        });
    }

    static void waitForInbox(Emulator emu) throws Exception {
        waitForListener(emu, emu.screen().inboxList);
    }

    static void waitForListener(final Emulator emu, final Widget w) throws Exception {
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return emu.screen().listener == w;
            }
        });
    }

    /** The URLs the program hands to platformRequest (the headless emulator reports them as info). */
    static final List<String> platformRequests = new java.util.Vector<String>();
    static {
        // Registered once per class load, and the list is shared by all tests, so a test must
        // clear it before use.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable e) {
                String s = text == null ? title : text;
                if (s != null && s.contains("handle the following URL: ")) {
                    // +5 skips "URL: ", leaving only the URL itself.
                    platformRequests.add(s.substring(s.indexOf("URL: ") + 5));
                }
            }
        });
    }

    static String newIds() {
        byte[] b = StorageUtil.loadStore("wmail_new1");
        // A missing store means no new ids. Each id is followed by a space, e.g. "20000004 1 ".
        return b == null ? "" : new String(b);
    }

    @Test
    public void marksFetchAndDeleteOnTheServerAndRobotMailComesByItself() throws Exception {
        // The & must be escaped in the delete request, or the password would be cut there.
        emu = new Emulator().signedIn(LOGIN, "de&mo", "Demo"); // the delete request escapes it
        // the mistake case first: an empty box gives the empty list, back leads to the main menu
        openServerList(emu);
        assertEquals(0, emu.screen().serverMailList.items.size());
        emu.press(Emulator.RIGHT_SOFT);
        assertTrue(emu.screen().listener instanceof HeaderBar);

        Mail keep = emu.server.putMail(LOGIN, "a@other.example", "Ann", "one", "text one");
        Mail gone1 = emu.server.putMail(LOGIN, "b@other.example", "Bob", "two", "text two");
        Mail gone2 = emu.server.putMail(LOGIN, "c@other.example", "Cat", "three", "text three");
        Mail robot = emu.server.putMail(LOGIN, "robot@mailsvc.example", "News", "daily", "robot text");
        emu.screen().deleteAfterDownload = true; // delete on the server after download (del=YES in set_read)
        openServerList(emu);
        List<?> items = emu.screen().serverMailList.items;
        assertEquals(3, items.size()); // the robot's mail is not listed ...
        // ... but already fetched, stored under its offset id and confirmed with del=YES
        assertEquals(20000000 + robot.id, StorageUtil.loadNewIds()[0]);
        assertFalse(emu.server.mailboxes().box(LOGIN).contains(robot));

        // nothing marked: the select key opens the marks menu; "Удалить все" marks every row D
        emu.press(Emulator.LEFT_SOFT);
        assertSame(emu.screen().serverMailMenu, emu.screen().listener);
        emu.press(Emulator.DOWN, Emulator.FIRE);
        assertSame(emu.screen().serverMailList, emu.screen().listener);
        // The cursor is set directly so that the first row is toggled, whatever row was focused
        // before.
        emu.screen().serverMailList.cursor = 0;
        // Each FIRE steps the mark of the row: D, then none, then R.
        emu.press(Emulator.FIRE, Emulator.FIRE); // D -> none -> R on the first row
        assertEquals("R", ((MailItem) items.get(0)).mark);
        assertEquals("D", ((MailItem) items.get(2)).mark);
        emu.press(Emulator.LEFT_SOFT, Emulator.FIRE); // "Удалить?" -> OK
        waitForInbox(emu);

        List<Mail> box = emu.server.mailboxes().box(LOGIN);
        assertFalse(box.contains(gone1));
        assertFalse(box.contains(gone2));
        assertFalse(box.contains(keep)); // fetched, then deleted by set_read del=YES
        // Two mails are kept: the robot's and the one marked R.
        assertEquals(2, StorageUtil.getMailCounts()[0]);
        // The robot's id comes first because it was fetched while the list was loaded.
        assertEquals((20000000 + robot.id) + " " + keep.id + " ", newIds());
    }

    @Test
    public void aServerVersionOtherThanTheClientsOffersTheUpdateAfterTheList() throws Exception {
        emu = new Emulator().signedIn(LOGIN, "demo", "Demo");
        emu.screen().latestVersion = "3.09"; // the stand-in always answers <ver>3.10</ver>
        platformRequests.clear();
        emu.press(Emulator.FIRE, Emulator.FIRE); // check mail, then OK on "Обновить версию?"
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return platformRequests.contains("http://mailsvc.example/client.jad");
            }
        });
        // After the update is offered, the current version takes the server's value.
        assertEquals("3.10", emu.screen().currentVersion);
    }
}
