/*
 * Fights through all 20 enemies of stage 0 and checks the level-up and that coinCounts[2] matches
 * the new level's threshold. It then follows the exit and victory screens to stage 1 and checks
 * that stage 1 is saved in record slot 3.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 6: killing every enemy of stage 0 runs the exit, shows the victory, then stage 1. */
public class StageClearTest extends GameHarness {

    @BeforeClass
    public static void start() throws Exception {
        launch();
    }

    @Test
    public void clearingAStageLeadsToTheNextAndSavesIt() throws Exception {
        startMenu(0);
        intoPlay();
        fight(240000);
        assertEquals("all 20 enemies killed", 0, ints("energy")[0]);
        assertEquals("exit run", 28, state());
        int level = ints("coinCounts")[0];
        assertTrue("20 kills level the hero up", level >= 2);
        // levelThresholds is indexed from level 1, so level 2 reads entry 1.
        assertEquals("experience needed for the next level", ((int[]) field("levelThresholds"))[level - 1], ints("coinCounts")[2]);
        assertTrue(ints("coinCounts")[1] < ints("coinCounts")[2]);
        waitFor(29, 20000);
        frames(20);
        key(FIRE);
        waitFor(16, 5000);
        assertEquals(1, intField("stage"));
        intoPlay();
        assertEquals("progress saved", 1, savedRecord()[3]);
    }
}
