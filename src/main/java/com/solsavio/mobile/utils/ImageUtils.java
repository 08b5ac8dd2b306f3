/*
 * getPrefs sends every read and write to the single private preferences file solsavio_sdk. Writes
 * use commit, so each one finishes on disk before returning and blocks the calling thread. Besides
 * preferences, the class offers an app label lookup, an installed-package scan for two QQ client
 * package names, and a dp-to-px conversion.
 */
package com.solsavio.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.solsavio.sdk.net.model.CoinInfo;

import java.util.List;

/**
 * SharedPreferences 读写（同一个配置文件）及少量应用信息、尺寸换算方法
 */
public class ImageUtils {

	private static final String PREFS_NAME = "solsavio_sdk";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void setSharePreferences(Context context, String key, String value) {
		getPrefs(context).edit().putString(key, value).commit();
	}

	public static void setSharePreferences(Context context, String key, boolean value) {
		getPrefs(context).edit().putBoolean(key, value).commit();
	}

	public static void setSharePreferences(Context context, String key, int value) {
		getPrefs(context).edit().putInt(key, value).commit();
	}

	/**
	 * 字符串值，不存在时返回 ""（不会返回 null）
	 */
	public static String getStringKeyForValue(Context context, String key) {
		String value = getPrefs(context).getString(key, "");
		return value == null ? "" : value;
	}

	/**
	 * 布尔值，不存在时返回 false
	 */
	public static boolean getStringKeyForBoolValue(Context context, String key) {
		return getPrefs(context).getBoolean(key, false);
	}

	/**
	 * 整数值，不存在时返回 0
	 */
	public static int getIntKeyForValue(Context context, String key) {
		return getPrefs(context).getInt(key, 0);
	}

	/**
	 * 保存游戏币名称与兑换比例
	 */
	public static void setCoinInfoToSharePreferences(Context context, CoinInfo info) {
		// Both values go in a single commit, so they are saved together under solsavio_coin_name
		// and solsavio_coin_rate.
		getPrefs(context).edit()
				.putString("solsavio_coin_name", info.getCoin_name())
				.putString("solsavio_coin_rate", info.getCoin_rate())
				.commit();
	}

	/**
	 * 应用名称（PackageManager 中的 label）
	 */
	public static String getApplicationName(Context context) {
		PackageManager pm = context.getPackageManager();
		ApplicationInfo info = context.getApplicationInfo();
		// String.valueOf converts the CharSequence label returned by PackageManager into a String.
		return String.valueOf(pm.getApplicationLabel(info));
	}

	/**
	 * 是否安装了 QQ 或 TIM
	 */
	public static boolean isQQClientAvailable(Context context) {
		// Walks the full installed package list. Flag 0 requests no extra package details.
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		if (packages != null) {
			for (PackageInfo info : packages) {
				if ("com.tencent.mobileqq".equals(info.packageName) || "com.tencent.tim".equals(info.packageName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * dp 转 px，如 density 为 3 时 dip2px(ctx, 10) = 30
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 7 dp at density
		// 1.5 is 10.5, plus 0.5 is 11.0, which gives 11.
		return (int) (dpValue * scale + 0.5f);
	}
}
