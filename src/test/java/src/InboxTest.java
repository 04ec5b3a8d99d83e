package src;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** Inbox: pages of 20, unread marks and counts, the mailing-list folder row. */
public class InboxTest {
    private Emulator emu;

    @After
    public void tearDown() {
        emu.stop();
    }

    /** Puts n mails and one robot mail on the server and downloads them all through check mail. */
    static void fetchMail(Emulator emu, int n) throws Exception {
        for (int i = 1; i <= n; i++) {
            emu.server.putMail(CheckMailTest.LOGIN, "p" + i + "@other.example", "P" + i, "topic " + i, "text " + i);
        }
        // The robot mail goes on the server after the n others. The asserts below expect it only
        // in the mailing-list folder, never among the inbox rows.
        emu.server.putMail(CheckMailTest.LOGIN, "robot@mailsvc.example", "News", "daily", "robot text");
        CheckMailTest.openServerList(emu);
        emu.press(Emulator.LEFT_SOFT, Emulator.FIRE); // nothing marked: menu, "Загрузить все"
        emu.press(Emulator.LEFT_SOFT); // fetch the marked mail
        CheckMailTest.waitForInbox(emu);
    }

    /**
     * On page 0, item 0 is the "rassylka" folder row and mails start at 1. Later pages have no
     * folder row, so their mails start at 0.
     */
    static MailItem row(Emulator emu, int i) {
        return (MailItem) emu.screen().inboxList.items.elementAt(i);
    }

    @Test
    public void pagesOfTwentyUnreadCountsAndTheMailingListFolder() throws Exception {
        emu = new Emulator().signedIn(CheckMailTest.LOGIN, "demo", "Demo");
        fetchMail(emu, 44);
        MailListForm2 inbox = emu.screen().inboxList;
        // 44 mails at 20 a page gives pages of 20, 20 and 4. Only page 0 adds the folder row,
        // which makes 21 items.
        assertEquals(21, inbox.items.size()); // the folder row and 20 mails
        assertEquals("rassylka", row(emu, 0).topic);
        for (int i = 1; i < 21; i++) {
            assertTrue(row(emu, i).unread); // unread
            assertFalse(row(emu, i).from.startsWith("robot@"));
        }
        // every mail on exactly one page: 1-20, 21-40, 41-44
        java.util.Set<String> seen = new java.util.HashSet<String>();
        for (int i = 1; i < 21; i++) {
            assertTrue(seen.add(row(emu, i).topic));
        }
        assertTrue(emu.screen().hasNextPage);
        emu.press(Emulator.RIGHT);
        assertEquals(1, emu.screen().pageIndex);
        assertEquals(20, inbox.items.size());
        assertTrue(emu.screen().hasPrevPage);
        assertTrue(emu.screen().hasNextPage);
        for (int i = 0; i < 20; i++) {
            assertTrue(seen.add(row(emu, i).topic));
        }
        emu.press(Emulator.RIGHT);
        assertEquals(2, emu.screen().pageIndex);
        assertEquals(4, inbox.items.size());
        assertFalse(emu.screen().hasNextPage);
        for (int i = 0; i < 4; i++) {
            assertTrue(seen.add(row(emu, i).topic));
        }
        assertEquals(44, seen.size());
        emu.press(Emulator.RIGHT); // the last page: nothing further
        assertEquals(2, emu.screen().pageIndex);
        emu.press(Emulator.LEFT, Emulator.LEFT);
        assertEquals(0, emu.screen().pageIndex);
        assertEquals(21, inbox.items.size());

        // the main menu counts: "Входящие (new/total)"
        emu.press(Emulator.RIGHT_SOFT);
        assertTrue(emu.screen().listener instanceof HeaderBar);
        // 45 is the 44 mails plus the robot mail, all still unread.
        assertEquals(45, emu.screen().newMailCount);
        assertEquals(45, emu.screen().folderCounts[0]);
        assertEquals(1, emu.screen().newRobotCount); // unread robot mail, shown on the folder row

        // the folder row opens the robots-only list; back returns to the whole inbox
        emu.press(Emulator.DOWN, Emulator.FIRE);
        // Puts the cursor straight onto the folder row instead of stepping there with keys.
        inbox.cursor = 0;
        emu.press(Emulator.FIRE);
        assertTrue(emu.screen().mailingList);
        assertEquals(1, inbox.items.size());
        assertEquals("robot@mailsvc.example", row(emu, 0).from);
        emu.press(Emulator.RIGHT_SOFT);
        assertFalse(emu.screen().mailingList);
        // assertSame: back must return to the very same list object, refilled with the whole
        // inbox.
        assertSame(inbox, emu.screen().listener);
        assertEquals("rassylka", row(emu, 0).topic);
    }
}
