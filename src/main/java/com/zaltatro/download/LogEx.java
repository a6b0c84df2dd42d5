/*
 * Process-wide logging switch. d first forwards each line to the custom ILog, then, when saving is
 * on and a path is set, appends "tag: line" to the log file. The file is opened and closed for
 * every line, so no handle is held between calls. The three settings are plain statics read on
 * each call; a write failure is printed and otherwise ignored.
 */
package com.zaltatro.download;

import java.io.FileWriter;
import java.io.IOException;

/**
 * The download library's log: lines go to the custom log, and also to the log file when saving
 * is on and a path is set.
 */
public class LogEx {
	private static ILog customLog;
	private static boolean saveLog;
	private static String logFilePath;

	public static void setCustomLog(ILog log) {
		customLog = log;
	}

	public static void setSaveLog(boolean save) {
		saveLog = save;
	}

	public static void setLogFilePath(String path) {
		logFilePath = path;
	}

	public static void d(String tag, String log) {
		if (customLog != null) {
			customLog.d(tag, log);
		}
		if (saveLog && logFilePath != null) {
			try {
				// True opens the file in append mode, so earlier lines are kept.
				FileWriter writer = new FileWriter(logFilePath, true);
				writer.write(tag + ": " + log + "\n");
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
