/*
 * Encodes bytes to standard Base64 text and decodes it back, with '=' padding. encode walks the
 * input three bytes at a time and hands each group to encodeBlock, which packs up to 24 bits and
 * maps each 6-bit slice through encodeSextet. decode reverses this by unpacking four characters at
 * a time through decodeSextet.
 */
package com.zaltatro.game.sdk.utils;

public class Base64Coder {

	protected static char encodeSextet(int bbbbbb) {
		// Any value outside 0..63 falls through to '?'.
		char result = '?';
		if (bbbbbb >= 0 && bbbbbb <= 25) {
			result = (char) ('A' + bbbbbb);
		} else if (bbbbbb >= 26 && bbbbbb <= 51) {
			result = (char) ('a' + (bbbbbb - 26));
		} else if (bbbbbb >= 52 && bbbbbb <= 61) {
			result = (char) ('0' + (bbbbbb - 52));
		} else if (bbbbbb == 62) {
			result = '+';
		} else if (bbbbbb == 63) {
			result = '/';
		}

		return result;
	}

	protected static int decodeSextet(char bbbbbb) {
		// Characters outside the alphabet give -1. '=' gives 0, so a padding position adds no bits
		// to the block.
		int result = -1;
		if (bbbbbb >= 'A' && bbbbbb <= 'Z') {
			result = bbbbbb - 'A';
		} else if (bbbbbb >= 'a' && bbbbbb <= 'z') {
			result = (bbbbbb - 'a') + 26;
		} else if (bbbbbb >= '0' && bbbbbb <= '9') {
			result = (bbbbbb - '0') + 52;
		} else if (bbbbbb == '+') {
			result = 62;
		} else if (bbbbbb == '/') {
			result = 63;
		} else if (bbbbbb == '=') {
			result = 0;
		}

		return result;
	}

	protected static char[] encodeBlock(byte[] raw, int startIndex) {
		// 剩余字节数减一，用来判断应该填'='的个数
		int remaining = raw.length - startIndex - 1;
		// Caps the read at three bytes. For example, with 4 input bytes and startIndex 3,
		// remaining is 0, so only one byte is read.
		int lastOctet = (remaining >= 2 ? 2 : remaining);

		int block = 0;
		for (int octet = 0; octet <= lastOctet; octet++) {
			byte currentOctet = raw[startIndex + octet];
			// 求著8位二进制表示的整型数
			int mask = (currentOctet < 0 ? currentOctet + 0x100 : currentOctet);
			// 把8位整型数移到合适的位置(二进制)上
			block += mask << 8 * (2 - octet);
		}

		char[] result = new char[4];
		// The block holds 24 bits with the first byte highest, so slices are taken from bit 18
		// down to bit 0.
		for (int sextet = 0; sextet <= 3; sextet++) {
			// 先右移6*(3-sexted)位，然后&上0x3F，这样就得到6位的信息
			int s6 = (block >>> (6 * (3 - sextet))) & 0x3F;
			result[sextet] = encodeSextet(s6);
		}

		// 填'='
		if (remaining < 1) {
			// With one byte left, only 8 bits are real, so the last two characters become '='.
			// With two bytes left, only the last one does.
			result[2] = '=';
		}
		if (remaining < 2) {
			result[3] = '=';
		}

		return result;
	}

	public static String encode(byte[] raw) {
		StringBuffer result = new StringBuffer();
		for (int index = 0; index < raw.length; index += 3) {
			result.append(encodeBlock(raw, index));
		}
		return result.toString();
	}

	public static byte[] decode(String encodedString) {
		// 计算'='的个数
		int i, j = 0;
		i = encodedString.length() - 1;
		// Counts trailing '=' from the end. Each one means one fewer output byte.
		while (encodedString.charAt(i) == '=') {
			j++;
			i--;
		}

		// Four characters carry 3 bytes, less one per '='. For example, "TWE=" gives 4*6/8 - 1 = 2
		// bytes.
		byte[] raw = new byte[encodedString.length() * 6 / 8 - j];
		i = j = 0;
		while (i < encodedString.length()) {
			int sextet1 = decodeSextet(encodedString.charAt(i++));
			int sextet2 = decodeSextet(encodedString.charAt(i++));
			int sextet3 = decodeSextet(encodedString.charAt(i++));
			int sextet4 = decodeSextet(encodedString.charAt(i++));

			int block = (sextet1 << 18) + (sextet2 << 12) + (sextet3 << 6)
					+ sextet4;

			// The raw.length bound stops the last group from writing bytes that exist only because
			// of padding.
			for (int octet = 0; j + octet < raw.length && octet <= 2; octet++) {
				int mask = 0xFF << 8 * (2 - octet);
				raw[j + octet] = (byte) ((block & mask) >> 8 * (2 - octet));
			}
			j += 3;
		}
		return raw;
	}
}
