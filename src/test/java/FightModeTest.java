/*
 * Starts fight mode from the start menu's second row and checks its task setup: stage 0, mode 20,
 * twenty enemies all of type 31, and a timer in bonusValues[0] that drops while play runs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 9: fight mode shows the task screen, then a timed fight against the task's enemy type. */
public class FightModeTest extends GameHarness {

    @BeforeClass
    public static void start() throws Exception {
        launch();
    }

    @Test
    public void timedTaskThenFight() throws Exception {
        startMenu(1);
        assertEquals(16, state());
        assertEquals(20, intField("mode"));
        assertEquals("task 1 is stage 0", 0, intField("stage"));
        intoPlay();
        assertEquals(20, intField("mode"));
        assertEquals("20 enemies in the first task", 20, ints("energy")[0]);
        int[] types = ints("unitTypes");
        for (int i = 1; i < 6; i++) {
            assertEquals("task 0 only sends type 31", 31, types[i]);
        }
        // The check is a range, not one value, because intoPlay paints frames and the timer may
        // already have run down a little.
        int timer = ints("bonusValues")[0];
        assertTrue("the task's time", timer > 500 && timer <= 540);
        frames(60);
        assertTrue("the task's time runs down", ints("bonusValues")[0] < timer);
    }
}
