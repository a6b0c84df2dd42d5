/*
 * Serves the download engine's DefaultOperator persistence calls by forwarding each one to the
 * shared DownloadTable. Delete and update results come back as affected-row counts and are turned
 * into booleans that are true only when at least one row changed. The map-based update filters and
 * casts entries into ContentValues before delegating. Inserts and queries pass the table's results
 * through unchanged.
 */
package com.zaltatro.game.sdk.download;

import android.content.ContentValues;
import android.content.Context;

import com.zaltatro.download.DefaultOperator;
import com.zaltatro.download.DownloadFile;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DownloadFileOperator extends DefaultOperator {

	private Context context;

	private DownloadTable dao;

	public DownloadFileOperator(Context context) {
		this.context = context;
		// DownloadTable.getInstance builds its singleton from GameSdk.getAppContext, not from this
		// constructor's context, so the application context must be set before the first operator
		// is made.
		dao = DownloadTable.getInstance();
	}

	@Override
	public boolean deleteFile(long id) {
		long res;
		res = dao.deleteById(id);
		return res > 0;
	}

	@Override
	public boolean deleteFile(String key) {
		long res;
		res = dao.deleteByKey(key);
		return res > 0;
	}

	@Override
	public int getCount(String selection, String[] selectionArgs) {
		return dao.getCount(selection, selectionArgs);
	}

	@Override
	public long insertFile(DownloadFile file) {
		return dao.insertFile(file);
	}

	@Override
	public DownloadFile queryFile(long id) {
		return dao.findById(id);
	}

	@Override
	public List<DownloadFile> queryFile(String selection, String[] selectionArgs) {
		return dao.query(selection,selectionArgs,null);
	}

	@Override
	public List<DownloadFile> queryFile(String selection,String[] selectionArgs,String sortOrder) {
		return dao.query(selection,selectionArgs,sortOrder);
	}

	/**
	 * Matches rows by the file's own key, so every row sharing that key is overwritten with this
	 * file's fields. The file's id plays no part in the match.
	 */
	@Override
	public boolean updateFile(DownloadFile file) {
		String key = file.getKey();
		long res;
		res = dao.updateFileByKey(file,key);
		return res > 0;
	}

	@Override
	public boolean updateFile(HashMap<String, Object> map, String where,
			String[] selectionArgs) {

		// A null or empty map returns false without touching the database. Only the listed column
		// names are copied, and each value is cast to that column's Java type: fileSize and
		// haveRead must be Long, and classid, state and isDelete must be Integer, so an Integer
		// fileSize throws ClassCastException. Names such as _id, createAt or unknown keys are
		// dropped. A map holding only those leaves contentValues empty, which
		// SQLiteDatabase.update rejects with IllegalArgumentException.
		if (map != null && map.size() > 0) {
			ContentValues contentValues = new ContentValues();
			Iterator<String> iterator = map.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();

				if ("key".equals(key))
					contentValues.put("key",
							(String) map.get(key));
				else if ("classid".equals(key))
					contentValues.put("classid",
							(Integer)map.get(key));
				else if ("fileName".equals(key))
					contentValues.put("fileName",
							(String) map.get(key));
				else if ("filePath".equals(key))
					contentValues.put("filePath",
							(String) map.get(key));
				else if ("fileSize".equals(key))
					contentValues.put("fileSize",
							(Long) map.get(key));
				else if ("resUrl".equals(key))
					contentValues.put("resUrl", (String) map.get(key));
				else if ("haveRead".equals(key))
					contentValues.put("haveRead",
							(Long) map.get(key));
				else if ("mimeType".equals(key))
					contentValues
							.put("mimeType", (String) map.get(key));
				else if ("state".equals(key))
					contentValues.put("state",
							(Integer) map.get(key));
				else if ("isDelete".equals(key))
					contentValues.put("isDelete",
							(Integer) map.get(key));
				else if ("ext1".equals(key))
					contentValues.put("ext1", (String) map.get(key));
				else if ("ext2".equals(key))
					contentValues.put("ext2", (String) map.get(key));
				else if ("ext3".equals(key))
					contentValues.put("ext3", (String) map.get(key));
				else if ("ext4".equals(key))
					contentValues.put("ext4", (String) map.get(key));
				else if ("ext5".equals(key))
					contentValues.put("ext5", (String) map.get(key));
				else if ("ext6".equals(key))
					contentValues.put("ext6", (String) map.get(key));
				else if ("ext7".equals(key))
					contentValues.put("ext7", (String) map.get(key));
				else if ("ext8".equals(key))
					contentValues.put("ext8", (String) map.get(key));
				else if ("ext9".equals(key))
					contentValues.put("ext9", (String) map.get(key));
				else if ("ext10".equals(key))
					contentValues
							.put("ext10", (String) map.get(key));
				else if ("ext11".equals(key))
					contentValues
							.put("ext11", (String) map.get(key));
				else if ("ext12".equals(key))
					contentValues
							.put("ext12", (String) map.get(key));
				else if ("ext13".equals(key))
					contentValues
							.put("ext13", (String) map.get(key));
				else if ("ext14".equals(key))
					contentValues
							.put("ext14", (String) map.get(key));
				else if ("ext15".equals(key))
					contentValues
							.put("ext15", (String) map.get(key));
				else if ("ext16".equals(key))
					contentValues.put("ext16", (String) map.get(key));
			}
			// Row count from DownloadTable.update, which also notifies the observer with 17 even
			// when zero rows match.
			long res;
			res = dao.update(contentValues, where, selectionArgs);

			return res > 0;
		}
		return false;
	}

}
