/*
 * A static helper that hands the network check to CommonFunctionUtils.
 */
package com.solsavio.game.sdk;

import android.content.Context;

import com.solsavio.mobile.base.CommonFunctionUtils;

public class GRSDKTools {

	/** 当前是否有已连接的网络 */
	public static boolean isNetworkAvailable(Context c) {
		return CommonFunctionUtils.isNetWorkAvailable(c);
	}
}
