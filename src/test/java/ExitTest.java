import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 17: the last main menu row destroys the MIDlet; the emulator goes back to its launcher. */
public class ExitTest extends GameHarness {

    @BeforeClass
    public static void start() throws Exception {
        launch();
    }

    @Test
    public void exitRowDestroysTheMidlet() throws Exception {
        mainMenu();
        // Up from row 0 wraps to the last row, 5, which is exit.
        key(UP);
        assertEquals(5, intField("cursorOne"));
        key(FIRE);
        // The MIDlet goes away on another thread, so poll for up to 5 seconds while painting.
        long end = System.currentTimeMillis() + 5000;
        while (MIDletBridge.getCurrentMIDlet() == midlet && System.currentTimeMillis() < end) {
            frames(1);
        }
        assertNotSame("the emulator's launcher took over", midlet, MIDletBridge.getCurrentMIDlet());
    }
}
