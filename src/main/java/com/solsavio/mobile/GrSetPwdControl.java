/*
 * Builds a new, unshown GrSetPwdDialog for the given activity, listener and account on every call.
 */
package com.solsavio.mobile;

import android.app.Activity;

import com.solsavio.mobile.dialog.GrSetPwdDialog;

/**
 * 手机找回密码的第二步：验证码通过后设置新密码
 * 
 */
public class GrSetPwdControl {

	public static GrSetPwdDialog createSetPwdDialog(Activity activity,
			GrListeners.OnChangePwdUsePhoneListener listener, String account) {
		return new GrSetPwdDialog(activity, listener, account);
	}
}
