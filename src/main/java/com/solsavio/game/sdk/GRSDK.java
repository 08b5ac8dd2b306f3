/*
 * Holds process-wide SDK state in one eagerly created instance: the Application, the current
 * Activity, the channel parameters, the verified login token and the channel's Application
 * listener. Application events arrive through the onApp methods and go to a listener that is built
 * once by reflection from meta-data. A login result is verified on a worker thread, stored as the
 * token and then reported, and logout clears the token. Results reach the game through the
 * callback GrConnectSDK keeps, so GrConnectSDK.initSDK must have run first; the Activity lifecycle
 * methods do nothing.
 */
package com.solsavio.game.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.solsavio.game.sdk.connect.GrConnectSDK;
import com.solsavio.game.sdk.utils.GRHttpUtils;
import com.solsavio.game.sdk.verify.GRToken;
import com.solsavio.game.sdk.verify.GRVerify;
import com.solsavio.mobile.GrAPI;
import com.solsavio.mobile.log.Log;
import com.solsavio.mobile.utils.SolsaVioThreadManager;
import com.solsavio.sdk.net.GrRequestCallback;

/**
 * SDK全局状态：Application、当前Activity、渠道参数、服务器地址和登录token。
 * 初始化、登录、登出的结果经GrConnectSDK保存的回调通知游戏。
 */
public class GRSDK {

	/** 登出成功，与平台登出的结果码一致 */
	private static final int LOGOUT_SUCCESS = -81;

	// BaseService的静态字段在类加载时就会取实例，所以直接创建
	private static final GRSDK instance = new GRSDK();

	private Application application;
	private Activity context;
	private GRSDKParams sdkParams;
	/**
	 * Null before login and after onLogout. After a verification it holds whatever GRVerify.auth
	 * returned, including a failure token with userID 0.
	 */
	private GRToken tokenData;
	private GRApplicationListener applicationListener;
	/**
	 * Optional; when set, it is called after each verification and before the game is told.
	 */
	private GRAddNewCallBack.GetTokenData tokenCallBack;

	private GRSDK() {
	}

	public static GRSDK getInstance() {
		return instance;
	}

	public Application getApplication() {
		return application;
	}

	public Activity getContext() {
		return context;
	}

	public void setContext(Activity context) {
		this.context = context;
	}

	public GRSDKParams getSDKParams() {
		return sdkParams;
	}

	public void setSDKParams(GRSDKParams sdkParams) {
		this.sdkParams = sdkParams;
	}

	public GRToken getUToken() {
		return tokenData;
	}

	public void setTokenCallBack(GRAddNewCallBack.GetTokenData tokenCallBack) {
		this.tokenCallBack = tokenCallBack;
	}

	public String getSDKVersionCode() {
		return GrAPI.getInstance().getVersion();
	}

	/** 服务器地址，meta-data SOLSAVIO_DOMAIN；Application还没有时为null */
	public String getDomain() {
		return application == null ? null : GRHttpUtils.getStringFromMateData(application, "SOLSAVIO_DOMAIN");
	}

	/**
	 * Returns exactly the same value as getDomain.
	 */
	public String getDomainMsdk() {
		return getDomain();
	}

	public void onAppAttachBaseContext(Application application, Context base) {
		// Stored first, so getDomain works from this point on.
		this.application = application;
		// 此时Application还没有可用的Context，用base读meta-data
		GRApplicationListener listener = getApplicationListener(base);
		if (listener != null) {
			listener.onProxyAttachBaseContext(base);
		}
	}

	public void onAppCreate(Application application) {
		this.application = application;
		// The Application itself is now usable as the context; once the listener is cached, this
		// context is not used at all.
		GRApplicationListener listener = getApplicationListener(application);
		if (listener != null) {
			listener.onProxyCreate();
		}
	}

	public void onAppConfigurationChanged(Application application, Configuration newConfig) {
		this.application = application;
		GRApplicationListener listener = getApplicationListener(application);
		if (listener != null) {
			listener.onProxyConfigurationChanged(newConfig);
		}
	}

	// 渠道的GRApplicationListener只创建一次
	private GRApplicationListener getApplicationListener(Context ctx) {
		// If creation fails the field stays null, so each later call tries again and logs again;
		// callers skip forwarding when it is null.
		if (applicationListener == null) {
			// A missing key gives a null name, so Class.forName throws and the catch below handles
			// it.
			String name = GRHttpUtils.getStringFromMateData(ctx, "SOLSAVIO_APPLICATION_LISTENER");
			try {
				applicationListener = (GRApplicationListener) Class.forName(name)
						.getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				Log.d("solsavio", "no application listener : " + name);
				e.printStackTrace();
			}
		}
		return applicationListener;
	}

	/** 渠道只用它报告初始化结果 */
	public void onResult(int code, String msg) {
		Log.i("solsavio", "onResult : " + code + " " + msg);
		// Every code from the channel is treated as an init result, and the message is only
		// logged.
		GrConnectSDK.getInstance().getCallBackListener().onInitResult(code);
	}

	/**
	 * 渠道或平台登录成功：在工作线程向服务器验证，主线程保存token并通知
	 */
	public void onLoginResult(final String result, final Activity activity) {
		Log.i("solsavio", "onLoginResult : " + result);
		// Verification is a network call, so it runs on the shared thread pool rather than on the
		// caller's thread.
		SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {

			@Override
			public void run() {
				GRVerify.auth(activity, result, "auth", new GrRequestCallback() {

					@Override
					public void onGrRequestFinished(String tag, Object o) {
						// The token is assigned before either notification, so both see the new
						// value.
						tokenData = (GRToken) o;
						// 失败也要回调，渠道靠它关闭进度框
						if (tokenCallBack != null) {
							tokenCallBack.onGetTokenData();
						}
						GrConnectSDK.getInstance().getCallBackListener().onLoginResult(tokenData);
					}
				});
			}
		});
	}

	public void onLogout() {
		Log.i("solsavio", "onLogout");
		// Cleared before the game is told, so submitExtendData stops uploading from this point.
		tokenData = null;
		// This always reports LOGOUT_SUCCESS; GrConnectSDK passes other logout codes to the game
		// itself.
		GrConnectSDK.getInstance().getCallBackListener().onLogoutResult(LOGOUT_SUCCESS);
	}

	// Activity生命周期：本渠道没有需要转发的监听
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	public void onConfigurationChanged(Configuration newConfig) {}

	public void onCreate(Bundle savedInstanceState) {}

	public void onDestroy() {}

	public void onNewIntent(Intent intent) {}

	public void onPause() {}

	public void onRestart() {}

	public void onResume() {}

	public void onSaveInstanceState(Bundle outState) {}

	public void onStart() {}

	public void onStop() {}
}
