/*
 * Sends log lines to Android's Log; d() prints only after setDebug(true) and uses the fixed tag
 * when the caller gives none.
 */
package com.zaltatro.framework.base;

import android.util.Log;

/**
 * Debug logging that stays silent until debug is switched on; errors are always logged.
 */
public class LogUtil {

	private static final String TAG = "KGSDK";

	private static boolean debug = false;

	public static boolean isDebug() {
		return debug;
	}

	public static void setDebug(boolean on) {
		debug = on;
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (debug) {
			// String.valueOf turns a null message into the text "null", so Log never receives a
			// null message.
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
