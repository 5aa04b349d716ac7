/*
 * Checks that hideNotify in play sets paused and screen 100, and that frameCounter stops even
 * while frames are painted. showNotify then turns play into the pause menu and the counter moves
 * again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 19: hiding the canvas in play pauses into the pause menu; showing it restores that. */
public class PauseOnHideTest extends GameHarness {

    @BeforeClass
    public static void start() throws Exception {
        launch();
    }

    @Test
    public void hideThenShow() throws Exception {
        startMenu(0);
        intoPlay();
        game.hideNotify();
        assertTrue((Boolean) field("paused"));
        assertEquals(100, state());
        int frame = intField("frameCounter");
        frames(20);
        assertEquals("the game thread waits", frame, intField("frameCounter"));
        game.showNotify();
        assertEquals("play became the pause menu", 21, state());
        frames(10);
        // Any change shows the game thread runs again, since the exact count depends on timing.
        assertTrue(intField("frameCounter") != frame);
        key(SOFT_RIGHT);
        assertEquals(18, state());
    }
}
