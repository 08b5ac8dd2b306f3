/*
 * Read-only holder of ret, a phone number and a contact URL, set only by reflection.
 */
package com.solsavio.sdk.net.model;

/**
 * 客服联系方式（api/kf.php）
 */
public class KfAddress {
	private int ret;
	private String phonenum;
	private String contact_url;

	public int getRet() {
		return ret;
	}

	public String getPhonenum() {
		return phonenum;
	}

	public String getContact_url() {
		return contact_url;
	}
}
