/*
 * Adds no behavior to PopupWindow; its one constructor only calls super().
 */
package com.solsavio.mobile.widget;

import android.widget.PopupWindow;

/**
 * 悬浮窗使用的 PopupWindow 基类
 */
public class GrFixedPopupWindow extends PopupWindow {

	public GrFixedPopupWindow() {
		super();
	}
}
