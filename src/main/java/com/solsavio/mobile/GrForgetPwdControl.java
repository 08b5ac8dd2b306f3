/*
 * Keeps one shared forgot-password dialog in a static field. getmForgetPwdDialog builds it on
 * first use and createForgetPwdDialog always replaces it. clearAllDialog dismisses and drops it,
 * so the next get builds a new one.
 */
package com.solsavio.mobile;

import android.app.Activity;
import android.content.Context;

import com.solsavio.mobile.dialog.GrForgetPwdDialog;

/**
 * 高热平台忘记密码处理类
 * 
 */
public class GrForgetPwdControl {

	private static final String TAG = "GrForgetPwdControl";

	private static GrForgetPwdDialog mForgetPwdDialog = null;

	private static GrForgetPwdControl mForgetPwdControl = null;

	public static GrForgetPwdControl getInstance() {

		if (mForgetPwdControl == null) {
			mForgetPwdControl = new GrForgetPwdControl();
		}
		return mForgetPwdControl;
	}

	public static GrForgetPwdDialog createForgetPwdDialog(final Context ctx) {

		// ctx must be an Activity or the cast throws.
		mForgetPwdDialog = new GrForgetPwdDialog((Activity) ctx);
		return mForgetPwdDialog;
	}

	public static GrForgetPwdDialog getmForgetPwdDialog(final Context ctx) {

		if (mForgetPwdDialog == null) {
			createForgetPwdDialog(ctx);
		}
		return mForgetPwdDialog;
	}

	public static void clearAllDialog() {

		if (mForgetPwdDialog != null) {
			mForgetPwdDialog.dismiss();
			mForgetPwdDialog = null;
		}
	}
}
