/*
 * Holds the context, app id, app key and channel id given at platform initialisation; they are set
 * only in the constructor and read through getters.
 */
package com.solsavio.mobile.base;

import android.content.Context;

/**
 * 平台初始化参数
 */
public class GrAppInfo {

	private Context ctx;
	private String appId;
	private String appKey;
	private String channelId;

	public GrAppInfo(Context ctx, String appId, String appKey, String channelId) {
		this.ctx = ctx;
		this.appId = appId;
		this.appKey = appKey;
		this.channelId = channelId;
	}

	public Context getCtx() {
		return ctx;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getChannelId() {
		return channelId;
	}
}
