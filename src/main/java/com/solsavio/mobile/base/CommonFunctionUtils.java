/*
 * Static helpers used across the SDK: request parameters read from manifest meta-data, the game
 * version, network state, the device IPv4 address, dialog closing and process exit. Meta-data ids
 * go through getMetaString, which turns a missing value into "0", so the agent, corps and site ids
 * are never null.
 */
package com.solsavio.mobile.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solsavio.game.sdk.utils.GRHttpUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 通用方法：渠道参数、版本、网络、对话框与退出
 */
public class CommonFunctionUtils {

	/**
	 * 代理id（请求参数 agent_id），取 manifest meta-data SOLSAVIO_AGENT_ID，缺省为 "0"
	 */
	public static String getAgentId(Context ctx) {
		return getMetaString(ctx, "SOLSAVIO_AGENT_ID");
	}

	/**
	 * 站点id（请求参数 placeid / site_id），取 manifest meta-data SOLSAVIO_SITE_ID，缺省为 "0"
	 */
	public static String getSiteId(Context ctx) {
		return getMetaString(ctx, "SOLSAVIO_SITE_ID");
	}

	/**
	 * 公会id（请求参数 corps_id），与代理id相同
	 */
	public static String getCorpsId(Context ctx) {
		return getAgentId(ctx);
	}

	/**
	 * 配置的代理id（GrAPI.grGetAgentId），与请求中发送的代理id相同
	 */
	public static String getConfigIni(Activity activity) {
		return getAgentId(activity);
	}

	/**
	 * 游戏版本：与登录请求一致，取 meta-data SOLSAVIO_GAME_VERSION；未配置时取应用的 versionName
	 */
	public static String getVersion(Context ctx) {
		// Unlike the id getters, a missing SOLSAVIO_GAME_VERSION falls back to versionName, and to
		// "" if the package lookup fails.
		String version = GRHttpUtils.getStringFromMateData(ctx, "SOLSAVIO_GAME_VERSION");
		if (version != null) {
			return version;
		}
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 本机第一个非回环的 IPv4 地址，没有时返回 ""
	 */
	public static String getStringIPAdress(Context ctx) {
		try {
			// Interfaces and their addresses are scanned in enumeration order and the first match
			// wins; any exception while scanning yields "".
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// A 4-byte raw address is IPv4, so IPv6 addresses are skipped.
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 点分 IPv4 地址转为数值，如 "192.168.1.2" -> 3232235778；null、空或格式错误时返回 0
	 */
	public static long ip2int(String ip) {
		if (ip == null) {
			return 0;
		}
		// Any count of parts other than four, such as "10.0.1", gives 0.
		String[] items = ip.trim().split("\\.");
		if (items.length != 4) {
			return 0;
		}
		long result = 0;
		try {
			for (String item : items) {
				result = (result << 8) | (Integer.parseInt(item) & 0xff);
			}
		} catch (NumberFormatException e) {
			return 0;
		}
		return result;
	}

	public static boolean isNetWorkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Only a connected network counts; one that is still connecting does not.
		return info != null && info.isConnected();
	}

	/**
	 * 关闭对话框；dialog 为 null 或从未显示时什么也不做
	 */
	public static void cancelDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 退出应用（强制更新后）：结束当前 Activity 并结束进程
	 */
	public static void exitApp(Activity activity) {
		if (activity != null) {
			activity.finish();
		}
		// Ends this process right after finishing the activity, so any in-memory state is lost.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private static String getMetaString(Context ctx, String key) {
		String value = GRHttpUtils.getStringFromMateData(ctx, key);
		return value == null ? "0" : value;
	}
}
