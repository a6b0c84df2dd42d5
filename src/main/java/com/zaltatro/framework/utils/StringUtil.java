/*
 * Emptiness tests that accept null; isBlank also treats a string that trim() empties as blank.
 */
package com.zaltatro.framework.utils;

public class StringUtil {

	/** True for null or "". */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** True for null, "" or only whitespace. */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}
}
