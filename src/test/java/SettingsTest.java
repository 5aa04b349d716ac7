/*
 * Walks the settings screen: volume stops at 0 and 5, fire on row 1 turns sound off, and row 2
 * opens the reset screen. The right soft key leaves that screen, and the left soft key confirms
 * it, returning to the title with default settings.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 15: volume 0..5, sound on/off, and the reset screen behind the third row. */
public class SettingsTest extends GameHarness {

    @BeforeClass
    public static void start() throws Exception {
        launch();
    }

    @Test
    public void volumeSoundAndReset() throws Exception {
        mainMenu();
        pick(3);
        assertEquals(3, state());
        assertEquals(4, ints("bonusScores")[0]);
        key(RIGHT);
        key(RIGHT);
        assertEquals("volume stops at 5", 5, ints("bonusScores")[0]);
        // Seven LEFT presses from 5 go past 0 to prove the lower limit.
        for (int i = 0; i < 7; i++) {
            key(LEFT);
        }
        assertEquals("volume stops at 0", 0, ints("bonusScores")[0]);
        key(DOWN);
        key(FIRE);
        assertEquals("sound off", 0, ints("bonusScores")[1]);
        key(DOWN);
        key(FIRE);
        assertEquals("the reset screen", 4, state());
        key(SOFT_RIGHT);
        assertEquals(3, state());
        // Coming back from the reset screen leaves the row at 0, so UP wraps to row 2.
        key(UP);
        assertEquals("three rows, wrapping to the last", 2, intField("delayCounter"));
        key(FIRE);
        assertEquals(4, state());
        key(SOFT_LEFT);
        waitFor(1, 5000);
        assertEquals("progress and settings reset", 4, ints("bonusScores")[0]);
        assertEquals(1, ints("bonusScores")[1]);
    }
}
