/*
 * Reads and writes the licence profile record in MIDP RMS, opening the store for each call and
 * closing it through closeStore. On first run, loadProfile writes a default demo record before
 * returning.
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
 * Persists the profile name, device code, platform, expiry value and expiry check as five UTF
 * strings in record 1 of Resources.profileStoreName.
 */
public final class ProfileStorage {

	/**
	 * Last profile name written or read; loadProfile returns it, so it keeps its earlier value
	 * when a read fails.
	 */
	private static String currentProfile;
	
	private static RecordStore recordStore = null;

	/**
	 * Close errors are ignored and the field is cleared, so the next call opens the store afresh.
	 */
	private static void closeStore() {
		if (recordStore != null) {
			try {
				recordStore.closeRecordStore();
			} catch (RecordStoreException rse) {
			}

			recordStore = null;
		}
	}
	
	/**
	 * Overwrites record 1, so it needs the record that loadProfile adds on first run.
	 * currentProfile is updated even when the write fails.
	 */
	static void saveProfile(String profileName)
	{
		
		try
		{
			recordStore = RecordStore.openRecordStore(Resources.profileStoreName, true);	
			try {
			    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			    DataOutputStream oos = new DataOutputStream(outStream);
			    // The field order here must match the readUTF order in loadProfile.
			    oos.writeUTF(profileName);
			    oos.writeUTF(Resources.serialCode);
			    oos.writeUTF(Resources.platformName);
		    	oos.writeUTF(Resources.expiryValue);
		    	oos.writeUTF(Resources.expiryCheck);
		    	
			    byte[] _ShowAnswer = outStream.toByteArray();
			    oos.close();
			    
			    recordStore.setRecord(1, _ShowAnswer, 0, _ShowAnswer.length);
			} catch (IOException e){
		       // Turns stream errors into RecordStoreException so the single outer catch handles
		       // both.
		       throw (new RecordStoreException());
			}
			
			//release the recordstore.
			closeStore();
		}
		catch (RecordStoreException e1)
		{
		}

		currentProfile = profileName;
	}

	public static String loadProfile()

	{
		try
		{
			// loading settings
			int nNumRecords = 0;
			recordStore = RecordStore.openRecordStore(Resources.profileStoreName, true);
			nNumRecords = recordStore.getNumRecords();
			// An empty store means first run: a code is generated, and the demo profile with the
			// current Resources values becomes the store's first record, which RMS numbers 1.
			if ( nNumRecords == 0 )
			{
				// no data in recordstore so present some defaults
				MathsCanvas.generateCode();
				currentProfile = Resources.demoProfile;
				
				try
				{
					ByteArrayOutputStream outStream = new ByteArrayOutputStream();
	
					// create a data output stream attached to the output stream
					DataOutputStream oos = new DataOutputStream(outStream);

					// write the profile fields into the stream
					oos.writeUTF(Resources.demoProfile);
					oos.writeUTF(Resources.serialCode);
					oos.writeUTF(Resources.platformName);
			    	oos.writeUTF(Resources.expiryValue);
			    	oos.writeUTF(Resources.expiryCheck);
			    	
					byte[] _ShowAnswer = outStream.toByteArray();
					oos.close();
					recordStore.addRecord(_ShowAnswer, 0, _ShowAnswer.length);
				}
				catch (IOException ioe)
				{
					closeStore();
				}
				catch (RecordStoreException rse)
				{
					closeStore();
				}
			}
			else
			{
				byte[] data;
			 
				// Reads back the five fields in write order into currentProfile and the Resources
				// fields; a read error leaves the remaining fields unchanged.
				data = recordStore.getRecord(1);

				if (data != null)
				{
					try
					{
						ByteArrayInputStream bais = new ByteArrayInputStream(data);

						DataInputStream ois = new DataInputStream(bais);

						currentProfile = ois.readUTF();
						Resources.serialCode = ois.readUTF();
						Resources.platformName = ois.readUTF();
						Resources.expiryValue = ois.readUTF();
						Resources.expiryCheck = ois.readUTF();
						
						ois.close();
					}
					catch (IOException ioe)
					{
					}
				}
			}
		}
		catch (RecordStoreException e)
		{
		}
		closeStore();

		return currentProfile;
	}
	

}
