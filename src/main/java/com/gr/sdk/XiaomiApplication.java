/*
 * Application lifecycle hook. On attach it installs MultiDex and then turns off the hidden-API
 * warning through reflection. On create it reads the Xiaomi app id and key from manifest metadata,
 * trims each one, stores them in the static appInfo and initialises MiCommplatform, whose init
 * listener only logs.
 */
package com.gr.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.solsavio.game.sdk.GRApplicationListener;
import com.solsavio.game.sdk.GRSDK;
import com.solsavio.game.sdk.utils.GRHttpUtils;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class XiaomiApplication implements GRApplicationListener {

	/**
	 * Static so other code can reach the same MiAppInfo; it stays null until onProxyCreate runs.
	 */
	public static MiAppInfo appInfo;

	public void onProxyAttachBaseContext(Context base) {
		Log.i("solsavio", "Gr--onProxyAttachBaseContext");
		// MultiDex is installed before anything else so classes in secondary dex files can load
		// for the rest of startup.
		MultiDex.install(base);
		closeAndroidPDialog();
	}

	public void onProxyConfigurationChanged(Configuration newConfig) {
		Log.i("solsavio", "Gr--onProxyConfigurationChanged");
	}

	public void onProxyCreate() {
		Log.i("solsavio", "Gr--onProxyCreate");

		String appid = GRHttpUtils.getStringFromMateData(GRSDK.getInstance().getApplication().getApplicationContext(), "XIAOMI_APPID");

		String appkey = GRHttpUtils.getStringFromMateData(GRSDK.getInstance().getApplication().getApplicationContext(), "XIAOMI_APPKEY");

		appInfo = new MiAppInfo();
		// Each metadata value must be non-empty and loses its last character, e.g. "12345x"
		// becomes "12345". XIAOMISDK.getParams trims the same keys the same way.
		appInfo.setAppId(appid.substring(0, appid.length() - 1));
		appInfo.setAppKey(appkey.substring(0, appkey.length() - 1));

		MiCommplatform.Init(GRSDK.getInstance().getApplication().getApplicationContext(), appInfo,
				new OnInitProcessListener() {

					@Override
					public void finishInitProcess(List<String> arg0, int arg1) {
						Log.i("solsavio", "Init success");
					}
				});
	}

	// 通过反射关闭 Android P 的隐藏 API 警告弹窗
	private void closeAndroidPDialog() {
		// The two try blocks are independent, so a failed lookup here still lets the second block
		// run. Errors are only printed and startup continues.
		try {
			Class<?> aClass = Class.forName("android.content.pm.PackageParser$Package");
			Constructor<?> constructor = aClass.getDeclaredConstructor(String.class);
			constructor.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Class<?> cls = Class.forName("android.app.ActivityThread");
			Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
			declaredMethod.setAccessible(true);
			// currentActivityThread is static, hence the null receiver; the flag is then set on
			// the instance it returns.
			Object activityThread = declaredMethod.invoke(null);
			Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
			mHiddenApiWarningShown.setAccessible(true);
			mHiddenApiWarningShown.setBoolean(activityThread, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
