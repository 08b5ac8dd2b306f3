// Stand-in for the Xiaomi game-centre SDK (com.xiaomi.gamecenter.sdk), which is not served here.
// Written from the callers in this tree (XiaomiApplication, XIAOMISDK, XIAOMIPayCallback); only the
// members they use exist, plus setNextPayResult for tests.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.ArrayList;

/**
 * Every answer is posted to the main looper, as the real service answers later. Logins always
 * succeed with an account derived from the app id given to Init; payments stay unpaid unless a test
 * sets the next result.
 */
public class MiCommplatform {

	private static MiCommplatform sInstance;
	private static MiAppInfo sAppInfo;
	private static Integer sNextPayResult;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mLoginPending;
	private boolean mLoggedIn;

	private MiCommplatform() {
	}

	public static MiCommplatform getInstance() {
		if (sInstance == null) {
			sInstance = new MiCommplatform();
		}
		return sInstance;
	}

	public static void Init(Context context, MiAppInfo appInfo, final OnInitProcessListener listener) {
		sAppInfo = appInfo;
		getInstance().mHandler.post(new Runnable() {

			@Override
			public void run() {
				listener.finishInitProcess(new ArrayList<String>(), 0);
			}
		});
	}

	/** Test hook: the result the next miUniPay answers (used once). */
	public static void setNextPayResult(int code) {
		sNextPayResult = code;
	}

	public void miLogin(Activity activity, final OnLoginProcessListener listener) {
		if (mLoginPending) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					listener.finishLoginProcess(-18006, null);
				}
			});
			return;
		}
		mLoginPending = true;
		final String appId = sAppInfo.getAppId();
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mLoginPending = false;
				mLoggedIn = true;
				listener.finishLoginProcess(0, new MiAccountInfo("mi_" + appId, "mi_session_" + appId));
			}
		});
	}

	public void miUniPay(Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener) {
		final int code;
		if (sNextPayResult != null) {
			code = sNextPayResult;
			sNextPayResult = null;
		} else {
			code = mLoggedIn ? -18004 : -102;
		}
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				listener.finishPayProcess(code);
			}
		});
	}

	public void miAppExit(Activity activity, final OnExitListner listener) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				listener.onExit(10001);
			}
		});
	}
}
