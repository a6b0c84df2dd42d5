/*
 * Reads and writes rows of the "Download" table as DownloadFile objects, getting each database
 * handle from DownloadDbHelper through the context kept by the base class. Every write path ends
 * in one of three methods, insert, update(ContentValues, ...) or delete(String, String[]), which
 * run the SQL and then notify the single registered observer; the id and key helpers only build a
 * selection and its arguments before calling them. Every multi-row read ends in
 * getDownloadFileFromCursor, which maps each column back onto a DownloadFile and closes the
 * cursor. The classId helpers treat state 5 as finished and isDelete 1 as a soft delete that hides
 * a row from their listings and counts without removing it.
 */
package com.zaltatro.framework.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.download.DownloadFile;
import com.zaltatro.framework.db.BaseDbTableOperator;
import com.zaltatro.framework.db.IContentObserver;

import java.util.ArrayList;
import java.util.List;

public class BaseDownloadOperator extends BaseDbTableOperator<DownloadFile>{

    public BaseDownloadOperator(Context context) {
        super(context);
    }
    /**
     * Only one observer is kept: registerObserver replaces any earlier one, and passing null stops
     * notifications; each write reports through onChange with code 16, 17 or 18.
     */
    private IContentObserver<DownloadFile> mContentObserver;


    /**
     * A handle is requested from DownloadDbHelper on every call, using the context given to the
     * constructor; the write variant below works the same way.
     */
    protected SQLiteDatabase getReadableDatabase() {
        return DownloadDbHelper.getInstance(getContext()).getReadableDatabase();
    }

    protected SQLiteDatabase getWritableDatabase() {
        return DownloadDbHelper.getInstance(getContext()).getWritableDatabase();
    }

    @Override
    public void registerObserver(IContentObserver<DownloadFile> contentObserver)
    {
        mContentObserver = contentObserver;
    }

    @Override
    public long update(ContentValues contentValues, String selection,
                       String[] selectionArgs) {
        // Returns the number of rows SQLite changed; the observer is told even when that is 0, and
        // gets no entity because a selection can match many rows.
        long u =  getWritableDatabase().update("Download",
                contentValues, selection,
                selectionArgs);
        if(mContentObserver != null)
        {
            // 17: 更新
            mContentObserver.onChange(null, 17);
        }
        return u;
    }


    @Override
    public long insert(DownloadFile downloadResx) {

        // Every column except _id is filled, so SQLite assigns the row id; the ext1 to ext16
        // values are written whether or not they are null.
        ContentValues cv = new ContentValues();
        cv.put("resUrl", downloadResx.getResUrl());
        cv.put("filePath", downloadResx.getFilePath());
        cv.put("fileName", downloadResx.getFileName());
        cv.put("fileSize", downloadResx.getFileSize());
        cv.put("mimeType", downloadResx.getMimeType());
        cv.put("haveRead", downloadResx.getHaveRead());
        cv.put("state", downloadResx.getState());
        cv.put("key", downloadResx.getKey());
        cv.put("classid", downloadResx.getClassId());
        cv.put("isDelete",downloadResx.isDelete());


            cv.put("ext1", downloadResx.getExt1());
            cv.put("ext2", downloadResx.getExt2());
            cv.put("ext3", downloadResx.getExt3());
            cv.put("ext4", downloadResx.getExt4());
            cv.put("ext5", downloadResx.getExt5());
            cv.put("ext6", downloadResx.getExt6());
            cv.put("ext7", downloadResx.getExt7());
            cv.put("ext8", downloadResx.getExt8());
            cv.put("ext9", downloadResx.getExt9());
            cv.put("ext10", downloadResx.getExt10());
            cv.put("ext11", downloadResx.getExt11());
            cv.put("ext12", downloadResx.getExt12());
            cv.put("ext13", downloadResx.getExt13());
            cv.put("ext14", downloadResx.getExt14());
            cv.put("ext15", downloadResx.getExt15());
            cv.put("ext16", downloadResx.getExt16());



        // SQLiteDatabase.insert returns the new row id, or -1 when the row is rejected; the
        // observer is notified in both cases and, unlike update and delete, receives the inserted
        // entity.
        long i= getWritableDatabase().insert("Download", null, cv);
        if(mContentObserver != null)
        {
            // 16: 插入
            mContentObserver.onChange(downloadResx, 16);
        }

        return i;
    }

