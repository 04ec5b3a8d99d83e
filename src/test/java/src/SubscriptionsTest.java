package src;

import static org.junit.Assert.*;
import static src.Emulator.*;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;

import mailstub.Mailboxes;

public class SubscriptionsTest {
    private Emulator emu;

    @After
    public void tearDown() {
        emu.stop();
    }

    @Test
    public void choicesAreFetchedToggledWithTheirLinkedPairsAndSent() throws Exception {
        emu = new Emulator().signedIn("anna@mailsvc.example", "secret", "Anna");
        final Mailboxes.Account anna = emu.server.mailboxes().find("anna@mailsvc.example");
        // Anna starts with only "1".
        emu.server.mailboxes().setSubscriptions(anna, Arrays.asList("1"));
        // settings, "Рассылки": getsubs
        emu.press(DOWN, DOWN, DOWN, DOWN, FIRE, DOWN, FIRE);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return emu.screen().listener == emu.screen().subscriptionMenu;
            }
        });
        // "Популярное" (group 5): item 0 (also Спорт item 0) and item 2 (also Финансы item 3)
        emu.press(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE, DOWN, FIRE, DOWN, DOWN, FIRE, RIGHT_SOFT);
        // "Спорт" (group 6): its item 0 is on through the pair; switching it off switches both off
        emu.press(DOWN, FIRE, DOWN, FIRE);
        emu.press(LEFT_SOFT);
        // Saving is asynchronous, so the test waits for two ids before checking the exact set.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return anna.getSubscriptions().size() == 2;
            }
        });
        // The remaining linked pair adds just one id, "30", next to the starting "1".
        assertEquals(new LinkedHashSet<String>(Arrays.asList("1", "30")), anna.getSubscriptions());
        // "Финансы" (group 7) item 3 came on with its pair
        emu.press(RIGHT_SOFT, DOWN, FIRE, DOWN, DOWN, DOWN, DOWN, FIRE, LEFT_SOFT);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return anna.getSubscriptions().equals(new LinkedHashSet<String>(Arrays.asList("1")));
            }
        });
    }
}
