/*
 * Its one method always throws UnsupportedOperationException, whatever bytes it is given.
 */
package com.zaltatro.game.sdk.utils;

/** See SecurityUtil: no key is held, so there is nothing to unscramble. */
public class KeyScrambler {
	public static void unscramble(byte[] keyBytes) {
		throw new UnsupportedOperationException("no key is held");
	}
}
