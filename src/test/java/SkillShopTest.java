/*
 * Takes a stage 0 save with 3 skill points, and skill 7 already at 10, into play. It buys skill 3
 * and sees its first-purchase demo, then fails to raise the capped skill. Finally it spends the
 * last points on health refills until the no-points notice shows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 12: '#' opens the skill menu and the shop, where fire spends a skill point. */
public class SkillShopTest extends GameHarness {

    @BeforeClass
    public static void start() throws Exception {
        int[] save = save(0, 500);
        // Slot 7 holds skill points, and slot 18 is skill 7 (11 + 7).
        save[7] = 3;
        save[18] = 10;
        launch(save);
    }

    @Test
    public void buyASkillSeeItsDemoThenRefillAndRunOut() throws Exception {
        startMenu(0);
        intoPlay();
        key('#');
        assertEquals(32, state());
        pick(0);
        assertEquals(25, state());
        key(FIRE);
        assertEquals("one point spent", 2, ints("coinCounts")[3]);
        assertEquals("skill 3 learnt", 1, ints("bonusFlags")[3]);
        assertEquals("a first purchase shows the skill's demo", 7, state());
        frames(20);
        key(SOFT_RIGHT);
        waitFor(25, 5000);
        key(SOFT_RIGHT);
        waitFor(32, 5000);
        pick(4);
        key(FIRE);
        assertEquals("skill 7 is capped at 10: no point spent", 2, ints("coinCounts")[3]);
        key(SOFT_RIGHT);
        waitFor(32, 5000);
        pick(1);
        int health = ints("hitPoints")[0];
        key(FIRE);
        assertEquals("health refill: +100", health + 100, ints("hitPoints")[0]);
        // Two refills use up the 2 points left after the purchase, so a third fire finds none.
        key(FIRE);
        assertEquals(0, ints("coinCounts")[3]);
        key(FIRE);
        assertTrue("no points: the notice", (Boolean) field("busy"));
    }
}
