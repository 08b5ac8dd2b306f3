/*
 * Writes debug messages to logcat at debug level through android.util.Log.
 */
package com.solsavio.sdk.net.utilss;

import android.util.Log;

/**
 * 调试日志
 */
public class RuntimeContext {
	public static void writeDebugMsg(String tag, String msg) {
		Log.d(tag, msg);
	}
}
