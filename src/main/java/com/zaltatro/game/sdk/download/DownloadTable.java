/*
 * Maps DownloadFile objects to and from rows of the Download table created by DownloadDbHelper,
 * fetching a database from that helper's singleton on every call. Lookups by _id or by key all
 * funnel through query and cursorToFileList, and single-row lookups keep the first element of that
 * list. insertFile, update and delete each notify the observer afterwards, when one is present,
 * passing 16, 17 and 18 respectively, with the file for inserts and null otherwise. Methods that
 * take a key match every row with that key.
 */
package com.zaltatro.game.sdk.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.download.DownloadFile;
import com.zaltatro.framework.db.BaseDbTableOperator;
import com.zaltatro.framework.db.IContentObserver;
import com.zaltatro.game.sdk.core.GameSdk;

import java.util.ArrayList;
import java.util.List;

public class DownloadTable extends BaseDbTableOperator {

	private static DownloadTable instance;
	
	private IContentObserver<DownloadFile> observer;

	private DownloadTable(Context context) {
		super(context);
	}
	
	/**
	 * Builds the singleton from GameSdk.getAppContext on first use, so the application context
	 * must already be set. It is synchronized so only one instance is made.
	 */
	public static synchronized DownloadTable getInstance() {
		if (instance == null) {
			instance = new DownloadTable(GameSdk.getAppContext());
		}
		return instance;
	}
	
	public long deleteById(long id) {
		String selection = "_id = ? ";
		String[] selectionArgs = { String.valueOf(id) };
		return delete(selection, selectionArgs);
	}

	 /**
	  * Stores the long as decimal text in the TEXT column ext8, so 1500 becomes "1500", and
	  * notifies through update with 17.
	  */
	 public long setExt8ById(long id,long value)
	 {	 
		 String selection = "_id = ? ";
		 String[] selectionArgs = { String.valueOf(id) };
		
		 ContentValues contentValues = new ContentValues();
		 contentValues.put("ext8", String.valueOf(value));
		
		 return update(contentValues, selection, selectionArgs);
	 }
	 
	/**
	 * _id, createAt and modifiedAt are not put, so SQLite assigns the id and the two times stay
	 * null. Returns the new row id, or -1 when SQLiteDatabase.insert fails; the observer is told
	 * with 16 in either case.
	 */
	public long insertFile(DownloadFile file) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("resUrl", file.getResUrl());
		values.put("filePath", file.getFilePath());
		values.put("fileName", file.getFileName());
		values.put("fileSize", file.getFileSize());
		values.put("mimeType", file.getMimeType());
		values.put("haveRead", file.getHaveRead());
		values.put("state", file.getState());
		values.put("key", file.getKey());
		values.put("classid", file.getClassId());
		values.put("isDelete", file.isDelete());

		values.put("ext1", file.getExt1());
		values.put("ext2", file.getExt2());
		values.put("ext3", file.getExt3());
		values.put("ext4", file.getExt4());
		values.put("ext5", file.getExt5());
		values.put("ext6", file.getExt6());
		values.put("ext7", file.getExt7());
		values.put("ext8", file.getExt8());
		values.put("ext9", file.getExt9());
		values.put("ext10", file.getExt10());
		values.put("ext11", file.getExt11());
		values.put("ext12", file.getExt12());
		values.put("ext13", file.getExt13());
		values.put("ext14", file.getExt14());
		values.put("ext15", file.getExt15());
		values.put("ext16", file.getExt16());

