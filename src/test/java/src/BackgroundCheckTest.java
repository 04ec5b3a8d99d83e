package src;

import static org.junit.Assert.*;
import static src.Emulator.*;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/** Leaving through the main menu with auto-check on hides the program; the timer then polls `new`. */
public class BackgroundCheckTest {
    private static final String LOGIN = "anna@mailsvc.example";
    private final TimeZone zone = TimeZone.getDefault();
    private Emulator emu;
    private Field deviceField;
    private Device device;

    @After
    public void tearDown() throws Exception {
        // Also runs when a test fails, so the next test class gets the real zone and device back.
        emu.stop();
        TimeZone.setDefault(zone);
        if (device != null) {
            // The device sits in a static field of DeviceFactory, so the proxy would outlive this
            // test unless the saved device is put back. device stays null when vibrations() was
            // never called.
            deviceField.set(null, device);
        }
    }

    /** A default time zone in which the local hour is now the given one. */
    private static void localHour(int hour) {
        // Worked example: for hour 12 at 15 UTC, (12 - 15 + 36) % 24 - 12 = -3, so the zone is
        // GMT-3. The +36 keeps the sum positive, so % never sees a negative value. The offset is
        // always in -12..+11.
        int offset = (hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 36) % 24 - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
    }

    /** Records the vibrations the program asks the device for. */
    private List<Integer> vibrations() throws Exception {
        // The program's thread adds to this list while the test thread reads it in waitFor.
        final List<Integer> made = new CopyOnWriteArrayList<Integer>();
        deviceField = DeviceFactory.class.getDeclaredField("device");
        deviceField.setAccessible(true);
        device = (Device) deviceField.get(null);
        // The proxy forwards every call to the saved device, so the emulator behaves as before.
        // The vibrate arguments are only recorded on the way through.
        deviceField.set(null, Proxy.newProxyInstance(Device.class.getClassLoader(), new Class<?>[] {Device.class},
                new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] args) throws Throwable {
                        if (m.getName().equals("vibrate")) {
                            made.add((Integer) args[0]);
                        }
                        return m.invoke(device, args);
                    }
                }));
        return made;
    }

    @Test
    public void newMailWakesTheHiddenProgram() throws Exception {
        localHour(12);
        emu = new Emulator().signedIn(LOGIN, "secret", "Anna");
        List<String> urls = AccountTest.requests(emu.server);
        List<Integer> vibrations = vibrations();
        emu.press(DOWN, DOWN, DOWN, DOWN, FIRE, DOWN, DOWN, DOWN, FIRE); // settings, notifications
        emu.press(DOWN, DOWN, DOWN, DOWN, FIRE, LEFT_SOFT, RIGHT_SOFT, RIGHT_SOFT); // vibrate on, save, main menu
        emu.server.putMail(LOGIN, "friend@mailsvc.example", "Friend", "Hello", "text");
        emu.press(RIGHT_SOFT); // leave: hidden, the first check runs at once
        Emulator.waitFor(() -> AccountTest.alertFrom("onLoginResult")); // 225/226 "Пришла новая почта!"
        // Compare the quiet-hours case below, where the state stays 1 and no request is made.
        assertEquals(0, main.instance.state);
        assertTrue(urls.toString(), urls.get(0).contains("action=new"));
        // 500 is the first argument of the vibrate call, recorded by the proxy.
        Emulator.waitFor(() -> vibrations.contains(500));
        emu.press(FIRE); // closes the notice, and opens nothing behind it
        Emulator.waitFor(() -> !AccountTest.alertFrom("onLoginResult"));
        assertTrue(emu.screen().listener instanceof HeaderBar);
    }

    @Test
    public void noCheckInQuietHours() throws Exception {
        localHour(12);
        emu = new Emulator().signedIn(LOGIN, "secret", "Anna");
        List<String> urls = AccountTest.requests(emu.server);
        emu.server.putMail(LOGIN, "friend@mailsvc.example", "Friend", "Hello", "text");
        // The zone is changed after sign-in, so the quiet hours are judged at the moment of
        // leaving, not at start.
        localHour(2); // the night has come since the start
        emu.press(RIGHT_SOFT);
        assertEquals(1, main.instance.state);
        // Gives the timer time to fire. The empty URL list then shows that no check was made at
        // all.
        Thread.sleep(1500);
        assertEquals(1, main.instance.state);
        assertTrue(urls.toString(), urls.isEmpty());
    }
}
