/*
 * Read-only holder; with no setter, ret can only be set by reflection and otherwise stays 0.
 */
package com.solsavio.sdk.net.model;

/**
 * 公告已读返回（do=notice_read）
 */
public class AlreadyReadJBean {
	private int ret;

	public int getRet() {
		return ret;
	}
}
