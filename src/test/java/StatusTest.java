import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 11: the status screen from the main menu and with '*' in play. */
public class StatusTest extends GameHarness {

    @BeforeClass
    public static void start() throws Exception {
        launch();
    }

    @Test
    public void statusFromMenuAndFromPlay() throws Exception {
        mainMenu();
        // Row 2 of the main menu is status, state 26.
        pick(2);
        assertEquals(26, state());
        key(SOFT_RIGHT);
        assertEquals("the first visit shows one more page", 26, state());
        key(SOFT_RIGHT);
        assertEquals(2, state());
        key('0'); // back on the main menu, the first key is swallowed
        // Up twice from row 2 reaches row 0, start.
        key(UP);
        key(UP);
        pick(0);
        pick(0);
        intoPlay();
        frames(40);
        key('*');
        assertEquals(26, state());
        int[] clock = ints("clock");
        for (int i = 0; i < 3; i++) {
            // Each of clock[0..2] has its three decimal digits at clock[3 + 3i] to clock[5 + 3i]:
            // 125 is 1, 2, 5.
            assertEquals("play time digits", clock[i], clock[3 + 3 * i] * 100 + clock[4 + 3 * i] * 10 + clock[5 + 3 * i]);
        }
        key(FIRE);
        assertEquals(18, state());
    }
}
