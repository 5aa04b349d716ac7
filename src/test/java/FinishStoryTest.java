/*
 * Plays the last story stage, 8, with a strong level-40 save through to the end. It then checks
 * the path through the results screen and bonus stage 999 with its time reward, and back to stage
 * 0 for one more round.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 8: clearing stage 8 leads to the bonus stage 999, its results, then stage 0 again. */
public class FinishStoryTest extends GameHarness {

    @BeforeClass
    public static void start() throws Exception {
        int[] save = save(8, 3000);
        save[2] = 40;
        // Slots 12 to 18 hold skills 1 to 7 (11 + skill), and all are set to 10.
        for (int skill = 1; skill < 8; skill++) {
            save[11 + skill] = 10;
        }
        launch(save);
    }

    @Test
    public void bonusStageResultsThenNextRound() throws Exception {
        startMenu(0);
        intoPlay();
        assertEquals(8, intField("stage"));
        fight(240000);
        assertEquals("the boss is down", 28, state());
        waitFor(29, 20000);
        frames(20);
        // Skill points are read before fire so the bonus stage's reward can be checked as an exact
        // sum below.
        int points = ints("coinCounts")[3];
        key(FIRE);
        assertEquals(16, state());
        assertEquals(999, intField("stage"));
        assertEquals("one more round", 1, ints("playerStats")[1]);
        assertEquals("the story starts over", 0, savedRecord()[3]);
        int[] results = ints("bonusValues");
        assertTrue("a reward of 0..5 points by the total time", results[9] >= 0 && results[9] <= 5);
        assertEquals(points + results[9], ints("coinCounts")[3]);
        long end = System.currentTimeMillis() + 30000;
        while (state() != 1 && System.currentTimeMillis() < end) {
            key(FIRE);
        }
        assertEquals(1, state());
        assertEquals(0, intField("stage"));
        assertTrue(ints("hitPoints")[0] > 0);
    }
}
