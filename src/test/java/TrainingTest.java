/*
 * Walks the training flow: from the list (state 8) it opens skill 0's demo (state 7), presses '1'
 * and checks the first action and second bar maximum, then returns to the list and leaves from its
 * last row.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 10: the training list shows a skill's demo where the keys perform it; the last row leaves. */
public class TrainingTest extends GameHarness {

    @BeforeClass
    public static void start() throws Exception {
        launch();
    }

    @Test
    public void skillDemoThenLeave() throws Exception {
        startMenu(2);
        assertEquals(8, state());
        pick(0);
        assertEquals("the demo of skill 0", 7, state());
        assertEquals(0, intField("cursorThree"));
        frames(10);
        game.keyPressed('1');
        assertEquals("the special move is free in training", 70, ints("actions")[0]);
        assertEquals(1000, ints("barMaxValues")[1]);
        frames(40);
        key(SOFT_RIGHT);
        waitFor(8, 5000);
        // From row 0, UP wraps round to the bottom row.
        key(UP);
        assertEquals("7 rows, wrapping to the last", 6, intField("cursorThree"));
        key(FIRE);
        frames(20);
        key(SOFT_RIGHT);
        waitFor(6, 5000);
    }
}
