/*
 * Acts as the process-wide uncaught-exception handler and reports one crash to the stats server
 * before the process ends. A SharedPreferences flag marks that a crash was already reported; the
 * constructor clears it. The handler sorts the stack trace by whether it mentions SDK packages,
 * reports it with level 1 or 2, and passes the exception on to the handler it replaced. It then
 * shuts the SDK down.
 */
package com.zaltatro.game.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.request.StatReporter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	public CrashHandler(Context context) {
		this.context = context;
		// Clears the persisted flag, so each newly built handler can report again. The flag
		// survives the process dying, so this reset is what re-arms reporting.
		setCrashReported(false);
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// A handler installed again hands on to the one it replaced, not to itself.
		if (defaultHandler instanceof CrashHandler) {
			defaultHandler = ((CrashHandler) defaultHandler).defaultHandler;
		}
	}

	private void reportCrash(Throwable e) {
		if (e == null) {
			return;
		}

		// 代码方式获取异常堆栈信息
		String crash = SignUtil.getStackTraceString(e);
		if (!TextUtils.isEmpty(crash)) {
			// A trace that contains any of the listed package prefixes is reported with 1. Every
			// other trace is reported with 2.
			if (isSdkStackTrace(crash)) {
				StatReporter.reportErrorLog(context, crash, 1);
			} else {
				StatReporter.reportErrorLog(context, crash, 2);
			}
		}
	}

	private void setCrashReported(boolean isReported) {
		SharedPreferences sp = context.getSharedPreferences(
				"sdk_crash_reported_setting", Context.MODE_PRIVATE);
		// Uses commit so the flag is written before the process is torn down.
		sp.edit().putBoolean("reported", isReported).commit();
	}

	private boolean isCrashReported() {
		SharedPreferences sp = context.getSharedPreferences(
				"sdk_crash_reported_setting", Context.MODE_PRIVATE);
		return sp.getBoolean("reported", false);
	}

	/*
	 * 是否属于SDK内部的堆栈。
	 */
	private boolean isSdkStackTrace(String crash) {
		String[] sdkPkgs = { "com.zaltatro.game.sdk", "com.kuyou.platform.ui.push",
				"com.zaltatro.framework", "com.zaltatro.download", "com.zaltatro.sdk" };
		if (!TextUtils.isEmpty(crash)) {
			for (String pkg : sdkPkgs) {
				if (crash.contains(pkg)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// The stored flag makes only the first crash after construction get reported and
			// handled. Later crashes return at once.
			if (ex == null || isCrashReported()) {
				return;
			}

			setCrashReported(true);
			reportCrash(ex);

			// 让默认的处理程序能够处理。
			defaultHandler.uncaughtException(thread, ex);

			// After the previous handler has run, the default is cleared. The one-second sleep
			// gives the report time to go out before SDK activities are finished and the SDK
			// exits.
			Thread.setDefaultUncaughtExceptionHandler(null);
			Thread.sleep(1000);
			SignUtil.finishSdkActivities();
			GameSdk.exit(true);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
