/*
 * Passes the password through SignUtil.encryptString, so the result depends on the app key that
 * GameSdk holds at the time of the call.
 */
package com.zaltatro.game.sdk.utils;

/**
 * Encrypts a password before it is sent to the server (the callers URL-encode the result).
 */
public class PasswordUtil {

	/**
	 * The same cipher as SignUtil.encryptString: Base64 of DES/CBC/PKCS5 with the first 8
	 * characters of md5Hex(appKey) as key and IV. Equal passwords give equal results.
	 */
	public static String encrypt(String password) {
		return SignUtil.encryptString(password);
	}
}
