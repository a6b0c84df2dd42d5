package com.zaltatro.framework.db;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseDbHelperTest {

	/** Like the download helpers: name and version are instance fields, set after super(). */
	static class Helper extends BaseDbHelper {
		private final String name = "t.db";

		Helper(Context context) {
			super(context);
		}

		@Override
		protected String getDatabaseName() {
			return this.name;
		}

		@Override
		protected int getDatabaseVersion() {
			return 1;
		}

		@Override
		protected void onDatabaseCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE Download (_id INTEGER PRIMARY KEY)");
		}

		@Override
		protected void onDatabaseUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Test
	public void opensTheNamedDatabaseWithItsTables() {
		Context context = RuntimeEnvironment.getApplication();
		new Helper(context).getWritableDatabase().execSQL("INSERT INTO Download (_id) VALUES (1)");
		assertTrue(context.getDatabasePath("t.db").exists());
	}
}
