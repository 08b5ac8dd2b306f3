/*
 * Holds a login reply. ret, error, msg, uid and check_verified are read-only. sessionid, fcm and
 * bindPhone have setters, so those three can be changed after the object is built. Numeric fields
 * default to 0 and strings to null when not set.
 */
package com.solsavio.sdk.net.model;

/**
 * 登录返回（登录成功后作为会话保存）
 */
public class LoginReturn {
	private int ret;
	private int error;
	private String msg;
	private String sessionid;
	private String uid;
	private int check_verified;
	private String fcm;
	private String bindPhone;

	public int getRet() {
		return ret;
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

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public String getUid() {
		return uid;
	}

	public int getCheck_verified() {
		return check_verified;
	}

	public String getFcm() {
		return fcm;
	}

	public void setFcm(String fcm) {
		this.fcm = fcm;
	}

	public String getBindPhone() {
		return bindPhone;
	}

	public void setBindPhone(String bindPhone) {
		this.bindPhone = bindPhone;
	}
}
