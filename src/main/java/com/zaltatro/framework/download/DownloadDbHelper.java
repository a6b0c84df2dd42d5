/*
 * Defines the one Download table for a database whose name and version BaseDbHelper reads through
 * the two overridden getters. getInstance hands out a single shared helper. BaseDbHelper calls
 * onDatabaseCreate to build the table. At version 1 the upgrade hook does nothing.
 */
package com.zaltatro.framework.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.framework.db.BaseDbHelper;

class DownloadDbHelper extends BaseDbHelper {

    private final String DATABASE_NAME = "download.db";

    private final int DATABASE_VERSION = 1;
    
    private DownloadDbHelper(Context context) {
        super(context);
    }

    /**
     * Lazily created singleton shared by every caller of getInstance.
     */
    private static DownloadDbHelper mInstance;
    
    /**
     * Synchronized so two threads calling at once cannot each build a helper. Only the context
     * from the first call is kept, and later contexts are ignored.
     */
    public synchronized static DownloadDbHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DownloadDbHelper(context);
        }
        return mInstance;
    }
    
    @Override
    protected String getDatabaseName() {
        return DATABASE_NAME;
    }

    @Override
    protected int getDatabaseVersion() {
        return DATABASE_VERSION;
    }

    @Override
    protected void onDatabaseCreate(SQLiteDatabase db) {
        // Builds 29 columns. The column names here are the same strings
        // DownloadInfoSaver.updateFile matches map keys against. IF NOT EXISTS lets the statement
        // run without error when the table is already there.
        String sql = "CREATE TABLE IF NOT EXISTS Download (_id INTEGER PRIMARY KEY," // 1
                + "key TEXT," // 2
                + "resUrl TEXT," // 3
                + "filePath TEXT," // 4
                + "fileName TEXT," // 5
                + "fileSize INTEGER," // 6
                + "haveRead INTEGER," // 7
                + "mimeType TEXT," // 8
                + "state INTEGER," // 9
                + "classid INTEGER," // 10
                + "isDelete INTEGER," // 11

                + "ext1 TEXT," // 12
                + "ext2 TEXT," // 13
                + "ext3 TEXT," // 14
                + "ext4 TEXT," // 15
                + "ext5 TEXT," // 16
                + "ext6 TEXT," // 17
                + "ext7 TEXT," // 18
                + "ext8 TEXT," // 19
                + "ext9 TEXT," // 20
                + "ext10 TEXT," // 21
                + "ext11 TEXT," // 22
                + "ext12 TEXT," // 23
                + "ext13 TEXT," // 24
                + "ext14 TEXT," // 25
                + "ext15 TEXT,"  // 26
                + "ext16 TEXT,"   // 27
                
                + "createAt INTEGER,"   // 28
                + "modifiedAt INTEGER"    // 29
                + ");";

        db.execSQL(sql);
    }

    @Override
    protected void onDatabaseUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
