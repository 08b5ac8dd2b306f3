/*
 * Plain static fields with no synchronization, read and written directly from anywhere. For
 * example, the gift adapter reads gAppId, gChannelId and gSessionObj's session id, and the phone
 * binding dialog sets the bind flag on gSessionObj.
 */
package com.solsavio.mobile.status;

import android.content.Context;
import android.content.pm.ActivityInfo;

import com.solsavio.sdk.net.model.LoginReturn;

/**
 * 平台全局状态（初始化参数与当前登录会话）
 */
public class GrBaseInfo {

	public static String gAppId;
	public static String gAppKey;
	public static String gChannelId;
	public static Context gContext;
	/** 当前登录会话，未登录时为 null */
	public static LoginReturn gSessionObj = null;
	public static boolean gIsRestartWhenSwitchAccount;
	/** ActivityInfo.SCREEN_ORIENTATION_*，游戏未设置时不指定 */
	public static int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
}
