/*
 * Checks the main menu cursor as it moves down and up and wraps between rows 0 and 5. Fire on row
 * 1 locks commands and keeps screen 2 until the blink ends and help (5) opens.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 2: any key on the title opens the 6-row main menu; fire picks a row after its blink. */
public class MainMenuTest extends GameHarness {

    @BeforeClass
    public static void start() throws Exception {
        launch();
    }

    @Test
    public void rowsMoveAndWrapAndFirePicksAfterTheBlink() throws Exception {
        key('7');
        waitFor(2, 5000);
        key(DOWN);
        key(DOWN);
        assertEquals(2, intField("cursorOne"));
        key(UP);
        key(UP);
        key(UP);
        assertEquals("six rows, wrapping at the top", 5, intField("cursorOne"));
        key(DOWN);
        assertEquals(0, intField("cursorOne"));
        key(DOWN);
        // keyPressed is called with no frames after it, so the state is read before any blink
        // frame runs.
        game.keyPressed(FIRE);
        assertEquals("the row blinks before it acts", 2, state());
        assertTrue((Boolean) field("commandLocked"));
        waitFor(5, 5000);
        assertEquals(1, intField("cursorOne"));
    }
}
