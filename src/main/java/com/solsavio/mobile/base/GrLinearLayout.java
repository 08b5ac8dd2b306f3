/*
 * Base for personal-center content views: a vertical, match-parent LinearLayout holding the single
 * view that bindLayout returns.
 */
package com.solsavio.mobile.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 个人中心内容视图基类：构造时即调用 bindLayout 并把返回的视图加为子视图，构造完成后即可使用。
 */
public abstract class GrLinearLayout extends LinearLayout implements View.OnClickListener {

	public GrLinearLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// bindLayout runs inside this superclass constructor, before subclass field initializers.
		// It must not rely on subclass fields, and any fields it assigns that have initializers
		// are overwritten afterwards.
		View view = bindLayout(LayoutInflater.from(context));
		addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	public abstract View bindLayout(LayoutInflater inflater);

	@Override
	public void onClick(View v) {
	}
}
