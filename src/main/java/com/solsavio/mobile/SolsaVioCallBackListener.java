/*
 * Holds the SDK's global callback slots as public static fields, shared process-wide, and the
 * listener types stored in them. The two abstract listener classes are Handlers bound to the main
 * looper, so a background thread can report with sendEmptyMessage(code) and the callback then runs
 * on the main thread. The two interfaces are plain callbacks that run on whichever thread calls
 * them.
 */
package com.solsavio.mobile;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 平台回调接口与全局回调
 */
public class SolsaVioCallBackListener {

	/** 登录流程回调 */
	public static OnLoginProcessListener mOnLoginProcessListener;
	/** 注册回调 */
	public static OnCallbackListener mRegisterListener;
	/** 登出回调 */
	public static OnCallbackListener mLogoutListener;
	/** 修改密码回调 */
	public static OnCallbackListener mChangePasswordListener;
	/** 退出平台回调 */
	public static OnExitPlatformListener mExitPlatformListener;

	/**
	 * 通用回调：运行在主线程，sendEmptyMessage(code) 会在主线程调用 callback(code)；
	 * 直接调用 callback 则在调用线程执行
	 */
	public static abstract class OnCallbackListener extends Handler {

		public OnCallbackListener() {
			// Passing the main looper explicitly lets the listener be created on any thread, even
			// one with no looper of its own.
			super(Looper.getMainLooper());
		}

		public abstract void callback(int code);

		@Override
		public void handleMessage(Message msg) {
			callback(msg.what);
		}
	}

	/**
	 * 登录流程回调：sendEmptyMessage(code) 会在主线程调用 finishLoginProcess(code)
	 */
	public static abstract class OnLoginProcessListener extends Handler {

		public OnLoginProcessListener() {
			super(Looper.getMainLooper());
		}

		public abstract void finishLoginProcess(int code);

		@Override
		public void handleMessage(Message msg) {
			finishLoginProcess(msg.what);
		}
	}

	/**
	 * 平台支付流程结束：0 已转入支付页面，-1 关闭或取消
	 */
	public interface OnPayProcessListener {
		void finishPayProcess(int code);
	}

	/**
	 * 退出平台
	 */
	public interface OnExitPlatformListener {
		void onExit(int code);
	}
}
