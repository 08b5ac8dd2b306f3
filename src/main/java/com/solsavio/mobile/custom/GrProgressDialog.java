/*
 * Adds no behaviour and only narrows the constructor to an Activity context.
 */
package com.solsavio.mobile.custom;

import android.app.Activity;

/**
 * 阻塞式进度对话框（如 "正在切换账号"、"正在完成支付"），外观与 CustProgressDialog 相同
 */
public class GrProgressDialog extends CustProgressDialog {

	public GrProgressDialog(Activity activity, int themeResId, String message) {
		super(activity, themeResId, message);
	}
}