    /**
     * Overwrites the row whose _id matches, e.g. id 42 becomes the argument "42" for "_id = ? ".
     * The key column is not written, so the stored key is kept; going through
     * update(ContentValues, ...) means the observer sees code 17.
     */
    public long update(DownloadFile downloadResx, long id) {
        String[] selectionArgs = { id + "" };

        ContentValues cv = new ContentValues();
        cv.put("resUrl", downloadResx.getResUrl());
        cv.put("filePath", downloadResx.getFilePath());
        cv.put("fileName", downloadResx.getFileName());
        cv.put("fileSize", downloadResx.getFileSize());
        cv.put("mimeType", downloadResx.getMimeType());
        cv.put("haveRead", downloadResx.getHaveRead());
        cv.put("state", downloadResx.getState());
        cv.put("classid", downloadResx.getClassId());
        cv.put("isDelete",downloadResx.isDelete());


        cv.put("ext1", downloadResx.getExt1());
        cv.put("ext2", downloadResx.getExt2());
        cv.put("ext3", downloadResx.getExt3());
        cv.put("ext4", downloadResx.getExt4());
        cv.put("ext5", downloadResx.getExt5());
        cv.put("ext6", downloadResx.getExt6());
        cv.put("ext7", downloadResx.getExt7());
        cv.put("ext8", downloadResx.getExt8());
        cv.put("ext9", downloadResx.getExt9());
        cv.put("ext10", downloadResx.getExt10());
        cv.put("ext11", downloadResx.getExt11());
        cv.put("ext12", downloadResx.getExt12());
        cv.put("ext13", downloadResx.getExt13());
        cv.put("ext14", downloadResx.getExt14());
        cv.put("ext15", downloadResx.getExt15());
        cv.put("ext16", downloadResx.getExt16());

        return update(cv, "_id = ? ", selectionArgs);
    }

    /**
     * Same column set as the id variant but matched on the key column, which is therefore not
     * rewritten; returns the number of matched rows.
     */
    public long update(DownloadFile downloadResx, String key) {
        String[] selectionArgs = { key };

        ContentValues cv = new ContentValues();
        cv.put("resUrl", downloadResx.getResUrl());
        cv.put("filePath", downloadResx.getFilePath());
        cv.put("fileName", downloadResx.getFileName());
        cv.put("fileSize", downloadResx.getFileSize());
        cv.put("mimeType", downloadResx.getMimeType());
        cv.put("haveRead", downloadResx.getHaveRead());
        cv.put("state", downloadResx.getState());
        cv.put("classid", downloadResx.getClassId());
        cv.put("isDelete",downloadResx.isDelete());


        cv.put("ext1", downloadResx.getExt1());
        cv.put("ext2", downloadResx.getExt2());
        cv.put("ext3", downloadResx.getExt3());
        cv.put("ext4", downloadResx.getExt4());
        cv.put("ext5", downloadResx.getExt5());
        cv.put("ext6", downloadResx.getExt6());
        cv.put("ext7", downloadResx.getExt7());
        cv.put("ext8", downloadResx.getExt8());
        cv.put("ext9", downloadResx.getExt9());
        cv.put("ext10", downloadResx.getExt10());
        cv.put("ext11", downloadResx.getExt11());
        cv.put("ext12", downloadResx.getExt12());
        cv.put("ext13", downloadResx.getExt13());
        cv.put("ext14", downloadResx.getExt14());
        cv.put("ext15", downloadResx.getExt15());
        cv.put("ext16", downloadResx.getExt16());

        return update(cv, "key = ? ", selectionArgs);
    }

    /**
     * Removes the row by _id through delete(String, String[]), so the observer is notified with
     * code 18.
     */
    public long delete(long id)
    {
        String[] selectionArgs = { id + "" };


        return delete("_id = ? ", selectionArgs);
    }

    /**
     * Removes every row whose key column equals the given key and returns how many were removed.
     */
    public long delete(String key)
    {
        String[] selectionArgs = { key };


        return delete("key = ? ", selectionArgs);
    }

    @Override
    public long delete(String selection, String[] selectionArgs) {
        // Returns the count of deleted rows; a null selection deletes every row in the table, and
        // the observer fires whatever the count.
        long d = getWritableDatabase().delete("Download", selection,
                selectionArgs);
        if(mContentObserver != null)
        {
            // 18: 删除
            mContentObserver.onChange(null, 18);
        }
        return d;
    }

