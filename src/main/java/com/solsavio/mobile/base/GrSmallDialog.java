/*
 * Base for the platform's larger dialogs, adding two behaviours on top of Dialog. show() refreshes
 * the content through updata whenever an already created dialog becomes visible again. After
 * setOnOutSideListener, touches outside the window are consumed and routed to onTouchOutside
 * instead of closing the dialog. Empty onClick and onGrRequestFinished defaults let subclasses
 * register themselves as click and request listeners.
 */
package com.solsavio.mobile.base;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;

import com.solsavio.sdk.net.GrRequestCallback;

/**
 * 平台对话框基类（登录、找回密码、个人中心等）。
 * onCreate 依次调用 bindLayout → setContentView → initView → updata；已创建的对话框再次 show 时重新调用 updata；
 * 子类在 onStart() 中调用 onStart(宽比例, 高比例)，需要时再链式调用 setOnOutSideListener()。
 */
public abstract class GrSmallDialog extends Dialog implements View.OnClickListener, GrRequestCallback {

	private Activity mActivity;
	private boolean mOutSideListen = false;
	private View mContentView;

	/**
	 * 样式 R.style.gr_LoginDialog：无标题、背景变暗、窗口背景透明（面板由布局自身绘制）
	 */
	public GrSmallDialog(Activity activity) {
		super(activity, R.style.gr_LoginDialog);
		mActivity = activity;
		// 必须在 setContentView 之前
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = bindLayout(LayoutInflater.from(getContext()), savedInstanceState);
		setContentView(view);
		initView(view);
		updata(view);
		// Stored only after onCreate. On a first show() it is still null, because onCreate runs
		// inside super.show() and calls updata itself, so updata is not run twice.
		mContentView = view;
	}

	@Override
	public void show() {
		// Skipped while already visible, so a repeated show() does not reload the content.
		if (mContentView != null && !isShowing()) {
			updata(mContentView);
		}
		super.show();
	}

	public Activity getActivity() {
		return mActivity;
	}

	/**
	 * 按屏幕比例设置窗口大小，如 onStart(0.9, 0.9) 在 1080x1920 上为 972x1728
	 */
	public GrSmallDialog onStart(double wRatio, double hRatio) {
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		getWindow().setLayout((int) (dm.widthPixels * wRatio), (int) (dm.heightPixels * hRatio));
		return this;
	}

	/**
	 * 点击窗口外部时不再关闭对话框，而是调用 onTouchOutside()
	 */
	public GrSmallDialog setOnOutSideListener() {
		mOutSideListen = true;
		// Otherwise the default Dialog handling, which receives every event this class does not
		// claim, could cancel the dialog on an outside touch.
		setCanceledOnTouchOutside(false);
		return this;
	}

	/**
	 * 点击窗口外部的回调（需先调用 setOnOutSideListener），默认不处理
	 */
	public void onTouchOutside() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mOutSideListen && isTouchOutside(event)) {
			onTouchOutside();
			return true;
		}
		return super.onTouchEvent(event);
	}

	private boolean isTouchOutside(MotionEvent event) {
		// ACTION_OUTSIDE counts at once; otherwise only ACTION_UP is checked, so one tap is
		// reported once.
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			return true;
		}
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return false;
		}
		View decorView = getWindow().peekDecorView();
		// With no decor view yet, there is nothing laid out to compare against.
		if (decorView == null) {
			return false;
		}
		int x = (int) event.getX();
		int y = (int) event.getY();
		// Coordinates are relative to the window, so points just past the edge still count as
		// inside: with width 972 and slop 16, x = 980 is inside and x = 989 is outside.
		int slop = ViewConfiguration.get(getContext()).getScaledWindowTouchSlop();
		return x < -slop || y < -slop || x > decorView.getWidth() + slop || y > decorView.getHeight() + slop;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onGrRequestFinished(String tag, Object result) {
	}

	protected abstract View bindLayout(LayoutInflater inflater, Bundle savedInstanceState);

	protected abstract void initView(View contentView);

	protected abstract void updata(View contentView);
}
