/*
 * Keeps one record of six UTF strings in the record store named Resources.gameStoreName: a tag, a
 * system property value and four setting strings. readState opens or creates the store, writes a
 * default record when the store is empty, and otherwise copies record 1 into the Resources.stored*
 * fields; load runs it and then closes the store. save and saveSettings rebuild the record and
 * overwrite record 1. save writes the first character of settingOptions[0] for every setting,
 * while saveSettings writes the current Resources settings. All methods share the static store
 * handle, and each writer closes it when done.
 */
package SeldeNor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameStore {

    /**
     * Handle shared by every method; each open sets it and closeStore resets it to null.
     */
    private static RecordStore store;

    /**
     * Closes and clears the shared handle, ignoring close errors; the null check makes a second
     * call do nothing.
     */
    static void closeStore() {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException r) {
            }
            store = null;
        }
    }

    /**
     * readState leaves the store open on success, so load closes it straight after.
     */
    public static void load() {
        readState();
        closeStore();
    }

    static void readState() {
        try {
            // The true flag creates the store if it does not exist yet.
            store = RecordStore.openRecordStore(Resources.gameStoreName, true);
            // An empty store gets a default record; the first record added to a record store gets
            // id 1, which is the id every other method reads and overwrites.
            if (store.getNumRecords() == 0) {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(os);
                try {
                    byte record[];
                    try {
                        dos.writeUTF(Resources.defaultRecordTag);
                        dos.writeUTF(System.getProperty(Resources.systemPropertyKey));
                        // Each of the four settings defaults to a one-character string, the first
                        // character of settingOptions[0]; an option "On" would give "O".
                        dos.writeUTF("" + Resources.settingOptions[0].charAt(0));
                        dos.writeUTF("" + Resources.settingOptions[0].charAt(0));
                        dos.writeUTF("" + Resources.settingOptions[0].charAt(0));
                        dos.writeUTF("" + Resources.settingOptions[0].charAt(0));
                        record = os.toByteArray();
                        dos.close();
                    } catch (IOException ie) {
                        // Turning the write error into a RecordStoreException sends it to the
                        // handler below, which closes the store without adding a record.
                        throw new RecordStoreException();
                    }
                    store.addRecord(record, 0, record.length);
                } catch (RecordStoreException r) {
                    closeStore();
                }
            } else {
                // Fields are read in the same order the writers use; a writer that changed the
                // order would fill the wrong Resources fields.
                byte record[] = store.getRecord(1);
                if (record != null) {
                    // An IOException from a short or damaged record is ignored, so fields read
                    // before the failure keep their new values and the later ones keep their old
                    // values.
                    try {
                        ByteArrayInputStream is = new ByteArrayInputStream(record);
                        DataInputStream dis = new DataInputStream(is);


                        Resources.storedRecordTag = dis.readUTF();

                        Resources.storedSystemProperty = dis.readUTF();


                        Resources.storedFirstSetting = dis.readUTF();

                        Resources.storedSecondSetting = dis.readUTF();

                        Resources.storedThirdSetting = dis.readUTF();

                        Resources.storedFourthSetting = dis.readUTF();

                        dis.close();
                    } catch (IOException e) {
                    }
                }
            }
        } catch (RecordStoreException r) {
            return;
        }
        return;
    }

    public static void save() {
        try {
            store = RecordStore.openRecordStore(Resources.gameStoreName, true);
            store.getNumRecords();
            byte record[];
            try {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(os);
                // Same layout as the default record but with the current tag; the four settings go
                // back to the default character rather than coming from Resources, as they do in
                // saveSettings.
                dos.writeUTF(Resources.currentRecordTag);
                dos.writeUTF(System.getProperty(Resources.systemPropertyKey));
                dos.writeUTF("" + Resources.settingOptions[0].charAt(0));
                dos.writeUTF("" + Resources.settingOptions[0].charAt(0));
                dos.writeUTF("" + Resources.settingOptions[0].charAt(0));
                dos.writeUTF("" + Resources.settingOptions[0].charAt(0));

                record = os.toByteArray();
                dos.close();

            } catch (IOException ie) {
                throw new RecordStoreException();
            }
            if (store != null) {
                // setRecord needs record 1 to exist, which readState creates on an empty store;
                // otherwise the RecordStoreException is swallowed and nothing is stored.
                store.setRecord(1, record, 0, record.length);
            } else {
                readState();
                store.setRecord(1, record, 0, record.length);
                closeStore();
            }
        } catch (RecordStoreException r) {
        }
        // Runs after both success and a RecordStoreException, so a save does not leave the store
        // open after either outcome.
        closeStore();
        return;
    }

    public static void saveSettings() {
        try {
            store = RecordStore.openRecordStore(Resources.gameStoreName, true);
            store.getNumRecords();
            byte record[];
            try {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(os);
                dos.writeUTF(Resources.currentRecordTag);
                dos.writeUTF(System.getProperty(Resources.systemPropertyKey));

                // The four settings come from the current Resources values, in the order readState
                // restores them into storedFirstSetting through storedFourthSetting.
                dos.writeUTF(Resources.firstSetting);

                dos.writeUTF(Resources.secondSetting);

                dos.writeUTF(Resources.thirdSetting);

                dos.writeUTF(Resources.fourthSetting);

                record = os.toByteArray();
                dos.close();
            } catch (IOException ie) {
                throw new RecordStoreException();
            }
            if (store != null) {
                store.setRecord(1, record, 0, record.length);
            } else {
                readState();
                store.setRecord(1, record, 0, record.length);
                closeStore();
            }
        } catch (RecordStoreException r) {
        }
        closeStore();
        return;
    }
}
