/*
 * Stores download records for the download library by handing every operator call to one
 * BaseDownloadOperator. Row counts coming back from it are turned into booleans. The map form of
 * updateFile converts a column-name-to-value map into ContentValues before updating. It casts each
 * recognised column's value to the type that column is written with.
 */
package com.zaltatro.framework.download;

import android.content.ContentValues;
import android.content.Context;

import com.zaltatro.download.DefaultOperator;
import com.zaltatro.download.DownloadFile;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class DownloadInfoSaver extends DefaultOperator {
    
    private Context mContext;
    /**
     * Does the actual database reads and writes, and is created once per saver from the same
     * context.
     */
    private BaseDownloadOperator mDownloadOperator;
    
    public DownloadInfoSaver(Context context) {
        mContext = context;
        mDownloadOperator = new BaseDownloadOperator(mContext);
    }
    
    @Override
    public boolean deleteFile(long fileId) {
        // True when at least one row with this id was removed, and false when none matched.
        return mDownloadOperator.delete(fileId) > 0;
    }

    @Override
    public boolean deleteFile(String key) {
        // Deletes by the download key instead of the row id. Any positive count counts as success.
        return mDownloadOperator.delete(key) > 0;
    }
    
    @Override
    public int getCount(String selection, String[] selectionArgs) {
        return mDownloadOperator.getCount(selection, selectionArgs);
    }

    @Override
    public long insertFile(DownloadFile downloadFile) {
        // Passes back whatever value the operator's insert returns, unchanged.
        return mDownloadOperator.insert(downloadFile);
    }
    @Override
    public DownloadFile queryFile(long fileId) {
        return mDownloadOperator.query(fileId);
    }

    @Override
    public List<DownloadFile> queryFile(String selection, String[] selectionArgs) {
        // Same query as the three-argument overload, with a null sortOrder.
        return mDownloadOperator.query(selection, selectionArgs, null);
    }
    @Override
    public List<DownloadFile> queryFile(String selection, String[] selectionArgs, String sortOrder) {
        return mDownloadOperator.query(selection, selectionArgs, sortOrder);
    }

    @Override
    public boolean updateFile(DownloadFile downloadFile) {
        // Rows are matched by the file's own key, so a file with a changed key does not update its
        // old row.
        return mDownloadOperator.update(downloadFile, downloadFile.getKey()) > 0;
    }
    
    @Override
    public boolean updateFile(HashMap<String, Object> map, String whereStr, String[] whereArgs) {
        // A null or empty map returns false without touching the database.
        if (map != null && map.size() > 0) {
            ContentValues cv = new ContentValues();
            Set<String> keys = map.keySet();
            // Keys not named below are skipped, including ext11 to ext16, createAt and modifiedAt.
            // Each value is cast to a fixed type, so a fileSize given as Integer 5 instead of Long
            // 5L throws ClassCastException.
            for (String key : keys) {
                if ("key".equals(key)) {
                    cv.put("key", (String) map.get(key));
                } else if ("classid".equals(key)) {
                    cv.put("classid", (Integer) map.get(key));
                } else if ("fileName".equals(key)) {
                    cv.put("fileName", (String) map.get(key));
                } else if ("filePath".equals(key)) {
                    cv.put("filePath", (String) map.get(key));
                } else if ("fileSize".equals(key)) {
                    cv.put("fileSize", (Long) map.get(key));
                } else if ("resUrl".equals(key)) {
                    cv.put("resUrl", (String) map.get(key));
                } else if ("haveRead".equals(key)) {
                    // haveRead is cast to Long, not Integer, so callers must put a Long for it.
                    cv.put("haveRead", (Long) map.get(key));
                } else if ("mimeType".equals(key)) {
                    cv.put("mimeType", (String) map.get(key));
                } else if ("state".equals(key)) {
                    cv.put("state", (Integer) map.get(key));
                } else if ("isDelete".equals(key)) {
                    cv.put("isDelete", (Integer) map.get(key));
                } else if ("ext1".equals(key)) {
                    cv.put("ext1", (String) map.get(key));
                } else if ("ext2".equals(key)) {
                    cv.put("ext2", (String) map.get(key));
                } else if ("ext3".equals(key)) {
                    cv.put("ext3", (String) map.get(key));
                } else if ("ext4".equals(key)) {
                    cv.put("ext4", (String) map.get(key));
                } else if ("ext5".equals(key)) {
                    cv.put("ext5", (String) map.get(key));
                } else if ("ext6".equals(key)) {
                    cv.put("ext6", (String) map.get(key));
                } else if ("ext7".equals(key)) {
                    cv.put("ext7", (String) map.get(key));
                } else if ("ext8".equals(key)) {
                    cv.put("ext8", (String) map.get(key));
                } else if ("ext9".equals(key)) {
                    cv.put("ext9", (String) map.get(key));
                } else if ("ext10".equals(key)) {
                    cv.put("ext10", (String) map.get(key));
                }
            }
			// The update applies to every row the where clause selects. It succeeds when at least
			// one row changed.
			return mDownloadOperator.update(cv, whereStr, whereArgs) > 0;
		}
		return false;
	}
}