		long res = db.insert("Download", null, values);
		if (observer != null) {
			observer.onChange(file, 16);
		}
		return res;
	}

	/**
	 * The key column itself is only used for matching, not rewritten. Returns the number of rows
	 * changed, which is 0 when no row has the key.
	 */
	public long updateFileByKey(DownloadFile file, String key) {
		String selection = "key = ? ";
		String[] selectionArgs = { key };
		ContentValues contentValues = new ContentValues();
		contentValues.put("resUrl", file.getResUrl());
		contentValues.put("filePath", file.getFilePath());
		contentValues.put("fileName", file.getFileName());
		contentValues.put("fileSize", file.getFileSize());
		contentValues.put("mimeType", file.getMimeType());
		contentValues.put("haveRead", file.getHaveRead());
		contentValues.put("state", file.getState());
		contentValues.put("classid", file.getClassId());
		contentValues.put("isDelete", file.isDelete());

		contentValues.put("ext1", file.getExt1());
		contentValues.put("ext2", file.getExt2());
		contentValues.put("ext3", file.getExt3());
		contentValues.put("ext4", file.getExt4());
		contentValues.put("ext5", file.getExt5());
		contentValues.put("ext6", file.getExt6());
		contentValues.put("ext7", file.getExt7());
		contentValues.put("ext8", file.getExt8());
		contentValues.put("ext9", file.getExt9());
		contentValues.put("ext10", file.getExt10());
		contentValues.put("ext11", file.getExt11());
		contentValues.put("ext12", file.getExt12());
		contentValues.put("ext13", file.getExt13());
		contentValues.put("ext14", file.getExt14());
		contentValues.put("ext15", file.getExt15());
		contentValues.put("ext16", file.getExt16());
		return update(contentValues, selection, selectionArgs);
	}

	public long deleteByKey(String key) {
		String selection = "key = ? ";
		String[] selectionArgs = { key };
		return delete(selection, selectionArgs);
	}

	 /**
	  * The int goes into the TEXT column ext9, where SQLite's text affinity stores it as text, so
	  * 3 is read back by cursorToFileList as "3".
	  */
	 public long setExt9ByKey(String key,int value)
	 {	 
		 String selection = "key = ? ";
		 String[] selectionArgs = { key };
		
		 ContentValues contentValues = new ContentValues();
		 contentValues.put("ext9", value);
		
		 return update(contentValues, selection, selectionArgs);
	 }
	 
	/**
	 * Loads every matching row before taking the first. No sort order is given, so with several
	 * matches which row comes first is not fixed. Returns null when nothing matches.
	 */
	public DownloadFile queryFirstFile(String selection, String[] selectionArgs) {
		List<DownloadFile> files = query(selection, selectionArgs, null);
		if (files != null && files.size() > 0) {
			return files.get(0);
		}
		return null;
	}

	public DownloadFile findById(long id) {
		String selection = "_id = ? ";
		String[] selectionArgs = { String.valueOf(id) };
		return queryFirstFile(selection, selectionArgs);
	}
	
	public DownloadFile findByKey(String key) {
		String selection = "key = ? ";
		String[] selectionArgs = { key };
		return queryFirstFile(selection, selectionArgs);
	}
	
	@Override
	public long delete(String selection, String[] selectionArgs) {
		// The observer is told with null and 18 even when no row was removed. The return value is
		// the deleted-row count.
		long res = getWritableDatabase().delete("Download", selection,
				selectionArgs);
		if (observer != null) {
			observer.onChange(null, 18);
		}
		return res;
	}

	@Override
	public int getCount(String selection, String[] selectionArgs) {
		// Selects a single count(*) column, so the cursor has one row and the _id ordering has no
		// effect on the result. Returns 0 if the cursor is null or empty.
		String[] columns = { " count(*) " };
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("Download", columns, selection,
				selectionArgs, null, null, "_id");
		int count = 0;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		}
		return count;
	}
	
	@Override
	protected SQLiteDatabase getReadableDatabase() {
		// Goes through DownloadDbHelper.getInstance every time; the helper keeps whichever context
		// reached it first.
		return DownloadDbHelper.getInstance(getContext())
				.getReadableDatabase();
	}

	@Override
	protected SQLiteDatabase getWritableDatabase() {
		return DownloadDbHelper.getInstance(getContext())
				.getWritableDatabase();
	}

	@Override
	public long insert(Object object) {
		return insertFile((DownloadFile) object);
	}

	@Override
	public Object query(String selection, String[] selectionArgs) {
		return queryFirstFile(selection, selectionArgs);
	}

	@Override
	public List<DownloadFile> query(String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor cursor = getReadableDatabase().query("Download", null,
				selection, selectionArgs, null, null, sortOrder);
		return cursorToFileList(cursor);
	}

	@Override
	public List<DownloadFile> query(String selection, String[] selectionArgs,
			String sortOrder, int size) {
		// size becomes the LIMIT clause with no offset, so 10 returns at most the first 10 rows in
		// sortOrder.
		Cursor cursor = getReadableDatabase().query("Download", null,
				selection, selectionArgs, null, null, sortOrder,
				String.valueOf(size));
		return cursorToFileList(cursor);
	}

	@Override
	public long update(ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = getWritableDatabase();
		long res = db.update("Download", values, selection,
				selectionArgs);
		// Notified with null and 17 whether or not any row matched.
		if (observer != null) {
			observer.onChange(null, 17);
		}
		return res;
	}
	
	/**
	 * Reads every column via getColumnIndexOrThrow, so a cursor lacking any of them throws
	 * IllegalArgumentException; the query methods here pass null columns, which selects all. The
	 * cursor is closed before returning. A null cursor gives null, while a cursor with no rows
	 * gives an empty list.
	 */
	public static List<DownloadFile> cursorToFileList(Cursor cursor) {
		if (cursor != null) {
			List<DownloadFile> files = new ArrayList<DownloadFile>(cursor.getCount());
			// On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop
			// body never runs.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				DownloadFile file = new DownloadFile();
				file.setId(cursor.getLong(cursor
						.getColumnIndexOrThrow("_id")));
				file.setResUrl(cursor.getString(cursor
						.getColumnIndexOrThrow("resUrl")));
				file.setFilePath(cursor.getString(cursor
						.getColumnIndexOrThrow("filePath")));
				file.setFileName(cursor.getString(cursor
						.getColumnIndexOrThrow("fileName")));
				file.setFileSize(cursor.getLong(cursor
						.getColumnIndexOrThrow("fileSize")));
				file.setHaveRead(cursor
						.getLong(cursor
								.getColumnIndexOrThrow("haveRead")));
				file.setMimeType(cursor.getString(cursor
						.getColumnIndexOrThrow("mimeType")));
				file.setState(cursor.getInt(cursor
						.getColumnIndexOrThrow("state")));
				file.setKey(cursor.getString(cursor
						.getColumnIndexOrThrow("key")));
				file.setClassId(cursor.getInt(cursor
						.getColumnIndexOrThrow("classid")));
				file.setDelete((cursor.getInt(cursor
						.getColumnIndexOrThrow("isDelete"))));
				file.setExt1(cursor.getString(cursor
						.getColumnIndexOrThrow("ext1")));
				file.setExt2(cursor.getString(cursor
						.getColumnIndexOrThrow("ext2")));
				file.setExt3(cursor.getString(cursor
						.getColumnIndexOrThrow("ext3")));
				file.setExt4(cursor.getString(cursor
						.getColumnIndexOrThrow("ext4")));
				file.setExt5(cursor.getString(cursor
						.getColumnIndexOrThrow("ext5")));
				file.setExt6(cursor.getString(cursor
						.getColumnIndexOrThrow("ext6")));
				file.setExt7(cursor.getString(cursor
						.getColumnIndexOrThrow("ext7")));
				file.setExt8(cursor.getString(cursor
						.getColumnIndexOrThrow("ext8")));
				file.setExt9(cursor.getString(cursor
						.getColumnIndexOrThrow("ext9")));
				file.setExt10(cursor.getString(cursor
						.getColumnIndexOrThrow("ext10")));
				file.setExt11(cursor.getString(cursor
						.getColumnIndexOrThrow("ext11")));
				file.setExt12(cursor.getString(cursor
						.getColumnIndexOrThrow("ext12")));
				file.setExt13(cursor.getString(cursor
						.getColumnIndexOrThrow("ext13")));
				file.setExt14(cursor.getString(cursor
						.getColumnIndexOrThrow("ext14")));
				file.setExt15(cursor.getString(cursor
						.getColumnIndexOrThrow("ext15")));
				file.setExt16(cursor.getString(cursor
						.getColumnIndexOrThrow("ext16")));
				files.add(file);
				cursor.moveToNext();
			}
			cursor.close();
			return files;
		}
		return null;
	}
	
}
