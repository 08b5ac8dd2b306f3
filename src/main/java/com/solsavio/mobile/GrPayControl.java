/*
 * Builds and keeps the single payment dialog for a purchase and sizes its window for the screen
 * orientation. getmPayDialog reuses the stored dialog until clearAllDialog dismisses and drops it.
 */
package com.solsavio.mobile;

import android.app.Activity;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.solsavio.game.sdk.GRPayParams;
import com.solsavio.mobile.dialog.GrPayDialog;
import com.solsavio.statistics.util.Util;

public class GrPayControl {
    private static final String TAG = "GrPayControl";
	private static GrPayControl mPayControl = null;
	private static GrPayDialog mPayDialog = null;

	public static void clearAllDialog() {
		if (mPayDialog != null) {
			mPayDialog.dismiss();
			mPayDialog = null;
		}

	}

	/**
	 * In landscape the window is as wide as the screen height, with 10dp side padding; a 1920x1080
	 * screen gives width 1080. In portrait it wraps its content, with 15dp padding.
	 */
	public static GrPayDialog createPayDialog(Activity activity,
			SolsaVioCallBackListener.OnPayProcessListener mPayListener, GRPayParams params) {
		mPayDialog = new GrPayDialog(activity, mPayListener,params);

		WindowManager windowManager = activity.getWindowManager();
		Window dlgWindow = mPayDialog.getWindow();
		dlgWindow.setGravity(Gravity.CENTER);

		Display display = windowManager.getDefaultDisplay();
		Point outSize = new Point();
		display.getSize(outSize);
		int width = outSize.x;
		int height = outSize.y;

		if (width > height) {

			dlgWindow.getDecorView().setPadding(
					Util.DensityUtil.dip2px(activity, 10), 0,
					Util.DensityUtil.dip2px(activity, 10), 0);
			WindowManager.LayoutParams lp = dlgWindow.getAttributes();
			lp.width = height;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			dlgWindow.setAttributes(lp);
		} else {

			dlgWindow.getDecorView().setPadding(
					Util.DensityUtil.dip2px(activity, 15), 0,
					Util.DensityUtil.dip2px(activity, 15), 0);
			WindowManager.LayoutParams lp = dlgWindow.getAttributes();
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			dlgWindow.setAttributes(lp);
		}
		return mPayDialog;
	}

	public static GrPayControl getInstance() {
		if (mPayControl == null) {
			mPayControl = new GrPayControl();
		}
		return mPayControl;
	}

	/**
	 * An existing dialog is returned as is, and the new listener and params are ignored until
	 * clearAllDialog runs.
	 */
	public static GrPayDialog getmPayDialog(Activity activity,
			SolsaVioCallBackListener.OnPayProcessListener mPayListener, GRPayParams params) {
		if (mPayDialog == null) {
			createPayDialog(activity, mPayListener, params);
		}
		return mPayDialog;
	}

}
