/*
 * Wraps an SQLiteOpenHelper that is built on the first getReadableDatabase or getWritableDatabase
 * call, using the subclass's name and version. The helper's create and upgrade callbacks go
 * straight to the subclass's abstract hooks. Building it late means the abstract getters run only
 * after the subclass constructor has finished.
 */
package com.zaltatro.framework.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens one database; subclasses give its name and version and create or upgrade its tables.
 * The database is opened on first use, after the subclass's fields are set.
 */
public abstract class BaseDbHelper {

	private final Context context;

	private SQLiteOpenHelper helper;

	public BaseDbHelper(Context context) {
		this.context = context;
	}

	protected abstract String getDatabaseName();

	protected abstract int getDatabaseVersion();

	protected abstract void onDatabaseCreate(SQLiteDatabase db);

	protected abstract void onDatabaseUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	/**
	 * Synchronized so that two threads asking at the same time share one helper instead of each
	 * building its own.
	 */
	private synchronized SQLiteOpenHelper getHelper() {
		if (helper == null) {
			// Later calls reuse this helper, so a name or version that changes after first use has
			// no effect.
			helper = new SQLiteOpenHelper(context, getDatabaseName(), null, getDatabaseVersion()) {

				@Override
				public void onCreate(SQLiteDatabase db) {
					onDatabaseCreate(db);
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
					onDatabaseUpgrade(db, oldVersion, newVersion);
				}
			};
		}
		return helper;
	}

	public SQLiteDatabase getReadableDatabase() {
		return getHelper().getReadableDatabase();
	}

	public SQLiteDatabase getWritableDatabase() {
		return getHelper().getWritableDatabase();
	}
}
