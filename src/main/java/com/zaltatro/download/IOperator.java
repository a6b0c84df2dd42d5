/*
 * Storage behind DownloadManager's records. The constructor loads all records with queryFile(null,
 * null), enqueue inserts or updates, progress saves update by key, cancelDownload deletes by key,
 * and getDownloadFile queries "key = ?" on a cache miss.
 */
package com.zaltatro.download;

import java.util.HashMap;
import java.util.List;

/**
 * Where DownloadManager keeps its DownloadFile records.
 */
public interface IOperator {
	boolean deleteFile(long id);

	boolean deleteFile(String key);

	int getCount(String selection, String[] selectionArgs);

	/**
	 * The returned value becomes the record's id.
	 */
	long insertFile(DownloadFile file);

	DownloadFile queryFile(long id);

	List<DownloadFile> queryFile(String selection, String[] selectionArgs);

	List<DownloadFile> queryFile(String selection, String[] selectionArgs, String sortOrder);

	/** Matched by the file's key. */
	boolean updateFile(DownloadFile file);

	boolean updateFile(HashMap<String, Object> map, String where, String[] whereArgs);
}
