package src;

import static org.junit.Assert.*;
import static src.Emulator.*;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Settings 178 spam filter, 167 notifications, 120 → "Вид текста" display settings (wmail_uved1). */
public class SettingsTest {
    private Emulator emu;

    @Before
    public void setUp() throws Exception {
        emu = new Emulator().signedIn("anna@mailsvc.example", "secret", "Anna");
        // Every test in this class starts inside the settings menu.
        emu.press(DOWN, DOWN, DOWN, DOWN, FIRE); // main menu: settings
    }

    @After
    public void tearDown() {
        emu.stop();
    }

    /**
     * Null until something is saved. The asserts read index 5 as large font, 6 as bold, 8 as the
     * interval in minutes and 9 as the spam level.
     */
    private static byte[] flags() {
        return StorageUtil.loadStore("wmail_uved1");
    }

    /** The font type (0 normal, 1 large) the message view's MailRenderer draws with. */
    private int viewerFont() throws Exception {
        // Both fields are private, so they are read by reflection.
        Field viewer = MessageViewForm.class.getDeclaredField("viewer");
        Field font = MailRenderer.class.getDeclaredField("fontSize");
        viewer.setAccessible(true);
        font.setAccessible(true);
        return font.getInt(viewer.get(emu.screen().messageView));
    }

    @Test
    public void spamLevelIsSentAndKept() throws Exception {
        emu.press(DOWN, DOWN, DOWN, DOWN, FIRE); // 178; the menu opens on the stored level 2
        assertTrue(emu.screen().listener instanceof ModeMenu);
        emu.press(DOWN, FIRE); // 182 "Сильный"
        Emulator.waitFor(() -> AccountTest.alertFrom("onKey")); // 211/7 "Настройки сохранены"
        emu.press(FIRE);
        Emulator.waitFor(() -> emu.screen().listener instanceof OptionsMenu);
        assertEquals(3, emu.server.mailboxes().find("anna@mailsvc.example").getSpamLevel());
        // The chosen level must be kept in two places: on the server and in byte 9 of the stored
        // flags.
        assertEquals(3, flags()[9]);
    }

    @Test
    public void notificationsAreSavedWithTheLeftSoftKeyOnly() throws Exception {
        emu.press(DOWN, DOWN, DOWN, FIRE); // 167
        assertTrue(emu.screen().listener instanceof SettingsPanel);
        emu.press(FIRE, RIGHT_SOFT); // auto-check off, then leave without saving
        // Leaving with the right soft key saves nothing. The store stays absent and notify keeps
        // its old value in memory.
        assertNull(flags());
        assertTrue(((AppCanvas) emu.screen()).notify);
        emu.press(FIRE, DOWN, FIRE); // back in, 169 interval (the popup reloads the stored flags)
        assertTrue(emu.screen().listener instanceof RefreshIntervalForm);
        emu.press(DOWN, FIRE); // 15 minutes
        emu.press(UP, FIRE, DOWN, DOWN, FIRE, DOWN, FIRE, DOWN, FIRE, LEFT_SOFT); // auto-check, quiet hours, sound off, vibrate on; save
        // Byte 8 holds the 15 minutes picked above. Byte 9 holds 2, the same level the spam menu
        // opens on.
        assertArrayEquals(new byte[] {0, 0, 0, 0, 1, 0, 0, 0, 15, 2}, flags());
    }

    @Test
    public void displaySettingsReachTheMessageView() throws Exception {
        emu.press(DOWN, DOWN, FIRE, DOWN, FIRE); // 120 "Дополнительно", "Вид текста"
        assertTrue(emu.screen().listener instanceof ErrorView);
        emu.press(FIRE, DOWN, FIRE, RIGHT_SOFT); // large font and bold on
        assertTrue(emu.screen().listener instanceof OptionsMenu);
        assertEquals(1, flags()[5]);
        assertEquals(1, flags()[6]);
        // a message in the inbox, opened; its action menu 184 leads here and back
        MailItem m = new MailItem(emu.screen(), (ParentRef) null);
        m.id = 7;
        m.from = m.replyTo = "friend@mailsvc.example";
        m.fromName = "Friend";
        m.topic = "Hi";
        m.msgBytes = "text".getBytes();
        Vector<MailItem> mails = new Vector<MailItem>();
        mails.add(m);
        // Puts the mail straight into the local inbox, with no download.
        MailScreen.storeItems(emu.screen(), mails, 0);
        emu.press(RIGHT_SOFT, UP, UP, UP, FIRE, DOWN, FIRE); // main menu, inbox, the message below "rassylka"
        assertSame(emu.screen().messageView, emu.screen().listener);
        assertEquals(1, viewerFont());
        // Five DOWNs reach the sixth entry of the message's action menu, the display settings.
        emu.press(LEFT_SOFT, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
        assertTrue(emu.screen().listener instanceof ErrorView);
        emu.press(FIRE, RIGHT_SOFT); // large font off
        assertSame(emu.screen().messageView, emu.screen().listener);
        assertEquals(0, flags()[5]);
        // The open viewer takes the new font at once, without the message being reopened.
        assertEquals(0, viewerFont());
    }
}
