/*
 * Opens the pause menu from play and checks its five-row wrap. It then visits status and comes
 * back, resumes with the right soft key, and quits to the title through the last row.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 13: the left soft key in play opens the 5-row pause menu; the right soft key resumes. */
public class PauseMenuTest extends GameHarness {

    @BeforeClass
    public static void start() throws Exception {
        launch();
    }

    @Test
    public void pauseMenuRowsResumeAndQuit() throws Exception {
        startMenu(0);
        intoPlay();
        key(SOFT_LEFT);
        assertEquals(21, state());
        key(UP);
        assertEquals("5 rows, wrapping to the last", 4, intField("cursorFive"));
        key(DOWN);
        // DOWN from row 4 wraps to row 0, so pick(1) lands on row 1, status.
        pick(1);
        assertEquals("row 1: status", 26, state());
        key(SOFT_RIGHT);
        key(SOFT_RIGHT);
        assertEquals("the status screen returns to the pause menu", 21, state());
        key(SOFT_RIGHT);
        assertEquals("resumed", 18, state());
        key(SOFT_LEFT);
        pick(4);
        waitFor(1, 5000);
    }
}
