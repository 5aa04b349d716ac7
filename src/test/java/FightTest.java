/*
 * Plays a stage 0 story game through walking, the punch, the special move, three kills made by the
 * fight helper and enemy damage to the hero. It then freezes the game and calls the private
 * pushNeighbors directly on two hand-placed enemies. The game's arrays are read and written in
 * place through reflection, so changes made after hideNotify act on the live state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 5: moving, attacking, the special move, enemies that spawn, hit and die, experience. */
public class FightTest extends GameHarness {

    @BeforeClass
    public static void start() throws Exception {
        launch();
    }

    @Test
    public void heroMovesAttacksAndKillsForExperience() throws Exception {
        startMenu(0);
        intoPlay();
        int[] types = ints("unitTypes");
        for (int i = 1; i < 6; i++) {
            assertTrue("stage 0 spawns types 31 and 32 only: " + types[i], types[i] == 31 || types[i] == 32);
        }
        int x = ints("posX")[0];
        key(RIGHT);
        key(RIGHT);
        frames(10);
        assertEquals("facing right", 1, ints("facings")[0]);
        assertTrue("walked right", ints("posX")[0] > x);
        int y = ints("posY")[0];
        key(UP);
        frames(10);
        assertTrue("walked up", ints("posY")[0] < y);
        game.keyPressed(FIRE);
        assertEquals("punch", 51, ints("actions")[0]);
        frames(20);
        // After the punch's 20 frames, '1' starts the special move; an energy bar of 600 means it
        // took 400.
        game.keyPressed('1');
        assertEquals("special move", 70, ints("actions")[0]);
        assertEquals("it costs 400 of the energy bar", 600, ints("barMaxValues")[1]);
        long end = System.currentTimeMillis() + 60000;
        // Stage 0 starts with 20 enemies in energy[0], so 17 or fewer means at least three kills.
        // fight runs in one-second slices so the loop can re-check the count and the 60-second
        // limit.
        while (ints("energy")[0] > 17 && System.currentTimeMillis() < end) {
            fight(1000);
        }
        assertTrue("three kills", ints("energy")[0] <= 17);
        assertTrue("kills give experience", ints("coinCounts")[1] >= 3);
        end = System.currentTimeMillis() + 30000;
        while (ints("hitPoints")[0] == 1000 && System.currentTimeMillis() < end) {
            frames(1);
        }
        assertTrue("enemies hit the hero", ints("hitPoints")[0] < 1000);

        // hideNotify stops the game thread, so frames cannot change the hand-set arrays before
        // pushNeighbors runs.
        game.hideNotify();
        Thread.sleep(500);
        int[] actions = ints("actions"), posX = ints("posX"), posY = ints("posY"), delays = ints("carDelay");
        // Enemy 2 becomes type 20 with 50 health, 20 px right of enemy 1 on the same row. Both get
        // action 12 and no delay.
        ints("unitTypes")[2] = 20;
        actions[1] = actions[2] = 12;
        posX[1] = 100;
        posX[2] = 120;
        posY[2] = posY[1];
        delays[1] = delays[2] = 0;
        ints("hitPoints")[2] = 50;
        // pushNeighbors is private, so it is called through reflection with enemy 1 and 150.
        Method push = GameScreen.class.getDeclaredMethod("pushNeighbors", int.class, int.class);
        push.setAccessible(true);
        push.invoke(game, 1, 150);
        assertEquals("a push that kills an enemy of type 11 to 25 leaves it dying", 960, actions[2]);
    }
}
