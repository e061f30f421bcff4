/*
 * Reads and writes the formula text, and in the extended pair a second string, as one record of
 * modified-UTF-8 strings in the store named by Resources.touchStoreName. Each load and save method
 * opens the store into the shared static field, and closeStore releases it and nulls that field.
 * The savers serialize into a byte buffer and overwrite record 1 with setRecord. The loaders seed
 * a store with no records by adding the current formula, or else parse record 1. Store and stream
 * errors are caught and the methods return quietly.
 */
package SeldeNor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Persists the formula text, optionally with a second string, in
 * a record store.
 */
public final class SaveStore {

    // Currently open record store.
    private static RecordStore store;

    /** Formula text captured for persistence. */
    private static String savedName;

    /**
     * Seeds an empty store with a record holding only the formula text; as the first record added
     * it gets record ID 1, which every loader and saver addresses. On failure the store is closed
     * and the field nulled.
     */
    private static void createRecord() {
        savedName = Resources.formulaText;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try {
            try {
                dos.writeUTF(savedName);
                // DataOutputStream writes straight through to the byte buffer, so the bytes are
                // complete before close is called.
                byte[] raw = baos.toByteArray();
                dos.close();
                store.addRecord(raw, 0, raw.length);
            } catch (IOException ioe) {
                throw new RecordStoreException();
            }
        } catch (RecordStoreException rse) {
            closeStore();
        }
    }

    /** Loads the most recent saved state from the persistent store. */
    static void loadState() {
        try {
            // Opens the store, creating it if absent; on a successful load this method leaves it
            // open.
            store = RecordStore.openRecordStore(Resources.touchStoreName, true);

            if (store.getNumRecords() == 0) {
                createRecord();
                return;
            }

            // writeUTF stores a two-byte length and then the characters, so a formula "x+1" is
            // read back from the bytes 00 03 'x' '+' '1'.
            byte[] rec = store.getRecord(1);
            if (rec == null) return;

            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(rec);
                DataInputStream dis = new DataInputStream(bais);

                Resources.formulaText = dis.readUTF();
                // Keeps savedName in step with the formula just loaded.
                savedName = Resources.formulaText;

                dis.close();
            } catch (IOException ioe) {
                return;
            }
        } catch (RecordStoreException e) {
            return;
        }
    }

    /** Closes the open save record store. */
    static void closeStore() {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException ignore) {
            }
            store = null;
        }
    }

    /** Saves the current formula to persistent storage. */
    static void saveState() {
        try {
            store = RecordStore.openRecordStore(Resources.touchStoreName, true);
            store.getNumRecords();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            try {
                dos.writeUTF(Resources.formulaText);
                byte[] raw = baos.toByteArray();
                dos.close();

                if (store == null) {
                    loadState();
                    store.setRecord(1, raw, 0, raw.length);
                    closeStore();
                } else {
                    // Overwrites record 1; if the store lacks that record, setRecord throws a
                    // RecordStoreException subclass, which is caught below.
                    store.setRecord(1, raw, 0, raw.length);
                }
            } catch (IOException ioe) {
                throw new RecordStoreException();
            }
        } catch (RecordStoreException rse) {
            // Store errors are ignored; the store is closed below.
        }

        // Runs after both success and error, so the store is released whatever happened above.
        closeStore();
    }

    /** Loads the formula and secondary text, then closes the store. */
    public static void loadAll() {
        // loadExtended can return with the store still open, so it is closed here.
        loadExtended();
        closeStore();
    }

    /**
     * Reads two strings from record 1. A record written by createRecord or saveState holds only
     * one, so the second readUTF throws EOFException, which is caught: formulaText is already
     * updated while secondaryText keeps its earlier value.
     */
    private static void loadExtended() {
        try {
            store = RecordStore.openRecordStore(Resources.touchStoreName, true);

            if (store.getNumRecords() == 0) {
                createRecord();
                return;
            }

            byte[] rec = store.getRecord(1);
            if (rec == null) return;

            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(rec);
                DataInputStream dis = new DataInputStream(bais);

                Resources.formulaText = dis.readUTF();
                savedName = Resources.formulaText;
                Resources.secondaryText = dis.readUTF();

                dis.close();
            } catch (IOException ioe) {
                return;
            }
        } catch (RecordStoreException e) {
            return;
        }
    }

    /**
     * Writes the formula and then answerText as record 1; loadExtended reads that second string
     * back into secondaryText.
     */
    static void saveExtended() {
        try {
            store = RecordStore.openRecordStore(Resources.touchStoreName, true);
            store.getNumRecords();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            try {
                dos.writeUTF(Resources.formulaText);
                dos.writeUTF(Resources.answerText);

                byte[] raw = baos.toByteArray();
                dos.close();

                if (store == null) {
                    loadExtended();
                    store.setRecord(1, raw, 0, raw.length);
                    closeStore();
                } else {
                    store.setRecord(1, raw, 0, raw.length);
                }
            } catch (IOException ioe) {
                throw new RecordStoreException();
            }
        } catch (RecordStoreException ignored) {
        }
        // Releases the store after success or any caught error.
        closeStore();
    }
}
