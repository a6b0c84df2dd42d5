/*
 * Supplies the app key, never null, and an MD5 hex digest used for the push request sign.
 */
package com.zaltatro.game.sdk.utils;

import com.zaltatro.game.sdk.core.GameSdk;

/**
 * Key and digest for the push message request (sign = sign(unixtime + getKey())).
 */
public class SignKeyUtil {

	/**
	 * The app key of the SDK config, or "" before GameSdk.init (e.g. in the push process).
	 */
	public static String getKey() {
		String key = GameSdk.getAppKey();
		// Null becomes "", so the signed content gets no "null" text when it is joined.
		return key == null ? "" : key;
	}

	public static String sign(String content) {
		return SignUtil2.md5Hex(content);
	}
}
