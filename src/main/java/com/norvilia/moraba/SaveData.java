/*
 * Keeps the player's level and difficulty in record 1 of the CcSave record store. Constructing it
 * registers the object as the static instance, reads the record through load, and falls back to
 * reset's zeros when nothing valid is read; save writes the same layout back. The layout is an int
 * version 1, two ints, the level byte, the difficulty byte and a boolean.
 */
package com.norvilia.moraba;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import unnamed.Utils;

public final class SaveData {

    protected byte level;

    protected byte difficulty;

    // True if game state loaded successfully.
    private boolean loaded;
    // Global instance of current SaveData.
    protected static SaveData instance;

    protected SaveData() {
        instance = this;

        loaded = load();

        // Initialize level data if needed.
        if (!loaded) {
            reset();
        }
    }

    /**
     * Returns true only when record 1 exists and starts with version 1; an empty store, another
     * version or any exception yields false, which makes the constructor reset both values.
     */
    private boolean load() {
        boolean result;
        RecordStore store;
        DataInputStream dataStream;
        ByteArrayInputStream byteStream;

        store = null;
        byteStream = null;
        dataStream = null;
        result = false;

        try {
            store = RecordStore.openRecordStore("CcSave", true);

            // Seems we have no record.
            if (null == store || 0 == store.getNumRecords()) {
                // Returning here still runs the finally block, which closes the store opened with
                // create set to true.
                return false;
            }

            // We play only with 1 record (#1).
            byteStream = new ByteArrayInputStream(store.getRecord(1));
            dataStream = new DataInputStream(byteStream);

            // Ensure saveData version before continuing.
            if (1 == dataStream.readInt()) {
                // These two ints and the boolean after the bytes are read only to step over them.
                dataStream.readInt();
                dataStream.readInt();
                level = dataStream.readByte();
                difficulty = dataStream.readByte();
                dataStream.readBoolean();
                result = true;
                loaded = true;
            }
        } catch (Exception e) {
            result = false;
        } finally {
            // The streams and the store are closed whatever happened, and errors while closing are
            // ignored.
            try {
                if (dataStream != null) {
                    dataStream.close();
                }

                if (byteStream != null) {
                    byteStream.close();
                }

                store.closeRecordStore();
            } catch (Exception e) {
            }
        }

        return result;
    }

    /**
     * Writes record 1 in the layout load reads, the skipped values as 0 and false, through
     * Utils.putRecord. Errors are ignored.
     */
    protected final void save() {
        try {
            final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            final DataOutputStream dataStream = new DataOutputStream(byteStream);
            dataStream.writeInt(1);
            dataStream.writeInt(0);
            dataStream.writeInt(0);
            dataStream.writeByte(level);
            dataStream.writeByte(difficulty);
            dataStream.writeBoolean(false);
            Utils.putRecord("CcSave", byteStream.toByteArray());
        } catch (Exception e) {
        }
    }

    protected final void reset() {
        level = 0;
        difficulty = 0;
    }
}
