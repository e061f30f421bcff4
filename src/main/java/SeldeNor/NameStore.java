/*
 * Stores a single UTF string, a name, as record 1 of the record store named
 * Resources.nameStoreName. readName opens or creates the store, adds Resources.defaultName as the
 * first record when the store is empty, and otherwise loads the saved name into
 * Resources.storedName. writeName overwrites record 1 with Resources.enteredName and then closes
 * the store. Both methods share the static store handle with closeStore.
 */
package SeldeNor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class NameStore {
    /**
     * Shared handle set by each open; readName leaves it open on success, and closeStore or
     * writeName closes it.
     */
    private static RecordStore store;

    static void closeStore() {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException r) {
            }
            store = null;
        }
    }

    static void readName() {
        try {
            store = RecordStore.openRecordStore(Resources.nameStoreName, true);
            // The first record added receives id 1, the id writeName later overwrites; if adding
            // fails, the store is closed.
            if (store.getNumRecords() == 0) {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(os);
                try {
                    byte record[];
                    try {
                        dos.writeUTF(Resources.defaultName);
                        record = os.toByteArray();
                        dos.close();
                    } catch (IOException ie) {
                        throw new RecordStoreException();
                    }
                    store.addRecord(record, 0, record.length);
                } catch (RecordStoreException r) {
                    closeStore();
                }
            } else {
                byte record[] = store.getRecord(1);
                if (record != null) {
                    try {
                        ByteArrayInputStream is = new ByteArrayInputStream(record);
                        DataInputStream dis = new DataInputStream(is);
                        // A damaged record raises IOException, which is ignored and leaves
                        // Resources.storedName unchanged.
                        Resources.storedName = dis.readUTF();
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

    static void writeName() {
        try {
            store = RecordStore.openRecordStore(Resources.nameStoreName, true);
            store.getNumRecords();
            byte record[];
            try {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(os);
                dos.writeUTF(Resources.enteredName);
                record = os.toByteArray();
                dos.close();
            } catch (IOException ie) {
                throw new RecordStoreException();
            }
            if (store != null) {
                // Needs record 1 to exist, as readName creates it on an empty store; otherwise the
                // RecordStoreException is swallowed and the name is not stored.
                store.setRecord(1, record, 0, record.length);
            } else {
                readName();
                store.setRecord(1, record, 0, record.length);
                closeStore();
            }
        } catch (RecordStoreException r) {
        }
        // Closes the store whether or not the write succeeded.
        closeStore();
        return;
    }
}
