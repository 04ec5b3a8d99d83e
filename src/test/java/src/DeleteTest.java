package src;

import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;

import mailstub.Mailboxes.Mail;

/** Deleting from the inbox's message menu: on the server, here only (sent at exit), all. */
public class DeleteTest {
    private Emulator emu;

    @After
    public void tearDown() {
        emu.stop();
    }

    /** Opens the message menu on inbox row i and picks the entry with label id `label`. */
    private int pick(int i, int label) throws Exception {
        emu.screen().inboxList.cursor = i;
        // Read before deleting, because the row no longer exists afterwards.
        int id = InboxTest.row(emu, i).id;
        emu.press(Emulator.LEFT_SOFT);
        FormItem menu = emu.screen().messageActionsMenu;
        CheckMailTest.waitForListener(emu, menu);
        // The fixed order of the menu entries. The label passed in must be one of these ids, or
        // the loop runs past the end.
        assertArrayEquals(new int[] {17, 18, 183, 19, 20, 129, 121}, menu.itemIds);
        while (menu.itemIds[menu.selected] != label) {
            menu.selected++;
        }
        emu.press(Emulator.FIRE); // "Удалить?"
        return id;
    }

    private boolean onServer(int id) {
        for (Mail m : emu.server.mailboxes().box(CheckMailTest.LOGIN)) {
            if (m.id == id) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void onTheServerAndHereOnlyWhichIsSentAtExit() throws Exception {
        // The & and + must be escaped in the request, or the server would see a different
        // password.
        emu = new Emulator().signedIn(CheckMailTest.LOGIN, "de&mo+1", "Demo"); // sent escaped
        InboxTest.fetchMail(emu, 3); // 3 mails and the robot's
        int id = pick(1, 20);
        emu.press(Emulator.RIGHT_SOFT, Emulator.RIGHT_SOFT); // the mistake: "no" to "Удалить?"; back
        CheckMailTest.waitForInbox(emu);
        assertTrue(onServer(id));
        // Three mails plus the robot's.
        assertEquals(4, StorageUtil.getMailCounts()[0]);

        pick(1, 20);
        emu.press(Emulator.FIRE, Emulator.FIRE); // yes, OK on "Успешно удалено"
        CheckMailTest.waitForInbox(emu);
        assertFalse(onServer(id));
        assertEquals(3, StorageUtil.getMailCounts()[0]);
        // The added leading space lets the first id match as a whole word, and the trailing space
        // keeps id 5 from matching 15.
        assertFalse((" " + CheckMailTest.newIds()).contains(" " + id + " "));

        int local = pick(1, 129);
        emu.press(Emulator.FIRE, Emulator.FIRE);
        CheckMailTest.waitForInbox(emu);
        assertEquals(2, StorageUtil.getMailCounts()[0]);
        assertTrue(onServer(local));
        // A delete done here only is queued in the store as the id followed by "-".
        assertEquals(local + "-", new String(StorageUtil.loadStore("wmail_offdel")));

        // with the service out of reach the queued delete is kept for the next time
        int port = emu.server.getPort();
        emu.server.stop();
        emu.screen().processOfflineDeletes(); // as at exit
        emu.screen().inboxRow.activate(); // back from its progress dialog
        assertEquals(local + "-", new String(StorageUtil.loadStore("wmail_offdel")));
        // Restarted on the same port, because the proxy properties still point there.
        emu.server.start(port);

        // leaving the program (automatic check off, so "Выход" ends it) sends the queued delete
        final MailScreen screen = emu.screen();
        screen.notify = false;
        emu.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.listener instanceof HeaderBar;
            }
        });
        FormItem mainMenu = (FormItem) screen.listener;
        // The last entry of the main menu is "Выход".
        mainMenu.selected = mainMenu.itemIds.length - 1; // "Выход"
        screen.keyPressed(Emulator.FIRE);
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return StorageUtil.loadStore("wmail_offdel") == null;
            }
        });
        screen.stop();
        assertFalse(onServer(local));
        // Two mails remain: the one left after the server delete, and the robot's was never kept
        // on the server.
        assertEquals(2, emu.server.mailboxes().box(CheckMailTest.LOGIN).size());
    }

    @Test
    public void deleteAllEmptiesTheServerBoxAndTheInbox() throws Exception {
        emu = new Emulator().signedIn(CheckMailTest.LOGIN, "de&mo+1", "Demo"); // sent escaped
        InboxTest.fetchMail(emu, 2);
        pick(1, 121);
        emu.press(Emulator.FIRE, Emulator.FIRE);
        CheckMailTest.waitForInbox(emu);
        assertEquals(0, emu.server.mailboxes().box(CheckMailTest.LOGIN).size());
        assertEquals(0, StorageUtil.getMailCounts()[0]);
        // Deleting all also removes the store of new ids, not just its content.
        assertNull(StorageUtil.loadStore("wmail_new1"));
    }
}
