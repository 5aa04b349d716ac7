import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real Midlet in MicroEmulator's headless mode (one JVM per test class) and plays it
 * as the phone does: key codes into keyPressed, and one paint on a 240x320 image per frame.
 */
public abstract class GameHarness {
    /**
     * Negative canvas key codes for the arrows, fire and the two soft keys; digits, '#' and '*'
     * are passed as their characters.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static MIDlet midlet;
    static GameScreen game;
    static Image frame = null;
    /** The screens seen while the game started, in order. */
    static List<Integer> startScreens = new ArrayList<Integer>();

    /** Starts the game on a fresh record store and waits for the title screen. */
    static void launch() throws Exception {
        launch(null);
    }

    /**
     * Starts the game; a non-null save is stored as record 1 of "dataHulk" before the game reads
     * it, as a save left by an earlier session.
     */
    static void launch(int[] save) throws Exception {
        // With the system class loader the MIDlet's GameScreen is the class these tests cast to
        // and reflect on; the memory store starts empty in every JVM.
        Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "Midlet"});
        long end = System.currentTimeMillis() + 30000;
        // Poll for up to 30 s for the MIDlet and its GameScreen to appear.
        while (midlet == null || !(Display.getDisplay(midlet).getCurrent() instanceof GameScreen)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the MIDlet did not show its GameScreen");
            }
            Thread.sleep(20);
            midlet = MIDletBridge.getCurrentMIDlet();
        }
        game = (GameScreen) Display.getDisplay(midlet).getCurrent();
        if (save != null) {
            byte[] data = new byte[save.length * 4];
            for (int i = 0; i < save.length; i++) {
                for (int b = 0; b < 4; b++) {
                    // Big-endian, 4 bytes per int, as savedRecord reads them: 800 becomes 0, 0, 3,
                    // 32.
                    data[4 * i + b] = (byte) (save[i] >> (24 - 8 * b));
                }
            }
            RecordStore store = RecordStore.openRecordStore("dataHulk", true);
            // A store's first record gets ID 1, so this is record 1 only while the store is still
            // empty.
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
        }
        frame = Image.createImage(240, 320);
        end = System.currentTimeMillis() + 30000;
        while (state() != 1) {
            // Adds a screen only when it differs from the last one added, so startScreens lists
            // the screens in order, once per visit.
            if (startScreens.isEmpty() || startScreens.get(startScreens.size() - 1) != state()) {
                startScreens.add(state());
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no title screen, still on " + state());
            }
            paint();
            Thread.sleep(10);
        }
        // The loop ends before it adds the title, so add it here.
        startScreens.add(1);
    }

    /** A save of a hero at level 1 with full bars, at the given story stage. */
    static int[] save(int stage, int hitPoints) {
        // 31 ints are 124 bytes, the size SaveTest expects of the game's own record.
        int[] save = new int[31];
        // Slots as SaveTest reads them: 0 health, 2 level, 3 stage, 9 volume 4, 10 sound on.
        save[0] = hitPoints;
        save[1] = 1000;
        save[2] = 1;
        save[3] = stage;
        save[9] = 4;
        save[10] = 1;
        save[22] = 20;
        return save;
    }

    static void paint() {
        game.paint(frame.getGraphics());
    }

    static int state() {
        return intField("screenState");
    }

    /** Paints frames until screenState is the given one; fails after the timeout. */
    static void waitFor(int state, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (state() != state) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("screen " + state + " not reached, still on " + state());
            }
            frames(1);
        }
    }

    /** Presses a key, then paints frames for a while so the game acts on it. */
    static void key(int code) throws InterruptedException {
        // Eight frames, at least 200 ms, for the game to act on the key.
        game.keyPressed(code);
        frames(8);
    }

    static void frames(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            paint();
            // Each frame is one paint plus 25 ms, so 40 frames take at least a second.
            Thread.sleep(25);
        }
    }

    /** Moves a menu down to a row from the top and picks it with fire; the pick blinks first. */
    static void pick(int row) throws InterruptedException {
        for (int i = 0; i < row; i++) {
            key(DOWN);
        }
        key(FIRE);
        frames(20);
    }

    /** Any key on the title opens the main menu. */
    static void mainMenu() throws InterruptedException {
        key('5');
        waitFor(2, 5000);
    }

    /** Title, main menu, start menu, then a row of the start menu (0 story, 1 fight, 2 training). */
    static void startMenu(int row) throws InterruptedException {
        mainMenu();
        pick(0);
        // State 6 is the start menu.
        waitFor(6, 5000);
        pick(row);
    }

    /** Fire through the intro story and the stage intro's pages until play (18). */
    static void intoPlay() throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        // One fire per pass, for up to a minute of story and intro pages.
        while (state() != 18 && System.currentTimeMillis() < end) {
            key(FIRE);
        }
        // Fails here if the minute ran out before play.
        waitFor(18, 5000);
    }

    /**
     * Plays as a player would: walks to the nearest enemy, or to the boss once it is out, lines
     * up with it, faces it and attacks; an enemy it holds it hits. A lost stage (30) it retries
     * with fire and the left soft key. Stops when play (18, and the area attack's 19/20) ends
     * otherwise or the time is up.
     */
    static void fight(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // State 30 is the lost screen: wait, fire on to the next screen, then the left soft
            // key retries the stage.
            if (state() == 30) {
                frames(10);
                key(FIRE);
                key(SOFT_LEFT);
                intoPlay();
            }
            // Any state outside 18 to 20 means the stage is over or a menu is open.
            if (state() < 18 || state() > 20) {
                break;
            }
            int[] types = ints("unitTypes"), x = ints("posX"), y = ints("posY"), actions = ints("actions");
            int target = -1;
            for (int i = 1; i < types.length; i++) {
                // Take the enemy nearest along x, skipping empty slots (type 0) and units in
                // action 960 (dying), 99 or 31.
                if (types[i] > 0 && actions[i] != 960 && actions[i] != 99 && actions[i] != 31 && (target < 0
                        || Math.abs(x[i] - x[0]) < Math.abs(x[target] - x[0]))) {
                    target = i;
                }
            }
            // activeUnitIndex[0] names the boss's slot once it is out; the boss wins over the
            // nearest enemy.
            int boss = ints("activeUnitIndex")[0];
            if (boss > 0 && types[boss] > 0) {
                target = boss;
            }
            int code = FIRE;
            // With selectedIndex at 0 or above the hero holds an enemy, so it only fires.
            if (target >= 0 && intField("selectedIndex") < 0) {
                int dx = x[target] - x[0], dy = y[target] - y[0];
                // Further than 40 walks toward the target, nearer than 12 walks away: dx = 50
                // gives RIGHT, dx = 5 gives LEFT.
                if (Math.abs(dx) > 40 || Math.abs(dx) < 12) {
                    code = dx > 0 == Math.abs(dx) > 40 ? RIGHT : LEFT;
                } else if (Math.abs(dy) > 6) {
                    code = dy > 0 ? DOWN : UP;
                } else if (dx > 0 != (ints("facings")[0] == 1)) {
                    code = dx > 0 ? RIGHT : LEFT;
                }
            }
            game.keyPressed(code);
            // Two frames per press keep the attacks coming.
            frames(2);
        }
    }

    static Object field(String name) {
        try {
            // A wrong field name fails the test instead of returning null.
            Field f = GameScreen.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(game);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static int intField(String name) {
        // Reflection boxes int fields as Integer.
        return ((Integer) field(name)).intValue();
    }

    static int[] ints(String name) {
        return (int[]) field(name);
    }

    /** The ints of save record 1. */
    static int[] savedRecord() throws Exception {
        RecordStore store = RecordStore.openRecordStore("dataHulk", false);
        byte[] data = store.getRecord(1);
        store.closeRecordStore();
        // Trailing bytes short of 4 are dropped.
        int[] values = new int[data.length / 4];
        for (int i = 0; i < values.length; i++) {
            // Masks undo the sign extension of each byte: 0, 0, 3, 32 gives 800.
            values[i] = (data[4 * i] & 0xff) << 24 | (data[4 * i + 1] & 0xff) << 16
                    | (data[4 * i + 2] & 0xff) << 8 | data[4 * i + 3] & 0xff;
        }
        return values;
    }
}
