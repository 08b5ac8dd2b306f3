/*
 * ret is a String here, unlike the int ret in the other reply classes.
 */
package com.solsavio.sdk.net.model;

/**
 * 礼包码（do=get_gamecode），ret 为字符串
 */
public class GiftCodeJBean {
	private String ret;
	private String code;

	public String getRet() {
		return ret;
	}

	public String getCode() {
		return code;
	}
}
