/*
 * getC always throws UnsupportedOperationException, so no caller gets a key from it.
 */
package com.zaltatro.game.sdk.utils;

/**
 * The hidden key that SignUtil2.generateSecureKey would decode is not in this tree, so this holds
 * none: asking for it fails. Nothing calls generateSecureKey.
 */
public class SecurityUtil {
	public static String getC() {
		throw new UnsupportedOperationException("no key is held");
	}
}
