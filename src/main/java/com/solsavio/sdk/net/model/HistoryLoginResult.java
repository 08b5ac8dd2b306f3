/*
 * Wraps a list of LoginInfo entries in data; null until set.
 */
package com.solsavio.sdk.net.model;

import java.util.List;

/**
 * 本设备登录过的账号（do=getuuid）
 */
public class HistoryLoginResult {
	private List<LoginInfo> data;

	public List<LoginInfo> getData() {
		return data;
	}
}
