package src;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class FirstStartTest {
    private Emulator emu;

    @After
    public void tearDown() {
        emu.stop();
    }

    @Test
    public void deviceChoiceIsStoredAndLeadsToTheAccountSettings() throws Exception {
        emu = new Emulator();
        assertTrue(emu.screen().listener instanceof SettingsMenu);
        emu.chooseDevice();
        // The choice is stored as a single byte.
        assertArrayEquals(new byte[] {AppCanvas.deviceNokia}, StorageUtil.loadStore("wmail_profile1"));
        assertTrue(emu.screen().listener instanceof OptionsMenu);
    }

    @Test
    public void withAnAccountTheMainMenuOpensAndTheNextStartSkipsTheChoice() throws Exception {
        emu = new Emulator().signedIn("anna@mailsvc.example", "secret", "Anna");
        assertTrue(emu.screen().listener instanceof HeaderBar);
        // the next start finds the stored profile and builds the whole program at once
        MailScreen next = new MailScreen(main.instance);
        // Stopped at once so that its threads do not outlive the test.
        next.stop();
        assertNotNull(next.rootRow);
        assertNull(next.profileMenu);
    }
}
