/*
 * Static readers of device details: identifier, network type, CPU, memory and system version
 * strings. getIMEI, getNetWorkType and getMaxCpuFreq turn a failure into a fallback value (device
 * id, "NONE", "N/A") instead of throwing.
 */
package com.solsavio.mobile.base;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import com.solsavio.statistics.util.Util;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * 设备信息（do=device 上传）
 */
public class PhoneBaseInfoHelper {

	/**
	 * IMEI；取不到时（无权限或 Android 10 以上）使用设备id
	 */
	public static String getIMEI(Context ctx) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception, such as a SecurityException when the phone permission is missing, is
			// treated like an empty IMEI.
			imei = tm.getDeviceId();
		} catch (Exception e) {
			imei = null;
		}
		// Both null and "" fall back to Util.getDeviceParams.
		if (imei == null || imei.length() == 0) {
			imei = Util.getDeviceParams(ctx);
		}
		return imei;
	}

	/**
	 * 当前网络类型，如 "WIFI"、"MOBILE"；无网络时为 "NONE"
	 */
	public static String getNetWorkType(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "NONE";
		}
		// The name comes straight from NetworkInfo, so values other than WIFI and MOBILE can
		// appear.
		return info.getTypeName();
	}

	/**
	 * CPU 最大频率（KHz），读不到时为 "N/A"
	 */
	public static String getMaxCpuFreq() {
		BufferedReader reader = null;
		try {
			// Only cpu0 is read; a value such as 2100000 means 2.1 GHz.
			reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
			String line = reader.readLine();
			return line == null ? "N/A" : line.trim();
		} catch (Exception e) {
			return "N/A";
		} finally {
			// The reader is closed on every path, including the returns inside try.
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static int getNumCores() {
		// Counts the processors available to the runtime, not a value read from sysfs.
		return Runtime.getRuntime().availableProcessors();
	}

	/**
	 * 总内存，如 "3.8 GB"
	 */
	public static String getTotalMemory(Context ctx) {
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(memoryInfo);
		// totalMem is in bytes; formatFileSize picks the unit.
		return Formatter.formatFileSize(ctx, memoryInfo.totalMem);
	}

	/**
	 * 系统版本：[0] 内核版本，[1] Android 版本号，[2] 机型，[3] 系统版本号
	 */
	public static String[] getSysVersion(Context ctx) {
		return new String[] { System.getProperty("os.version"), Build.VERSION.RELEASE, Build.MODEL,
				Build.DISPLAY };
	}
}
