/*
 * Keeps two setting strings in record 1 of the store named by Resources.settingsStoreName, with
 * loadSettings, saveSettings and closeStore sharing one static RecordStore handle. Loading seeds
 * an empty store from settingOne and settingTwo, and otherwise reads two modified-UTF-8 strings
 * into loadedOne and loadedTwo. Saving writes optionOne, and optionTwo only when
 * MathsCanvas.solved is set, over record 1, then closes the store.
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
 * Persists two settings strings in a record store.
 */
public final class SettingsStore {

    // Currently open settings record store.
    private static RecordStore store;

    // Closes the settings record store if it is open.
    static void closeStore() {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException rse) {
            }
            store = null;
        }
    }

    /** Loads the user-settings record from persistent storage. */
    static void loadSettings() {
        try {
            store = RecordStore.openRecordStore(Resources.settingsStoreName, true);

            // A new store gets its first record here; in RMS that record has ID 1, the one later
            // reads and writes address.
            if (store.getNumRecords() == 0) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);

                try {
                    try {
                        dos.writeUTF(Resources.settingOne);
                        dos.writeUTF(Resources.settingTwo);

                        byte[] raw = baos.toByteArray();
                        dos.close();

                        store.addRecord(raw, 0, raw.length);
                    } catch (IOException ioe) {
                        // Converted so that the shared handler closes the store on stream errors
                        // as well.
                        throw new RecordStoreException();
                    }
                } catch (RecordStoreException rse) {
                    closeStore();
                }
                return;
            }

            // If the record holds one string, for example one saved while unsolved, the second
            // readUTF throws EOFException: loadedOne is set and loadedTwo is left unchanged.
            byte[] rec = store.getRecord(1);
            if (rec == null) return;

            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(rec);
                DataInputStream dis = new DataInputStream(bais);

                Resources.loadedOne = dis.readUTF();
                Resources.loadedTwo = dis.readUTF();

                dis.close();
            } catch (IOException ioe) {
                return;
            }
        } catch (RecordStoreException e) {
            return;
        }
    }

    /** Persists the user-selected settings to the record store. */
    static void saveSettings() {
        try {
            store = RecordStore.openRecordStore(Resources.settingsStoreName, true);
            store.getNumRecords();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            try {
                dos.writeUTF(Resources.optionOne);
                // Because of this condition the saved record holds either one or two strings.
                if (MathsCanvas.solved) {
                    dos.writeUTF(Resources.optionTwo);
                }

                byte[] raw = baos.toByteArray();
                dos.close();

                if (store == null) {
                    loadSettings();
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
        // Closes the store after both success and caught errors.
        closeStore();
    }
}
