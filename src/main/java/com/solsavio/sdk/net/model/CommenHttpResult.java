/*
 * setRet is the only setter, so ordinary code can change only ret after creation; the other fields
 * need reflection.
 */
package com.solsavio.sdk.net.model;

/**
 * 通用返回 {ret, error, msg, sessionid}
 */
public class CommenHttpResult {
	private int ret;
	private int error;
	private String msg;
	private String sessionid;

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public int getError() {
		return error;
	}

	public String getMsg() {
		return msg;
	}

	public String getSessionid() {
		return sessionid;
	}
}
