/*
 * Read-only view over the application meta-data Bundle, using the same null and numeric rules as
 * GRHttpUtils.
 */
package com.solsavio.game.sdk;

import android.os.Bundle;

/**
 * 渠道参数，即application的meta-data。
 */
public class GRSDKParams {

	private Bundle params;

	public GRSDKParams(Bundle params) {
		this.params = params;
	}

	/** 没有该项时返回null；数字型的值按字符串返回 */
	public String getString(String key) {
		Object value = params.get(key);
		return value == null ? null : String.valueOf(value);
	}

	/** 没有该项时返回0 */
	public int getInt(String key) {
		Object value = params.get(key);
		// A value stored as a string, such as "12", is not parsed, so this returns 0.
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}
}
