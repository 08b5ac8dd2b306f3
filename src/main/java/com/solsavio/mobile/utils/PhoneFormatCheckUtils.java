package com.solsavio.mobile.utils;

/**
 * 手机号格式校验
 */
public class PhoneFormatCheckUtils {

	/**
	 * 大陆手机号：1 开头、第二位 3-9、共 11 位数字，如 13800138000
	 */
	public static boolean isPhoneLegal(String phone) {
		// matches() must match the whole string. Spaces, dashes or a +86 prefix fail, so trim
		// first.
		return phone != null && phone.matches("^1[3-9]\\d{9}$");
	}
}
