import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 16: the about screen from the main menu; fire returns. */
public class AboutTest extends GameHarness {

    @BeforeClass
    public static void start() throws Exception {
        launch();
    }

    @Test
    public void aboutAndBack() throws Exception {
        mainMenu();
        // Row 4 of the main menu is the about screen, state 9.
        pick(4);
        assertEquals(9, state());
        key(FIRE);
        assertEquals(2, state());
    }
}
