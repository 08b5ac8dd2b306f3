/*
 * Static wrappers around android.util.Log for the info, debug and error levels. The class cannot
 * be instantiated, and every message passes through String.valueOf.
 */
package com.solsavio.mobile.log;

/**
 * 日志工具：包装 android.util.Log，单参数方法使用默认 tag，msg 为 null 时打印 "null"。
 */
public final class Log {

	private static final String TAG = "solsavio";

	/**
	 * Private constructor: the class is for static use only.
	 */
	private Log() {
	}

	public static void i(String msg) {
		android.util.Log.i(TAG, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		android.util.Log.e(TAG, String.valueOf(msg));
	}
}
