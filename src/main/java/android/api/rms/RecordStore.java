/*
 * Keeps numbered byte records in a java.util.Properties file in the app's private storage, reached
 * through the Cocos2dx activity instance. openRecordStore makes a new instance, stores it in the
 * static recordStore, loads the file and caches the record count. Each record is saved as a length
 * key plus one key per byte, with each byte written as a signed decimal string. setRecord rewrites
 * the whole file after every change. Closing sets Prop to null, and after that the methods that
 * call checkOpen throw RecordStoreNotOpenException.
 */
package android.api.rms;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxActivity;

public class RecordStore {

	public static final int AUTHMODE_PRIVATE = 	0;
	public static final int AUTHMODE_ANY = 		1;
	
	/**
	 * Key that holds the record count. setRecord writes it and getNumRecords reads it.
	 */
	private static final String m_recordStoreNum = "saveNum";
	/**
	 * Prefix for each record's length key. For example, record 3 stores its byte count under
	 * "saveNumL3".
	 */
	private static final String m_recordStoreNumL = "saveNumL";
	
	private int dbDataEnd;
	/**
	 * The cached count, which is also the id of the newest record. getNumRecords refreshes it from
	 * Prop, and addRecord increments it.
	 */
	private int dbNumLiveRecords;
	private int dbVersion;
	
	private String m_recordStoreName;
	
	/**
	 * A null value here marks the store as closed, and checkOpen tests it.
	 */
	private Properties Prop = new Properties();
	
	/**
	 * The most recently opened store. deleteRecordStore clears its in-memory keys when the names
	 * match, so a later setRecord cannot write the deleted data back.
	 */
	static RecordStore recordStore;

	RecordStore() {
		
	}

	private void checkOpen() throws RecordStoreNotOpenException {
		if (Prop == null) throw new RecordStoreNotOpenException(m_recordStoreName);
	}

	/**
	 * Overwrites the named file with an empty property set instead of removing it. I/O errors are
	 * swallowed.
	 */
	public static void deleteRecordStore(String recordStoreName) throws RecordStoreException, RecordStoreNotFoundException {
		try {
			FileOutputStream fos;
			fos = Cocos2dxActivity.Instance.openFileOutput(recordStoreName, Context.MODE_PRIVATE);

			if (recordStore != null && recordStore.Prop != null && recordStoreName.equals(recordStore.m_recordStoreName))
				recordStore.Prop.clear();
			new Properties().store(fos, "");
			
		} catch(FileNotFoundException e1) {
		} catch(IOException e1) {}
	}

	/**
	 * Every call replaces the static recordStore. An I/O error other than a missing file is
	 * ignored, and the store opens with whatever was loaded.
	 */
	public static RecordStore openRecordStore(String name, boolean createIfNecessary) throws RecordStoreException, RecordStoreFullException, RecordStoreNotFoundException {
		recordStore = new RecordStore();
		recordStore.m_recordStoreName = name;
		
		try {
			FileInputStream fis;
			// A missing file is caught below, so the store opens with no properties if it may be created.
			fis = Cocos2dxActivity.Instance.openFileInput(recordStore.m_recordStoreName);

			recordStore.Prop.load(fis);
		} catch(FileNotFoundException e1) {
			if (!createIfNecessary) throw new RecordStoreNotFoundException(name);
		} catch(IOException e1) {}
		// Only the cached count matters here; the returned value is ignored.
		recordStore.getNumRecords();
		
		return recordStore;
	}


	public void addRecord(byte[] recData, int offset, int numBytes) {

		// Ids come from the live count, read from the file on open, so the first record of a new
		// store gets id 1.
		dbNumLiveRecords++;
		setRecord(dbNumLiveRecords, recData, offset, numBytes);
	}

	public void closeRecordStore() {
		Prop.clear();
		Prop = null;
	}

	public String getName() throws RecordStoreNotOpenException {
		checkOpen();
		return this.m_recordStoreName;
	}

	public int getNumRecords() throws RecordStoreNotOpenException {
		checkOpen();

		try{
			// A missing key makes get return null, so toString throws. That exception, or a
			// non-numeric value, is caught and the count becomes 0.
			dbNumLiveRecords = Integer.parseInt(Prop.get(m_recordStoreNum).toString());
		}catch(Exception e){
			dbNumLiveRecords = 0;
		}
		
		return dbNumLiveRecords;
	}

	public int getRecord(int recordId, byte[] buffer, int offset) {
		return 0;
	}

	/**
	 * Reloads the file into Prop and returns null if the record has no length key. Otherwise it
	 * parses each byte key in turn; for example, record 2 with length 3 reads keys "20", "21" and
	 * "22".
	 */
	public byte[] getRecord(int recordId) {
		byte[] buffer = null;
		try {
			FileInputStream fis;
			fis = Cocos2dxActivity.Instance.openFileInput(m_recordStoreName);
			Prop.load(fis);
			if (Prop.get(m_recordStoreNumL + recordId) == null) return null;
			int recordLen = Integer.parseInt(Prop.get(m_recordStoreNumL + recordId).toString());
			
			buffer = new byte[recordLen];
			for(int i = 0 ; i < buffer.length ; i++){
				buffer[i] = Byte.parseByte(Prop.get("" + recordId + i).toString());
			}
		} catch(FileNotFoundException e1) {
		} catch(IOException e1) {}
		
		return buffer;
	}

	public int getSize() throws RecordStoreNotOpenException {
		checkOpen();
		return this.dbDataEnd;
	}

	public int getVersion() throws RecordStoreNotOpenException {
		checkOpen();
		return this.dbVersion;
	}

	/**
	 * Byte i comes from newData[offset + i]. For example, offset 2 with numBytes 3 stores
	 * newData[2..4] under keys id0, id1 and id2.
	 */
	public void setRecord(int recordId, byte[] newData, int offset, int numBytes) {
		
		// The count written is dbNumLiveRecords, not recordId, so rewriting an older record leaves
		// the count unchanged.
		Prop.put(m_recordStoreNum, Integer.toString(dbNumLiveRecords));
		Prop.put(m_recordStoreNumL + recordId, Integer.toString(numBytes));
		for (int i = 0; i < numBytes; i++)
			Prop.put("" + recordId + i, Byte.toString(newData[offset + i]));
		
		try {
			FileOutputStream fos;
			fos = Cocos2dxActivity.Instance.openFileOutput(m_recordStoreName, Context.MODE_PRIVATE);
			
			Prop.store(fos, "");
		} catch(FileNotFoundException e1) {
		} catch(IOException e1) {}
	}

}
