/*
 * Base for SDK dialogs whose content comes from subclasses through the three abstract hooks.
 * Unlike GrSmallDialog, updata runs only from onCreate, so a dialog shown again keeps its first
 * content.
 */
package com.solsavio.mobile.base;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * 通用对话框基类（提示、退出、拦截、礼包码）。
 * onCreate 依次调用 bindLayout → setContentView → initView → updata；子类在 onStart 中自行设置窗口大小。
 */
public abstract class GrDialog extends Dialog {

	private Activity mActivity;

	/**
	 * 默认样式 R.style.gr_LoginDialog：无标题、背景变暗、窗口背景透明（面板由布局自身绘制）
	 */
	public GrDialog(Activity activity) {
		this(activity, R.style.gr_LoginDialog);
		// Runs after the themed constructor, so only this constructor forces a transparent window;
		// the themeResId constructor keeps the theme's background.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public GrDialog(Activity activity, int themeResId) {
		super(activity, themeResId);
		mActivity = activity;
		// 必须在 setContentView 之前；子类在 bindLayout 里再次请求也没有问题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = bindLayout(LayoutInflater.from(getContext()), savedInstanceState);
		setContentView(view);
		initView(view);
		updata(view);
	}

	/**
	 * Returns the activity passed in, which is not the same object as getContext() when a theme
	 * wraps it.
	 */
	public Activity getActivity() {
		return mActivity;
	}

	protected abstract View bindLayout(LayoutInflater inflater, Bundle savedInstanceState);

	protected abstract void initView(View contentView);

	protected abstract void updata(View contentView);
}
