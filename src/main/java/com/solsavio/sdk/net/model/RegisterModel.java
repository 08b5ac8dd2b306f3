/*
 * Same ret, error and msg shape as CommenHttpResult, without sessionid or setters.
 */
package com.solsavio.sdk.net.model;

/**
 * 注册返回
 */
public class RegisterModel {
	private int ret;
	private int error;
	private String msg;

	public int getRet() {
		return ret;
	}

	public int getError() {
		return error;
	}

	public String getMsg() {
		return msg;
	}
}