    @Override
    public DownloadFile query(String selection, String[] selectionArgs) {
        // Reuses the unsorted multi-row query and keeps only the first element, so with several
        // matches the row returned follows SQLite's unspecified order; null is returned when
        // nothing matches or the cursor is null.
        List<DownloadFile> list = query(selection, selectionArgs, null);

        if(list != null && list.size() > 0)
        {
            return list.get(0);
        }
        else
        {
            return null;
        }
    }

    /**
     * Looks up by primary key, e.g. id 7 becomes selection "_id = ? " with argument "7".
     */
    public DownloadFile query(long id)
    {
        String[] selectionArgs = { id + "" };

        return query("_id = ? ", selectionArgs);
    }

    /**
     * Looks up by the key column, including soft-deleted rows, since isDelete is not tested; null
     * if no row has the key.
     */
    public DownloadFile query(String key)
    {
        String[] selectionArgs = { key };

        return query("key = ? ", selectionArgs);
    }

    @Override
    public List<DownloadFile> query(String selection, String[] selectionArgs,
                                    String sortOrder) {
        SQLiteDatabase db = getReadableDatabase();
        // Null columns selects every column, which getDownloadFileFromCursor needs because it
        // throws if any mapped column is absent.
        Cursor c = db.query("Download", null, selection,
                selectionArgs, null, null, sortOrder);
        return getDownloadFileFromCursor(c);
    }

    @Override
    public int getCount(String selection, String[] selectionArgs) {

        SQLiteDatabase db = null;
        int count = 0;

        // The single count(*) column yields one row, read as column 0; count stays 0 if the cursor
        // is null or has no row.
        String[] columns = { " count(*) " };
        Cursor c = null;

        db = getReadableDatabase();
        c = db.query("Download", columns, selection,
                selectionArgs, null, null, "_id");
        if (c != null)
        {
            if (c.moveToFirst())
            {
                count = c.getInt(0);
            }
            c.close();
        }

        return count;
    }

    @Override
    public List<DownloadFile> query(String selection, String[] selectionArgs,
                                    String sortOrder, int limit) {
        SQLiteDatabase db = getReadableDatabase();
        // The limit is turned into text for the LIMIT clause, e.g. 10 becomes "10", so at most
        // that many rows are mapped.
        Cursor c = db.query("Download", null, selection,
                selectionArgs, null, null, sortOrder, limit+"");
        return getDownloadFileFromCursor(c);
    }

