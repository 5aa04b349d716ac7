/*
 * Opens help from the main menu's second row and checks that the page cursor stops at 0 and at 5
 * instead of wrapping. Fire then returns to the main menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 14: help pages from the main menu; left/right turn pages, fire returns. */
public class HelpTest extends GameHarness {

    @BeforeClass
    public static void start() throws Exception {
        launch();
    }

    @Test
    public void helpPagesTurnWithinBounds() throws Exception {
        mainMenu();
        pick(1);
        assertEquals(5, state());
        key(LEFT);
        assertEquals("no page before the first", 0, intField("cursor"));
        // Eight presses from page 0 go past the last page, 5.
        for (int i = 0; i < 8; i++) {
            key(RIGHT);
        }
        assertEquals("six pages", 5, intField("cursor"));
        key(LEFT);
        assertEquals(4, intField("cursor"));
        key(FIRE);
        assertEquals(2, state());
    }
}
