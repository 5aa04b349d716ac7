/*
 * Starts a new story game with no progress and checks the intro story's scroll, which any key
 * speeds up. Then come the stage intro's dialogue pages, turned by the left soft key or fire,
 * before play starts with stage 0's 20 enemies.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 3: a new story game scrolls the intro story, then the stage intro's pages, then play. */
public class StoryTest extends GameHarness {

    @BeforeClass
    public static void start() throws Exception {
        launch();
    }

    @Test
    public void introStoryThenStageIntroPagesThenPlay() throws Exception {
        startMenu(0);
        assertEquals("no saved progress: the intro story", 15, state());
        int scroll = ints("animState")[1];
        game.keyPressed('5');
        assertTrue("any key speeds the story", ints("animState")[1] <= scroll - 20);
        while (state() == 15) {
            key(FIRE);
        }
        assertEquals(16, state());
        assertEquals(0, intField("stage"));
        assertEquals(10, intField("mode"));
        String pages = (String) field("creditsText");
        // Counting '&' marks by the drop in length gives the line count, which must make whole
        // pages of five.
        int lines = pages.length() - pages.replace("&", "").length();
        assertEquals("the dialogue is padded to whole pages of 5 lines", 0, lines % 5);
        assertTrue(intField("helpWidth") > 0 && intField("helpWidth") <= lines);
        frames(30);
        key(SOFT_LEFT);
        // kills serves here as the page counter.
        assertEquals("the left soft key turns a page", 1, intField("kills"));
        key(FIRE);
        assertEquals(2, intField("kills"));
        key(FIRE);
        waitFor(18, 5000);
        assertEquals("the stage's enemies are counted", 20, ints("energy")[0]);
    }
}
