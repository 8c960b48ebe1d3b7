/*
 * Checks that menu choices persist in the CcSave record store and that SaveData ignores a record
 * whose leading version is not 1. The store is deleted at the end, so later tests start without a
 * save.
 */
package com.norvilia.moraba;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveDataTest {

    /**
     * The record layout this test gives SaveData: a version int, two zero ints, level and
     * difficulty as bytes, then a false flag.
     */
    static byte[] record(int version, int level, int difficulty) throws Exception {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(version);
        out.writeInt(0);
        out.writeInt(0);
        out.writeByte(level);
        out.writeByte(difficulty);
        out.writeBoolean(false);
        return bytes.toByteArray();
    }

    static void save(byte[] record) throws Exception {
        final RecordStore store = RecordStore.openRecordStore("CcSave", true);
        store.addRecord(record, 0, record.length);
        store.closeRecordStore();
    }

    @Test
    public void theMainMenuSavesLevelAndDifficultyAndOnlyARecordOfVersionOneLoads()
            throws Exception {
        Phone.toMainMenu();
        try {
            // The first choice adds the record, the next ones replace it.
            Phone.key(Phone.KEY_DOWN);
            Phone.keys("55");
            Phone.key(Phone.KEY_DOWN);
            Phone.key('5');
            SaveData save = new SaveData();
            assertEquals(2, save.level);
            assertEquals(1, save.difficulty);

            RecordStore.deleteRecordStore("CcSave");
            // Same layout but with version 2 and level 3. The new SaveData falls back to 0 for
            // both values.
            save(record(2, 3, 1));
            save = new SaveData();
            assertEquals(0, save.level);
            assertEquals(0, save.difficulty);
        } finally {
            RecordStore.deleteRecordStore("CcSave");
        }
    }
}
