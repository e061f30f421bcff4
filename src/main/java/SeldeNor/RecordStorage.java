/*
 * Keeps MathsCanvas.selectedIndex across runs, stored as a UTF string in record 1 of the record
 * store named by Resources.languageStoreName. saveScoreAndName also writes Resources.playerName
 * after the index. loadScore opens the store, adds the record when the store is empty and
 * otherwise reads the index back, leaving the store open in the static field. The save methods
 * open the store, overwrite record 1 and close it. Store errors are swallowed, so a failed load
 * keeps the current selectedIndex.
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
 * Record persistence class for the selected index and player name.
 */
public final class RecordStorage {

	//== DECLARE ==================================================================

	// data storage
	private static RecordStore store;
	private static String scoreText;

	//== APPEND ==================================================================
	private static void appendRecord() {

		// get selected index
		scoreText = Integer.toString (MathsCanvas.selectedIndex);
		// writeUTF stores a two-byte length followed by the characters, which is the form
		// loadScore reads back with readUTF. In a new store, the first record added gets ID 1, the
		// ID the other methods read and write.
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(byteOut);
		try {
			byte[] buffer;
			try {
				dataOut.writeUTF(scoreText);
				buffer = byteOut.toByteArray();
				dataOut.close();
			} catch (IOException ioexception) {
				throw new RecordStoreException();
			}
			store.addRecord(buffer, 0, buffer.length);
		} catch (RecordStoreException recordstoreexception) {
			// On failure the store is closed and the field cleared, so a later call opens it
			// afresh.
			closeStore();
		}

	}

	//== LOAD SCORE ==============================================================
	static void loadScore() {
		try {
			
			// open store
			store = RecordStore.openRecordStore(Resources.languageStoreName, true);

			// create the record if none exists
			if (store.getNumRecords() == 0) {
				appendRecord();
			} else {
				byte[] buffer = store.getRecord(1);
				if (buffer != null) {
					try {
						ByteArrayInputStream bytein = new ByteArrayInputStream(buffer);
						DataInputStream input = new DataInputStream(bytein);
						scoreText = input.readUTF();
						// Only the first UTF string is read, so the name that saveScoreAndName
						// stores after it is ignored here.
						MathsCanvas.selectedIndex = Integer.parseInt(scoreText);
						input.close();
					} catch (IOException ioexception) { }
				}
			}
		} catch (RecordStoreException recordstoreexception) { }
	}
	
	//== CLOSE STORE ==================================================================
	static void closeStore() {
		// The null check makes repeated calls harmless, and clearing the field makes the next
		// method open the store again.
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch(RecordStoreException recordstoreexception) { }
			store = null;
		}
	}


	//== SAVE ==================================================================
	static void saveScore() {
		try {

			// open store
			store = RecordStore.openRecordStore(Resources.languageStoreName, true);
			store.getNumRecords();

			// get selected index
			byte[] abyte0;
			try {
				ByteArrayOutputStream ByteOut = new ByteArrayOutputStream();
				DataOutputStream dataOut = new DataOutputStream(ByteOut);
				// The record here holds just the index, so this save drops any name stored earlier
				// by saveScoreAndName.
				dataOut.writeUTF(Integer.toString (MathsCanvas.selectedIndex));
				abyte0 = ByteOut.toByteArray();
				dataOut.close();
			} catch (IOException ioexception) {
				throw new RecordStoreException();
			}

			// update record
			if (store == null) {
				loadScore();
				store.setRecord(1, abyte0, 0, abyte0.length);
				closeStore();
			} else {
				// setRecord replaces record 1 in place. If the store has no record 1, it throws
				// and the save is silently skipped, so loadScore must have created the record
				// first.
				store.setRecord(1, abyte0, 0, abyte0.length);
			}
		} catch (RecordStoreException recordstoreexception) { }
		// This runs after both success and failure, so a save never leaves the store open.
		closeStore();
	}

	//== SAVE NAME ==================================================================
	static void saveScoreAndName() {
		try {

			// open store
			store = RecordStore.openRecordStore(Resources.languageStoreName, true);
			store.getNumRecords();

			// get selected index and name
			byte[] abyte0;
			try {
				ByteArrayOutputStream ByteOut = new ByteArrayOutputStream();
				DataOutputStream dataOut = new DataOutputStream(ByteOut);
				dataOut.writeUTF(Integer.toString (MathsCanvas.selectedIndex));
				// The name follows the index in the same record, so readers must read the index
				// first, as loadScore and the branch below do.
				dataOut.writeUTF(Resources.playerName);
				abyte0 = ByteOut.toByteArray();
				dataOut.close();
			} catch (IOException ioexception) {
				throw new RecordStoreException();
			}

			// update record
			if (store == null) {

				try {
					store = RecordStore.openRecordStore(Resources.languageStoreName, true);

					// create the record if none exists
					if (store.getNumRecords() == 0) {
						appendRecord();
					} else {
						byte[] buffer = store.getRecord(1);
						if (buffer != null) {
							try {
								ByteArrayInputStream bytein = new ByteArrayInputStream(buffer);
								DataInputStream input = new DataInputStream(bytein);
								scoreText = input.readUTF();
								MathsCanvas.selectedIndex = Integer.parseInt(scoreText);
								// The second UTF string, the saved name, is read and discarded.
								input.readUTF();
								input.close();
							} catch (IOException ioexception) { }
						}
					}
				} catch (RecordStoreException recordstoreexception) { }
				store.setRecord(1, abyte0, 0, abyte0.length);
				closeStore();
			} else {
				store.setRecord(1, abyte0, 0, abyte0.length);
			}
		} catch (RecordStoreException recordstoreexception) { }
		closeStore();
	}

}
