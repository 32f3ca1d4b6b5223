package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * A simple key-value store backed by a record store.<br/>
 * The record store name is passed into its constructor. <br/>
 * All values are kept as byte[]; use the helper functions of this class to
 * put ints and Strings into the database.
 */
public final class RecordDatabase {
	private String name 		= "MusicBox";
	private Hashtable table 	= new Hashtable();
	/**
	 * save() writes only while this is true, that is, only inside flush(). put and remove change
	 * the in-memory table until flush runs.
	 */
	private boolean flushing 	= false;

	/**
	 * Loads an existing store into the table. A missing store leaves the table empty and is not
	 * created until flush.
	 */
	public RecordDatabase(String folder)  {
		name = folder;
		if (storeExists())
			try {
				load();
			} catch (RecordStoreException e) {
				Log.log("[DataBase][read]" + e);
			}

	}


	public final Enumeration keys() {
		return table.keys();
	}

	/**
	 * Unlike put and remove, clear writes straight away through flush.
	 */
	public final void clear() {
		table.clear();
		flush();
	}

	private boolean storeExists() {
		String[] array = RecordStore.listRecordStores();
		if (array == null)
			return false;
		else {
			for (int i = 0; i < array.length; i++) {
				if (name.equals(array[i]))
					return true;
			}
			return false;
		}
	}
	
	/**
	 * This method deletes every record store, not just the one of this
	 * database, so use with care!
	 * 
	 * @return false if there are no record stores, otherwise true; failed
	 *         deletions are only logged.
	 */
	public static boolean deleteAll() {
		String[] all = RecordStore.listRecordStores();
		if (all == null)
			return false;
		else {
			for (int i = 0; i < all.length; i++) {
				try {
					RecordStore.deleteRecordStore(all[i]);
				} catch (Exception e) {
					Log.log("[DataBase][deleteRms]" + e + all[i]);
				}
			}
			return true;
		}
	}

	public final void put(String key, byte[] val) {
		Object oldVal = table.put(key, val);
		// equals on arrays compares identity, so a new array with the same contents still calls
		// save. That call does nothing outside flush.
		if ((oldVal == null) || (!oldVal.equals(val))) {
			save();
		}
	}

	/**
	 * Stored as 4 big-endian bytes. For example, 300 becomes 00 00 01 2C.
	 */
	public final void putInt(String key, int val){
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		byte[] theBytes;
		try{
			dos.writeInt(val);
		
		} catch (IOException ioe){
			Log.log("[DataBase][set (String,int)]" + ioe);
		}
		theBytes = baos.toByteArray();
		put(key, theBytes);
		
		IoUtil.close(dos);
		IoUtil.close(baos);
	}

	
	/**
	 * Stores a String with writeUTF.
	 * 
	 * @param key
	 *            The secondary index key
	 * @param val
	 *            The String that will be put into the Datastore
	 */
	public final void putString(String key, String val){
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		byte[] theBytes;
		try{
			dos.writeUTF(val);
			// Only a value that writeUTF could write is stored; on failure the old value stays.
			theBytes = baos.toByteArray();
			put(key, theBytes);
		} catch (IOException ioe){
			Log.log("[DataBase][set (String,int)]" + ioe);
		}
		
		IoUtil.close(dos);
		IoUtil.close(baos);
	}

	public final void remove(String key) {
		Object oldVal = table.remove(key);
		if (oldVal != null) {
			save();
		}
	}

	public final byte[] getBytes(String key) {
		return (byte[]) table.get(key);
	}

	/**
	 * This makes use of a ByteArrayInputStream, which will return read data from
	 * the byte[] in table with a specified key, and converts it to a DataInputStream,
	 * which is done so that we can read integers from the byte[] with the
	 * readInt method
	 * 
	 * @param key The secondardy index key for our values
	 * @return -1 if data for that particular key was not found, else it returns the
	 *         int for that particular key
	 */
	public final int getInt(String key) {
		// A missing key gives a null array, and the exception is caught, so -1 is returned. A
		// stored -1 looks the same as a missing key.
		int result = -1;
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		byte[] theBytes = (byte[]) table.get(key);
		try {
			bais = new ByteArrayInputStream(theBytes);
			dis = new DataInputStream(bais);
			result = dis.readInt();
		} catch (Exception ex) {
			Log.log("[DataBase]" + name + "[getAsInt]" + key + ex);
		} finally {
			IoUtil.close(dis);
			IoUtil.close(bais);
		}
		return result;
	}


