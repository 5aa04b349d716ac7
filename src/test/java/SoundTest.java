/*
 * Checks that six effects are loaded and that the title's music (6) and key effect (5) set
 * currentSound. Turning sound off in settings then keeps currentSound at -1, even through later
 * menu picks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 20: effects play through Sound while the sound is on; sound off silences them. */
public class SoundTest extends GameHarness {

    @BeforeClass
    public static void start() throws Exception {
        launch();
    }

    @Test
    public void effectsPlayOnlyWithSoundOn() throws Exception {
        for (int i = 0; i < 6; i++) {
            assertNotNull("effect " + i, ((Object[]) field("sounds"))[i]);
        }
        assertEquals("the title's music", 6, intField("currentSound"));
        key('5');
        assertEquals("the title's key plays effect 5", 5, intField("currentSound"));
        waitFor(2, 5000);
        pick(3);
        key(DOWN);
        key(FIRE);
        assertEquals(0, ints("bonusScores")[1]);
        assertEquals(-1, intField("currentSound"));
        key(SOFT_RIGHT);
        // Back on the main menu, pick(0) then pick(1) start a fight-mode game whose effects must
        // stay silent.
        pick(0);
        pick(1);
        assertEquals("sound off: nothing plays", -1, intField("currentSound"));
    }
}
