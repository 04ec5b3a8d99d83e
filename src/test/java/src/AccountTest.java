package src;

import static org.junit.Assert.*;
import static src.Emulator.*;

import java.util.List;

import org.junit.After;
import org.junit.Test;

import mailstub.MailServer;

/** Settings "Учетная запись" (AccountForm mode 0) and the POP3 box (settings 120, AccountForm mode 1). */
public class AccountTest {
    private Emulator emu;

    @After
    public void tearDown() {
        emu.stop();
    }

    /** The request URLs reaching the stand-in from now on. */
    static List<String> requests(MailServer server) {
        // Clearing first and returning the list relies on requests() returning the same list each
        // call. Later requests then show up in the caller's copy.
        server.requests().clear();
        return server.requests();
    }

    /** True while a modal MailScreen.showAlert called from the given method waits for a key. */
    static boolean alertFrom(String caller) {
        // Scans every thread's stack for a showAlert frame called directly from a method of that
        // name, in any class.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (int i = 0; i + 1 < stack.length; i++) {
                if (stack[i].getMethodName().equals("showAlert") && stack[i + 1].getMethodName().equals(caller)) {
                    return true;
                }
            }
        }
        return false;
    }

    static String[] auth() {
        // The record holds fields joined by '\0'. The -1 limit keeps trailing empty fields so
        // indexes stay fixed.
        return new String(StorageUtil.loadStore("wmail_auth1")).split("\0", -1);
    }

    private void openAccountForm() throws Exception {
        // Four downs reach settings, item 4 of the main menu.
        emu.press(DOWN, DOWN, DOWN, DOWN, FIRE, FIRE); // main menu: settings, then "Учетная запись"
        assertTrue(emu.screen().listener.parent instanceof AccountForm);
    }

    @Test
    public void accountIsSavedAndTheNewNameGoesToTheServer() throws Exception {
        emu = new Emulator().signedIn("anna@mailsvc.example", "secret", "Anna");
        openAccountForm();
        emu.press(DOWN, DOWN, FIRE);
        emu.type("Anna+Co");
        emu.press(LEFT_SOFT, FIRE); // save, "Сохранить данные?" OK
        // Waits until the alert from onKey is up before the key that dismisses it.
        Emulator.waitFor(() -> alertFrom("onKey")); // 68/69 "Имя изменено"
        emu.press(FIRE);
        Emulator.waitFor(() -> emu.screen().listener instanceof HeaderBar);
        assertEquals("Anna+Co", emu.server.mailboxes().find("anna@mailsvc.example").getName());
        String[] a = auth();
        assertEquals("anna@mailsvc.example", a[0]);
        assertEquals("secret", a[2]);
        // After a save, index 3 holds the host of the server URL checked below.
        assertEquals("mailhost.example", a[3]);
        assertEquals("Anna+Co", a[4]);
        assertEquals("http://mailhost.example/server/", MailScreen.getServerUrl());
    }

    @Test
    public void aNameTheServerRefusesIsRolledBack() throws Exception {
        emu = new Emulator().signedIn("anna@mailsvc.example", "secret", "Anna");
        openAccountForm();
        emu.press(DOWN, FIRE);
        // The wrong password makes the name change fail, so the old name must survive on the
        // server, in memory and in the store.
        emu.type("wrong"); // the server answers "error auth!"
        emu.press(DOWN, FIRE);
        emu.type("Bob");
        emu.press(LEFT_SOFT, FIRE);
        emu.press(FIRE); // connection error screen
        Emulator.waitFor(() -> emu.screen().listener instanceof HeaderBar);
        assertEquals("Anna", emu.server.mailboxes().find("anna@mailsvc.example").getName());
        assertEquals("Anna", MailScreen.getCredentials()[4]);
        assertEquals("Anna", auth()[4]);
    }

    @Test
    public void anEmptyEmailIsRefused() throws Exception {
        emu = new Emulator().signedIn("anna@mailsvc.example", "secret", "Anna");
        openAccountForm();
        emu.press(FIRE);
        emu.type("");
        emu.press(LEFT_SOFT, FIRE); // 65 "Поля пусты. Выйти?" OK: back to the settings menu
        assertTrue(emu.screen().listener instanceof OptionsMenu);
        // A refused save leaves the stored record untouched.
        assertEquals("anna@mailsvc.example", auth()[1]);
        assertEquals("mailsvc.example", auth()[3]);
    }

    @Test
    public void pop3BoxIsSavedAndSentWithEveryRequest() throws Exception {
        emu = new Emulator().signedIn("anna@mailsvc.example", "secret", "Anna");
        List<String> urls = requests(emu.server);
        // In settings, the third entry opens MessageListView.
        emu.press(DOWN, DOWN, DOWN, DOWN, FIRE, DOWN, DOWN, FIRE); // settings, "Дополнительно"
        assertTrue(emu.screen().listener instanceof MessageListView);
        emu.press(FIRE); // "Ящик POP3"
        emu.press(FIRE);
        emu.type("pop.example.org");
        emu.press(DOWN, FIRE);
        emu.type("ivan");
        emu.press(LEFT_SOFT, FIRE);
        assertTrue(emu.screen().listener instanceof HeaderBar);
        assertEquals("pop.example.org", auth()[5]);
        assertEquals("ivan", auth()[6]);
        emu.press(UP, UP, UP, UP, FIRE); // check mail
        Emulator.waitFor(() -> !urls.isEmpty());
        // Both POP3 values must be appended to the getlist query.
        assertTrue(urls.get(0), urls.get(0).contains("action=getlist") && urls.get(0).contains("&p3srv=pop.example.org&p3log=ivan"));
    }
}
