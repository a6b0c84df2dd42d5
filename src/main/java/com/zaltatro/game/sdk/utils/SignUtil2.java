/*
 * MD5 and hex helpers, plus generateSecureKey, which hex-decodes the value from SecurityUtil.getC,
 * has KeyScrambler restore those bytes in place, and returns them as a string.
 */
package com.zaltatro.game.sdk.utils;

import java.security.MessageDigest;

public class SignUtil2{
	
	public static String generateSecureKey() {
		byte[] keyBytes = fromHex(SecurityUtil.getC());
		// 就地还原密钥字节
		KeyScrambler.unscramble(keyBytes);
		return new String(keyBytes);
	}
	
	/**
	 * Returns the MD5 of content's default-charset bytes as 32 uppercase hex characters; any
	 * failure, including null content, yields an empty string.
	 */
	public static String md5Hex(String content){
		String sign = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(content.getBytes());
			byte digestBytes[] = md.digest();
			sign = toHex(digestBytes);
		} catch (Exception e) {
		}
		return sign;
	}
	
	public static String md5Hex(byte[] content){
		String sign = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(content);
			byte digestBytes[] = md.digest();
			sign = toHex(digestBytes);
		} catch (Exception e) {
		}
		return sign;
	}

	private static char[] hexChars = new char[] { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	public static String toHex(byte[] ba) throws Exception {
		StringBuilder sb = new StringBuilder(ba.length * 2);
		for (int i = 0; i < ba.length; i++) {
			// Masking before the shift keeps the index between 0 and 15 for negative bytes; byte
			// -1 becomes FF.
			sb.append(hexChars[(ba[i] & 0xf0) >>> 4]);
			sb.append(hexChars[ba[i] & 0x0f]);
		}
		return sb.toString();
	}

	public static byte[] fromHex(String input) {
		// Only uppercase hex digits are recognised, and an odd trailing character is dropped, so
		// ABC yields the single byte 0xAB.
		int l = input.length() / 2;
		byte[] result = new byte[l];
		char[] c = input.toCharArray();
		for (int i = 0; i < l; i++) {
			result[i] = (byte) ((("0123456789ABCDEF".indexOf(c[2 * i]) << 4) | ("0123456789ABCDEF"
					.indexOf(c[2 * i + 1]))));
		}
		return result;
	}
	
	
}