    /**
     * Static so any cursor over the Download columns can be mapped. Returns null for a null cursor
     * and an empty list when the cursor has no rows, since moveToFirst then leaves it after the
     * last row and the loop never runs.
     */
    public static List<DownloadFile> getDownloadFileFromCursor(Cursor cursor) {
        List<DownloadFile> dataList = null;
        if (cursor != null) {
            dataList = new ArrayList<DownloadFile>(cursor.getCount());

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                DownloadFile f = new DownloadFile();
                // Column indexes are looked up by name for each row; getColumnIndexOrThrow throws
                // IllegalArgumentException if the result set lacks any of these columns.
                f.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                f.setResUrl(cursor.getString(cursor.getColumnIndexOrThrow("resUrl")));
                f.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("filePath")));
                f.setFileName(cursor.getString(cursor.getColumnIndexOrThrow("fileName")));
                f.setFileSize(cursor.getLong(cursor.getColumnIndexOrThrow("fileSize")));
                f.setHaveRead(cursor.getLong(cursor.getColumnIndexOrThrow("haveRead")));
                f.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow("mimeType")));
                f.setState(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
                f.setKey(cursor.getString(cursor.getColumnIndexOrThrow("key")));
                f.setClassId(cursor.getInt(cursor.getColumnIndexOrThrow("classid")));
                f.setDelete(cursor.getInt(cursor.getColumnIndexOrThrow("isDelete")));
                f.setExt1(cursor.getString(cursor.getColumnIndexOrThrow("ext1")));
                f.setExt2(cursor.getString(cursor.getColumnIndexOrThrow("ext2")));
                f.setExt3(cursor.getString(cursor.getColumnIndexOrThrow("ext3")));
                f.setExt4(cursor.getString(cursor.getColumnIndexOrThrow("ext4")));
                f.setExt5(cursor.getString(cursor.getColumnIndexOrThrow("ext5")));
                f.setExt6(cursor.getString(cursor.getColumnIndexOrThrow("ext6")));
                f.setExt7(cursor.getString(cursor.getColumnIndexOrThrow("ext7")));
                f.setExt8(cursor.getString(cursor.getColumnIndexOrThrow("ext8")));
                f.setExt9(cursor.getString(cursor.getColumnIndexOrThrow("ext9")));
                f.setExt10(cursor.getString(cursor.getColumnIndexOrThrow("ext10")));
                f.setExt11(cursor.getString(cursor.getColumnIndexOrThrow("ext11")));
                f.setExt12(cursor.getString(cursor.getColumnIndexOrThrow("ext12")));
                f.setExt13(cursor.getString(cursor.getColumnIndexOrThrow("ext13")));
                f.setExt14(cursor.getString(cursor.getColumnIndexOrThrow("ext14")));
                f.setExt15(cursor.getString(cursor.getColumnIndexOrThrow("ext15")));
                f.setExt16(cursor.getString(cursor.getColumnIndexOrThrow("ext16")));

                dataList.add(f);
                cursor.moveToNext();
            }
            // The cursor is closed here, so callers must not use it after this method returns.
            cursor.close();
        }
        return dataList;
    }

    // 状态 5 表示已下载完成
    public List<DownloadFile> getDownloadingFiles(int classId)
    {
        // Rows of this class not in state 5 and not soft-deleted; classId is written into the SQL
        // text itself, e.g. 3 gives "state != 5 AND classid = 3 AND isDelete = 0", with no
        // arguments and no sort order.
        return  query("state != 5 AND classid = "+ classId +" AND isDelete = 0", null,null);

    }

    public int getDownloadingCount(int classId)
    {
        // Counts the same rows getDownloadingFiles returns, without building objects.
        return  getCount("state != 5 AND classid = "+ classId+" AND isDelete = 0", null);

    }

    /**
     * 删除单个下载完成的文件。这个删除是不真正删除，只是把状态做一个标注，标注为已删除！
     * @param key
     * @return
     */
    public long setHasDownloadedFileRemove(String key){
        // Only rows already in state 5 are marked, so an unfinished download with this key is left
        // unchanged; marked rows stay in the table and still match query(key). Returns the number
        // of rows marked.
        String[] selectionArgs = { String.valueOf(5), key};
        ContentValues contentValues = new ContentValues();
        contentValues.put("isDelete",1);
        return update(contentValues, "state = ? AND key = ? ", selectionArgs);
    }

    /**
     * 删除所有下载完成的文件。这个删除是不真正删除，只是把状态做一个标注，标注为已删除！
     * @param classId
     * @return
     */
    public long setAllHasDownloadedFileRemove(int classId){
        // Marks every finished row of the class in one UPDATE; e.g. classId 2 binds the arguments
        // "5" and "2".
        String[] selectionArgs = { String.valueOf(5), String.valueOf(classId)};
        ContentValues contentValues = new ContentValues();
        contentValues.put("isDelete",1);
        return update(contentValues, "state = ? AND classid = ? ", selectionArgs);
    }

    /**
     * 从数据库中删除所有下载完成的文件！
     * @param classId
     * @return
     */
    public long deleteAllDownloadedFile(int classId){
        // Physically deletes finished rows of the class, including ones already soft-deleted,
        // because the selection does not test isDelete.
        String[] selectionArgs = { String.valueOf(5), String.valueOf(classId)};
        return delete("state = ? AND classid = ? ", selectionArgs);
    }

    public List<DownloadFile> getDownloadedFiles(int classId){

        // Bound-argument listing of rows in state 5, in this class, with isDelete 0, unsorted.
        return query("state = ? AND classid = ? AND isDelete = ? ", new String[] { String.valueOf(5),String.valueOf(classId),String.valueOf(0)}, null);

    }

    public int getDownloadedCount(int classId){

        // Counts exactly the rows getDownloadedFiles would return.
        return getCount("state = ? AND classid = ? AND isDelete = ? ", new String[] { String.valueOf(5),String.valueOf(classId),String.valueOf(0)});

    }
}
