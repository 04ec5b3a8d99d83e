package src;

import static org.junit.Assert.*;
import static src.Emulator.*;

import java.util.List;

import org.junit.After;
import org.junit.Test;

/** The account status each reply starts with (demo/pay/free/timeout/block) and what it leads to. */
public class StatusTest {
    private static final String LOGIN = "anna@mailsvc.example";
    private Emulator emu;

    @After
    public void tearDown() {
        emu.stop();
    }

    /**
     * Byte 0 of "wmail_status1" is the stored status. These tests expect 3 for timeout, 4 for
     * block and 0 after demo.
     */
    private static byte storedStatus() {
        return StorageUtil.loadStore("wmail_status1")[0];
    }

    @Test
    public void timeoutAsksToRenewAndProbesAgain() throws Exception {
        emu = new Emulator().signedIn(LOGIN, "secret", "Anna");
        // Records every request to the server from here on. Index 1 below is the second request.
        List<String> urls = AccountTest.requests(emu.server);
        emu.server.putMail(LOGIN, "friend@mailsvc.example", "Friend", "Hello", "text");
        emu.server.setStatus(LOGIN, "timeout");
        emu.press(FIRE); // check mail
        Emulator.waitFor(() -> AccountTest.alertFrom("checkStatusPopup")); // 74 "Оплата истекла"
        assertEquals(3, main.instance.mode);
        assertEquals(3, storedStatus());
        // The status is set back before renewing, so the probe's reply carries demo.
        emu.server.setStatus(LOGIN, "demo");
        emu.press(LEFT_SOFT); // "Обновить": the delete=0 probe
        Emulator.waitFor(() -> emu.screen().listener instanceof MailListForm);
        // The second request must be the delete probe with delete=0. The URL list is the failure
        // message.
        assertTrue(urls.toString(), urls.get(1).contains("action=delete") && urls.get(1).contains("&delete=0"));
        assertEquals(0, main.instance.mode);
        assertEquals(0, storedStatus());
    }

    @Test
    public void aBlockedAccountIsSentBackToTheMainMenu() throws Exception {
        emu = new Emulator().signedIn(LOGIN, "secret", "Anna");
        emu.server.setStatus(LOGIN, "block");
        List<String> urls = AccountTest.requests(emu.server);
        emu.press(FIRE); // check mail
        Emulator.waitFor(() -> AccountTest.alertFrom("checkStatusPopup")); // 75/76 "Доступ закрыт"
        assertEquals(4, storedStatus());
        emu.press(FIRE);
        Emulator.waitFor(() -> emu.screen().listener instanceof HeaderBar);
        // Only the first request was made. The blocked reply stopped any further calls.
        assertEquals(1, urls.size());
        emu.press(DOWN, DOWN, DOWN, DOWN, FIRE, DOWN, FIRE); // settings, "Рассылки"
        // Block mode persists: a later menu action shows the status popup again and leads back to
        // the main menu.
        Emulator.waitFor(() -> AccountTest.alertFrom("checkStatusPopup"));
        emu.press(FIRE);
        Emulator.waitFor(() -> emu.screen().listener instanceof HeaderBar);
        assertEquals(4, main.instance.mode);
    }
}
