/*
 * Read-only: ret as an int, msg and pay_url as strings, with no setters.
 */
package com.solsavio.sdk.net.model;

/**
 * H5 支付下单返回
 */
public class RechargeWebJavaBean {
	private int ret;
	private String msg;
	private String pay_url;

	public int getRet() {
		return ret;
	}

	public String getMsg() {
		return msg;
	}

	public String getPay_url() {
		return pay_url;
	}
}
