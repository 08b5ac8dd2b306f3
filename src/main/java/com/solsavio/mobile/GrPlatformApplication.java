/*
 * Application subclass that keeps a static reference to itself and forwards attachBaseContext,
 * onCreate and configuration changes to GrAPI.
 */
package com.solsavio.mobile;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * 游戏的 Application（manifest android:name），把生命周期转给 GrAPI
 */
public class GrPlatformApplication extends Application {

	private static GrPlatformApplication mApp;

	public static GrPlatformApplication getApp() {
		return mApp;
	}

	@Override
	protected void attachBaseContext(Context base) {
		// super runs first, so the base context is attached before GrAPI uses it.
		super.attachBaseContext(base);
		// Set before GrAPI is called, so getApp already returns this instance during that call;
		// before attachBaseContext it returns null.
		mApp = this;
		GrAPI.getInstance().grOnAppAttachBaseContext(this, base);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		GrAPI.getInstance().grOnAppCreate(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		GrAPI.getInstance().grOnAppConfigurationChanged(this, newConfig);
	}
}
