/*
 * Static helpers shared by the SDK: a device id that falls back to a persisted random UUID, a
 * meta-data integer read, keyboard hiding for dialogs, a one-second double-click guard per
 * activity, a Han-character name check and dp-to-px conversion. Two of them only forward to
 * GRHttpUtils and ImageUtils. The click guard keeps its state in static fields shared by every
 * caller.
 */
package com.solsavio.statistics.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.solsavio.game.sdk.utils.GRHttpUtils;
import com.solsavio.mobile.utils.ImageUtils;

import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * 通用工具：设备id、meta-data、软键盘、防重复点击、姓名校验、尺寸换算
 */
public class Util {

	/** 部分旧设备共用的 ANDROID_ID，不能用来区分设备 */
	private static final String BAD_ANDROID_ID = "9774d56d682e549c";

	/**
	 * Time of the last accepted click; it is read and written only inside the synchronized
	 * isFastDoubleClick.
	 */
	private static long lastClickTime;
	/**
	 * A weak reference, so the guard does not keep a finished activity alive.
	 */
	private static WeakReference<Activity> lastClickActivity;

	/**
	 * 设备id（请求参数 device_id / imei / uuid）：ANDROID_ID；取不到时使用首次生成并保存的 UUID
	 */
	public static String getDeviceParams(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!TextUtils.isEmpty(androidId) && !BAD_ANDROID_ID.equals(androidId)) {
			return androidId;
		}
		// The lock stops two threads from each generating and saving a different UUID on first
		// use; the second caller reads the value the first one stored.
		synchronized (Util.class) {
			String uuid = ImageUtils.getStringKeyForValue(context, "solsavio_device_uuid");
			if (uuid.equals("")) {
				// Stripping the hyphens gives a 32-character hex string.
				uuid = UUID.randomUUID().toString().replace("-", "");
				ImageUtils.setSharePreferences(context, "solsavio_device_uuid", uuid);
			}
			return uuid;
		}
	}

	/**
	 * manifest meta-data 的整数值，不存在时为 0（与 GRHttpUtils.getIntFromMateData 相同）
	 */
	public static int getIntFromMateData(Context context, String key) {
		return GRHttpUtils.getIntFromMateData(context, key);
	}

	/**
	 * 隐藏对话框当前焦点的软键盘
	 */
	public static void hideSoftInputForDialogFragment(Dialog dialog, Activity activity) {
		View view = dialog.getCurrentFocus();
		if (view == null) {
			// Without a focused view, the decor view's window token still identifies the dialog
			// window.
			view = dialog.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 同一 Activity 1 秒内的再次点击返回 true（忽略此次点击）
	 */
	public static synchronized boolean isFastDoubleClick(Activity activity) {
		long time = SystemClock.elapsedRealtime();
		// A click in another activity, or after the earlier activity was collected, always passes
		// and restarts the timer.
		boolean sameActivity = lastClickActivity != null && lastClickActivity.get() == activity;
		// Example: clicks at 5000 ms and 5600 ms in one activity return false, then true; a
		// rejected click does not update the time, so a third click at 6100 ms is 1100 ms after
		// 5000 and passes.
		if (sameActivity && time - lastClickTime < 1000) {
			return true;
		}
		lastClickTime = time;
		lastClickActivity = new WeakReference<Activity>(activity);
		return false;
	}

	/**
	 * 是否全部为汉字（CJK 基本区 4E00-9FA5），null 或空串返回 false
	 */
	public static boolean checkNameChese(String name) {
		if (name == null || name.length() == 0) {
			return false;
		}
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// Any character outside the range, such as a Latin letter, a digit or half of a
			// surrogate pair, fails the whole name.
			if (c < '\u4e00' || c > '\u9fa5') {
				return false;
			}
		}
		return true;
	}

	public static class DensityUtil {

		/**
		 * dp 转 px，与 ImageUtils.dip2px 相同
		 */
		public static int dip2px(Context context, float dpValue) {
			return ImageUtils.dip2px(context, dpValue);
		}
	}
}
