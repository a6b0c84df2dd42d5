/*
 * Offers two install routes. The first runs the package manager through a root shell and waits for
 * it to exit. The second hands the file to the system installer with an ACTION_VIEW intent.
 */
package com.zaltatro.game.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Installs an APK: silently through "pm install" as root, or through the system installer.
 */
public class ApkInstaller {

	/**
	 * Runs "pm install -r" as root. Returns 1 when it succeeded, 0 when it failed, -1 when it
	 * could not run.
	 */
	public static int silentInstall(Context context, String filePath) {
		try {
			Process process = Runtime.getRuntime().exec(new String[] { "su", "-c", "pm install -r \"" + filePath + "\"" });
			// waitFor blocks the calling thread until pm exits, so this must run off the main
			// thread. Exit code 0 maps to 1, and any other code maps to 0.
			return process.waitFor() == 0 ? 1 : 0;
		} catch (Exception e) {
			e.printStackTrace();
			// -1 covers every exception, such as a missing su binary or an interrupted wait.
			return -1;
		}
	}

	/** Opens the system installer for the file. */
	public static void install(Context context, String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
		// NEW_TASK lets a non-activity context, such as the application context, start the
		// installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
