/*
 * Single static helper. trim drops all characters up to a space, so tabs and newlines also count
 * as blank.
 */
package com.solsavio.mobile.utils;

public class StringHelper {

	/**
	 * null、空串或全是空白时返回 true
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}
}
