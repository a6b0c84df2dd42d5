/*
 * Supplies the database name and version to BaseDbHelper and builds the Download table that
 * DownloadTable reads and writes, one row per download record. Only one helper is made per
 * process, and DownloadTable fetches readable and writable databases from it on every call.
 */
package com.zaltatro.game.sdk.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.framework.db.BaseDbHelper;

class DownloadDbHelper extends BaseDbHelper {
	private final String databaseName ="KugouPay.db" ;
	private final int databaseVersion = 1;
	private DownloadDbHelper(Context context) {
		super(context);
	}

	private static DownloadDbHelper instance;

	/**
	 * Synchronized so that concurrent first calls build just one helper. Only the context from the
	 * first call is kept; later arguments are ignored.
	 */
	public synchronized static DownloadDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadDbHelper(context);
		}
		return instance;
	}

	@Override
	protected String getDatabaseName() {
		return this.databaseName;
	}

	@Override
	protected int getDatabaseVersion() {
		return this.databaseVersion;
	}

	@Override
	protected void onDatabaseCreate(SQLiteDatabase db) {
	    	StringBuilder sb1 = new StringBuilder();
	        sb1.append("CREATE TABLE IF NOT EXISTS Download (_id INTEGER PRIMARY KEY");
	        sb1.append(",key TEXT");
	        sb1.append(",resUrl TEXT");
	        sb1.append(",filePath TEXT");
	        sb1.append(",fileName TEXT");
	        sb1.append(",fileSize INTEGER");	        
	        sb1.append(",haveRead INTEGER");
	        sb1.append(",mimeType TEXT");
	        sb1.append(",state INTEGER");
	        sb1.append(",classid INTEGER");
	        sb1.append(",isDelete INTEGER");
	        sb1.append(",ext1 TEXT");
	        sb1.append(",ext2 TEXT");
	        sb1.append(",ext3 TEXT");
	        sb1.append(",ext4 TEXT");
	        sb1.append(",ext5 TEXT");
	        sb1.append(",ext6 TEXT");
	        sb1.append(",ext7 TEXT");
	        sb1.append(",ext8 TEXT");
	        sb1.append(",ext9 TEXT");
	        sb1.append(",ext10 TEXT");
	        sb1.append(",ext11 TEXT");
	        sb1.append(",ext12 TEXT");
	        sb1.append(",ext13 TEXT");
	        sb1.append(",ext14 TEXT");
	        sb1.append(",ext15 TEXT");
	        sb1.append(",ext16 TEXT");
	        sb1.append(",createAt INTEGER");
	        sb1.append(",modifiedAt INTEGER");
	        sb1.append(");");
	        db.execSQL(sb1.toString());
	}

	/**
	 * Does nothing, so raising databaseVersion changes no existing table through this hook.
	 */
	@Override
	protected void onDatabaseUpgrade(SQLiteDatabase db, int old, int now) {

	}
}
