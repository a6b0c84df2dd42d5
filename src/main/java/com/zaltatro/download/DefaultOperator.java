/*
 * IOperator that stores nothing. Inserts return -1, queries return null, updates and deletes
 * return false, and counts are 0. A DownloadManager built on it starts with an empty cache,
 * because its constructor skips a null list, and its new records get id -1.
 */
package com.zaltatro.download;

import java.util.HashMap;
import java.util.List;

/**
 * An operator that keeps nothing; subclasses override what they store.
 */
public class DefaultOperator implements IOperator {
	public boolean deleteFile(long id) {
		return false;
	}

	public boolean deleteFile(String key) {
		return false;
	}

	public int getCount(String selection, String[] selectionArgs) {
		return 0;
	}

	public long insertFile(DownloadFile file) {
		return -1;
	}

	public DownloadFile queryFile(long id) {
		return null;
	}

	public List<DownloadFile> queryFile(String selection, String[] selectionArgs) {
		return null;
	}

	public List<DownloadFile> queryFile(String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	public boolean updateFile(DownloadFile file) {
		return false;
	}

	public boolean updateFile(HashMap<String, Object> map, String where, String[] whereArgs) {
		return false;
	}
}
