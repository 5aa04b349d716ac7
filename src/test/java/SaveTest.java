/*
 * Checks the record made on a fresh in-memory store: 124 bytes, so 31 ints of four bytes, holding
 * the defaults. Leaving settings with the right soft key then writes the lowered volume.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 18: the first run creates record 1 of "dataHulk"; leaving the settings saves them. */
public class SaveTest extends GameHarness {

    @BeforeClass
    public static void start() throws Exception {
        launch();
    }

    @Test
    public void firstRunRecordThenSettingsSaved() throws Exception {
        RecordStore store = RecordStore.openRecordStore("dataHulk", false);
        assertEquals(124, store.getRecordSize(1));
        store.closeRecordStore();
        int[] record = savedRecord();
        assertEquals("health", 1000, record[0]);
        assertEquals("level", 1, record[2]);
        assertEquals("stage", 0, record[3]);
        assertEquals("volume", 4, record[9]);
        assertEquals("sound", 1, record[10]);
        mainMenu();
        pick(3);
        // Volume starts at 4 in slot 9, so one LEFT gives 3.
        key(LEFT);
        key(SOFT_RIGHT);
        assertEquals(2, state());
        assertEquals("volume saved", 3, savedRecord()[9]);
    }
}
