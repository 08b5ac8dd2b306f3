/*
 * Read-only pair of strings u and p, with no setters.
 */
package com.solsavio.sdk.net.model;

/**
 * 历史账号：u 账号，p 密码
 */
public class LoginInfo {
	private String u;
	private String p;

	public String getU() {
		return u;
	}

	public String getP() {
		return p;
	}
}
