/*
 * Starts login for a caller: show records the activity and an optional login listener, then
 * doLoginAfterShowNotice passes that activity to the control center's login. The single instance
 * is created lazily on first use.
 */
package com.solsavio.mobile.gamenotice;

import android.app.Activity;

import com.solsavio.mobile.SolsaVioCallBackListener;
import com.solsavio.mobile.GrControlCenter;

public class GrShowGameNotice {

	/** 上下文*/
	private Activity mActivity;

	private static GrShowGameNotice mInstance;

	public static GrShowGameNotice getInstance() {
		if (mInstance == null) {
			mInstance = new GrShowGameNotice();
		}
		return mInstance;
	}

	public void doLoginAfterShowNotice() {
		GrControlCenter.getInstance().login(mActivity, false, "");
	}


	/**
	 * 保存登录监听并执行登录
	 * @param acitvity
	 */
	public void show(final Activity acitvity, SolsaVioCallBackListener.OnLoginProcessListener mOnLoginProcessListener) {
		this.mActivity = acitvity;
		if(mOnLoginProcessListener != null){
			// A null listener leaves in place whatever listener was already stored in this shared
			// static field.
			SolsaVioCallBackListener.mOnLoginProcessListener = mOnLoginProcessListener;
		}
		doLoginAfterShowNotice();

	}
}
