/*
 * One static check that trims before testing length, so tabs and newlines count as blank.
 */
package com.solsavio.sdk.net.utilss;

public class StringHelper {
	/**
	 * @return null、空串或只有空白时为 true
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}
}
