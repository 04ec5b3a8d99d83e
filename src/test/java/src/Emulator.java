package src;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.microemu.app.Headless;

import mailstub.MailServer;

/**
 * Test helper: the mail server stand-in on a free port and the MIDlet in MicroEmulator (headless,
 * memory record stores) reaching it through the proxy setting, as the README starts them.
 */
class Emulator {
    // MicroEmulator's default key codes, which the Nokia profile keeps
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    final MailServer server;
    private final main midlet;

    Emulator() throws Exception {
        // Port 0 takes a free port. The proxy properties below then send every HTTP request of the
        // program to it, whatever host it names.
        server = new MailServer().start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // Cleared so that the wait below sees the new MIDlet, not the one left from an earlier
        // test.
        main.instance = null;
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "mail.jad", "src.main"});
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.instance != null && main.instance.getCanvas() != null;
            }
        });
        // Kept so that stop() reaches this MIDlet even after main.instance was cleared.
        midlet = main.instance;
    }

    /** First start: picks the first phone family (the profile MicroEmulator's keys fit). */
    Emulator chooseDevice() throws Exception {
        final MailScreen first = screen();
        press(FIRE);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Choosing a device builds a new MailScreen, so the wait is for a different screen
                // that already takes keys.
                return screen() != first && screen().listener != null;
            }
        });
        return this;
    }

    /** An account on the stand-in that the program already holds (wmail_auth1), then the device choice. */
    Emulator signedIn(String login, String password, String name) throws Exception {
        server.addUser(login, password, name);
        // Seven fields, each followed by '\0'. The login is given twice.
        String[] auth = {login, login, password, "mailsvc.example", name, "", ""};
        StringBuffer data = new StringBuffer();
        for (int i = 0; i < auth.length; i++) {
            data.append(auth[i]).append('\0');
        }
        StorageUtil.saveStore("wmail_auth1", data.toString().getBytes());
        return chooseDevice();
    }

    MailScreen screen() {
        return main.instance.getCanvas();
    }

    /** Presses a key and waits until the program has taken it and settled. */
    void press(int... keys) throws Exception {
        for (int key : keys) {
            final MailScreen s = screen();
            s.keyPressed(key);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // pendingKey returns to 0 once the key is taken. The sleep afterwards lets the
                    // screen settle.
                    return s.pendingKey == 0;
                }
            });
            Thread.sleep(150);
        }
    }

    /** Answers the text box the program has opened, as its OK command does. */
    void type(String text) throws Exception {
        main.instance.textBox.setString(text);
        main.instance.commandAction(okCommand(), main.instance.textBox);
        Thread.sleep(150);
    }

    private static javax.microedition.lcdui.Command okCommand() throws Exception {
        java.lang.reflect.Field f = main.class.getDeclaredField("okCommand");
        f.setAccessible(true);
        return (javax.microedition.lcdui.Command) f.get(main.instance);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 10 s, failing the test, and polls every 25 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(25);
        }
    }

    void stop() {
        // The canvas is stopped before the server, so no request can hit a stopped server while
        // shutting down.
        midlet.getCanvas().stop();
        main.instance = null;
        server.stop();
    }
}
