package src;

import static org.junit.Assert.*;
import static src.Emulator.*;

import org.junit.After;
import org.junit.Test;

import mailstub.Mailboxes.Account;

/** "Другое" → 195 "Регистрация" → help text txt2 → left soft key → OptionView. */
public class RegistrationTest {
    private Emulator emu;

    @After
    public void tearDown() {
        emu.stop();
    }

    private void register(String login, String password, String name) throws Exception {
        // From the main menu: "Другое", then the registration entry, which shows a help text
        // first.
        emu.press(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE, DOWN, DOWN, DOWN, FIRE);
        Emulator.waitFor(() -> emu.screen().listener instanceof HelpScreen);
        emu.press(LEFT_SOFT);
        // The input fields sit under an OptionView, so the test waits on the listener's parent.
        Emulator.waitFor(() -> emu.screen().listener.parent instanceof OptionView);
        emu.press(FIRE);
        emu.type(login);
        // DOWN, FIRE moves to the next field and opens its text entry before typing.
        emu.press(DOWN, FIRE);
        emu.type(password);
        emu.press(DOWN, FIRE);
        emu.type(name);
        emu.press(LEFT_SOFT);
    }

    @Test
    public void aNewMailboxIsRegisteredAndBecomesTheAccount() throws Exception {
        emu = new Emulator().chooseDevice();
        // With no account the app starts in settings. Going to the main menu lets register() use
        // the same key path as a signed-in run.
        emu.press(RIGHT_SOFT); // no account yet: from the settings menu to the main menu
        register("new@mailsvc.example", "p+w1", "Newbie");
        Emulator.waitFor(() -> AccountTest.alertFrom("register")); // 195/217 "Регистрация выполнена"
        emu.press(FIRE);
        Emulator.waitFor(() -> emu.screen().listener instanceof HeaderBar);
        Account a = emu.server.mailboxes().find("new@mailsvc.example");
        assertEquals("p+w1", a.password);
        assertEquals("Newbie", a.getName());
        // The first two entries both hold the login; entry 3 is not checked.
        String[] auth = AccountTest.auth();
        assertEquals("new@mailsvc.example", auth[0]);
        assertEquals("new@mailsvc.example", auth[1]);
        assertEquals("p+w1", auth[2]);
        assertEquals("Newbie", auth[4]);
    }

    @Test
    public void aTakenLoginIsRefused() throws Exception {
        emu = new Emulator().signedIn("anna@mailsvc.example", "secret", "Anna");
        emu.server.addUser("bob@mailsvc.example", "bobs", "Bob");
        register("bob@mailsvc.example", "other", "Robert");
        Emulator.waitFor(() -> AccountTest.alertFrom("register")); // 218/219 "Этот адрес уже занят"
        emu.press(FIRE);
        Emulator.waitFor(() -> emu.screen().listener.parent instanceof OptionView);
        // A refused registration must leave the existing password alone and must not switch away
        // from the signed-in account.
        assertEquals("bobs", emu.server.mailboxes().find("bob@mailsvc.example").password);
        assertEquals("anna@mailsvc.example", AccountTest.auth()[1]);
    }
}
