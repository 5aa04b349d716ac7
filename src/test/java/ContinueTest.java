/*
 * Checks that a stage 3 save is read into the game's fields, and that story mode then starts at
 * that stage with the saved health and skips the intro story.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 4: with progress saved at stage 3, the story goes straight to that stage's intro. */
public class ContinueTest extends GameHarness {

    @BeforeClass
    public static void start() throws Exception {
        // Record slots used here are 2 for level, 3 for stage, 7 for skill points, 9 for volume
        // and 14 for skill 3 (11 + skill), and each is read back below.
        int[] save = save(3, 800);
        save[2] = 4;
        save[7] = 2;
        save[9] = 2;
        save[14] = 1;
        launch(save);
    }

    @Test
    public void storyGoesStraightToTheSavedStage() throws Exception {
        assertEquals("level", 4, ints("coinCounts")[0]);
        assertEquals("skill points", 2, ints("coinCounts")[3]);
        assertEquals("volume", 2, ints("bonusScores")[0]);
        assertEquals("skill 3", 1, ints("bonusFlags")[3]);
        startMenu(0);
        assertEquals(16, state());
        assertEquals(3, intField("stage"));
        assertEquals("the saved health", 800, ints("hitPoints")[0]);
        intoPlay();
        assertEquals(3, intField("stage"));
        assertEquals("stage 3 has 20 enemies", 20, ints("energy")[0]);
    }
}
