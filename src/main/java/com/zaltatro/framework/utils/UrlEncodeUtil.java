/*
 * Wraps URLEncoder so callers face no checked exception; spaces become "+" as in form encoding.
 */
package com.zaltatro.framework.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL-encodes a parameter value; null gives "".
 */
public class UrlEncodeUtil {

	public static String encode(String s) {
		return encode(s, "UTF-8");
	}

	public static String encode(String s, String charset) {
		if (s == null) {
			return "";
		}
		try {
			return URLEncoder.encode(s, charset);
		} catch (UnsupportedEncodingException e) {
			// An unknown charset name becomes an unchecked IllegalArgumentException.
			throw new IllegalArgumentException(charset, e);
		}
	}
}
