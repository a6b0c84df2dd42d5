/*
 * Builds every SDK path from one root folder on the external storage, so all folders and files
 * move together if rootDir changes. The file paths sit inside the folder constants, and createDirs
 * makes those folders. Until it has run with the storage mounted, writes to any of the files have
 * no folder to land in.
 */
package com.zaltatro.game.sdk.core;

import android.os.Environment;

import com.zaltatro.game.sdk.utils.FileUtil;

import java.io.File;

/**
 * The SDK's folders and files on the external storage, shared by the games on the device. Folder
 * paths end with "/".
 */
public class AppDirs {

	/**
	 * Read once when the class loads, so a later change of the storage path is not picked up.
	 */
	public static final String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zaltatro/game/";

	public static final String userDataDir = rootDir + "users/";

	public static final String imageDir = rootDir + "images/";

	public static final String apksDir = rootDir + "apks/";

	public static final String logDir = rootDir + "log/";

	public static final String configDir = rootDir + "config/";

	public static final String logFile = logDir + "download.log";

	public static final String configFile = configDir + "online.dat";

	public static final String configSingleFile = configDir + "single.dat";

	public static final String rechargeModeFile = configDir + "recharge_mode.json";

	/**
	 * Creates the folders that are missing; does nothing while the storage is not mounted.
	 */
	public static void createDirs() {
		// With no mounted storage the folders could not be made, so the call returns and nothing
		// is created.
		if (!FileUtil.isSdCardMounted()) {
			return;
		}
		String[] dirs = { userDataDir, imageDir, apksDir, logDir, configDir };
		for (String dir : dirs) {
			// mkdirs also makes any missing parents of the root. Its false result for a folder
			// that already exists is ignored, so repeated calls do no harm.
			new File(dir).mkdirs();
		}
	}
}
