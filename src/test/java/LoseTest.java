/*
 * Sends a 500-health hero into stage 8 until the defeat screen. It checks that retry reloads the
 * same stage and writes health 1000 back to the save, then loses again and leaves for the title.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 7: at 0 health the defeat screen, then retry (left soft key) or title (right soft key). */
public class LoseTest extends GameHarness {

    @BeforeClass
    public static void start() throws Exception {
        launch(save(8, 500));
    }

    @Test
    public void defeatThenRetryOrTitle() throws Exception {
        startMenu(0);
        intoPlay();
        // fight is not called, so the hero stands idle while enemies bring health to 0.
        waitFor(30, 120000);
        assertEquals(0, ints("hitPoints")[0]);
        frames(10);
        key(FIRE);
        assertEquals(31, state());
        key(SOFT_LEFT);
        assertEquals("retry the same stage", 16, state());
        assertEquals(8, intField("stage"));
        intoPlay();
        assertEquals("the retry starts with full health and saves it", 1000, savedRecord()[0]);
        waitFor(30, 120000);
        frames(10);
        key(FIRE);
        key(SOFT_RIGHT);
        waitFor(1, 5000);
    }
}
