/*
 * Untitled dialog with a transparent window whose whole content is a ProgressDialogView built from
 * two progress drawables and the message.
 */
package com.solsavio.mobile.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.solsavio.mobile.base.R;

/**
 * "请稍候" 进度对话框：居中面板，旋转图标加一行文字
 */
public class CustProgressDialog extends Dialog {

	public CustProgressDialog(Context context, int themeResId, String message) {
		super(context, themeResId);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 面板背景由 ProgressDialogView 提供，窗口本身透明
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(new ProgressDialogView(getContext(), R.drawable.gr_progress_bg, R.drawable.gr_progress_icon,
				message));
		// Outside touches do not close it; the back key still can, since cancelable is left at its
		// default.
		setCanceledOnTouchOutside(false);
	}
}