	/**
	 * Returns the Stored String for a particular key, if the key does not exist
	 * then simply returns null
	 * 
	 * @param key
	 *            The secondary index for the Stored String
	 * @return The String if the key yielded something, else null if it did not
	 */
	public final String getString(String key){
		String result = null;
		byte[] theBytes = (byte[]) table.get(key);
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		try{
			// A missing key makes this throw, so getString returns null.
			bais = new ByteArrayInputStream(theBytes);
			dis = new DataInputStream(bais);
			result = dis.readUTF();
		} catch (Exception ex){
			Log.log("[DataBase]"+name + "[getAsInt]" + key + ex);
		}finally{
			IoUtil.close(dis);
			IoUtil.close(bais);
		}
		
		return result;
	}	

	/**
	 * Each record holds one key and value. If two records share a key, the later one read replaces
	 * the earlier.
	 */
	private void load() throws RecordStoreException {
		RecordStore rstore = RecordStore.openRecordStore(name, true);

		try {
			RecordEnumeration en = rstore.enumerateRecords(null, null, false);
			while (en.hasNextElement()) {
				byte[] rec = en.nextRecord();
				parseRecord(rec);
			}
		} finally {
			rstore.closeRecordStore();
		}
	}

	/**
	 * Deletes the whole store and rewrites every entry, so removed keys cannot survive. A failure
	 * partway leaves only the entries added so far.
	 */
	private synchronized void save() {
		if (!flushing)
			return;

		try {
			if (storeExists())
				RecordStore.deleteRecordStore(name);
		} catch (Exception e) {
			Log.log("[DataBase][write]" + e);
		}

		RecordStore rstore = null;
		try {
			rstore = RecordStore.openRecordStore(name, true);
			Enumeration e = table.keys();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				byte[] value = (byte[]) table.get(key);
				try {
					byte[] record = packRecord(key, value);
					rstore.addRecord(record, 0, record.length);
				} catch (IOException e2) {
					Log.log("[DataBase]writeError packing in " + name + " : " + key + " -> "
							+ value + e2);
				}
			}
		} catch (Exception ex) {
			Log.log("[DataBase]write" + ex);
		} finally {
			closeStore(rstore);
		}
	}

	/**
	 * The flag is set and cleared under the same lock as save. Because the lock is reentrant, the
	 * nested synchronized save can run.
	 */
	public final synchronized void flush() {
		flushing = true;
		save();
		flushing = false;
	}

	/* read byte[] and put to the table*/
	private void parseRecord(byte[] rData) {
		// A record that cannot be read is logged and skipped; it is left out of the table.
		ByteArrayInputStream bais = new ByteArrayInputStream(rData);
		DataInputStream dis = new DataInputStream(bais);
		try {
			String key = dis.readUTF();
			int len = dis.readInt();
			byte[] value = new byte[len];
			dis.readFully(value);
			table.put(key, value);
		} catch (IOException e) {
			Log.log("[DataBase][parseRecord]Bad record in " + name + "." + e);
		} finally {
			IoUtil.close(dis);
			IoUtil.close(bais);
		}
	}

	/* pack byte[] and put to rms*/
	private byte[] packRecord(String recName, byte[] data) throws IOException {
		// Record layout: the key in writeUTF form, an int length, then the value bytes. For
		// example, key "a" with value {1, 2} gives 00 01 61 00 00 00 02 01 02.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeUTF(recName);
		dos.writeInt(data.length);
		dos.write(data, 0, data.length);
		byte[] result = baos.toByteArray();
		IoUtil.close(dos);
		IoUtil.close(baos);
		return result;
	}

	/* close and release */
	private static boolean closeStore(RecordStore rs) {
		try {
			rs.closeRecordStore();
			return true;
		} catch (Exception e) {
			Log.log("[DataBase][closeRecordStore]" + rs);
		}
		return false;
	}

}
