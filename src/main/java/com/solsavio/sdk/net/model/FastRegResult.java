/*
 * Read-only pair of name and password strings, both null until set.
 */
package com.solsavio.sdk.net.model;

/**
 * 随机账号（do=fastreg）
 */
public class FastRegResult {
	private String uname;
	private String pwd;

	public String getUname() {
		return uname;
	}

	public String getPwd() {
		return pwd;
	}
}
