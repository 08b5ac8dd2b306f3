/*
 * Builds a loading indicator entirely in code: this LinearLayout holds a RelativeLayout, which
 * holds a horizontal row containing a spinning image followed by a text label. The two full
 * constructors build the same tree and differ only in row width, text size, text colour and
 * margins. The image starts an endless rotation as soon as it is constructed. The AttributeSet
 * constructor adds no children.
 */
package com.solsavio.mobile.custom;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsavio.mobile.log.Log;
import com.solsavio.mobile.utils.ImageUtils;

public class ProgressDialogView extends LinearLayout{
	
	/**
	 * Adds no children, so a view created this way, for example from XML, stays empty.
	 */
	public ProgressDialogView(Context context,AttributeSet set){
		super(context, set);
	}
	/**
	 * resBack and resImage are applied only when greater than 0, so passing 0 skips the background
	 * or the image. The row wraps its content in width and is dip2px(80) tall. textColor is a
	 * colour resource id, not an ARGB value.
	 */
	public ProgressDialogView(Context context,int resBack,int resImage,String text,int textColor) {
		super(context);
		
		LinearLayout.LayoutParams rootLayLp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		rootLayLp.gravity = Gravity.CENTER;
		LinearLayout.LayoutParams firstChildLp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout rootView = new RelativeLayout(context);		// 总布局
		rootView.setLayoutParams(firstChildLp);
		RelativeLayout.LayoutParams secondChildLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ImageUtils.dip2px(context, 80));
		// The row is anchored below the sibling with id 100000001 and centred horizontally in
		// rootView.
		secondChildLp.addRule(RelativeLayout.BELOW, 100000001);
		secondChildLp.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);

		LinearLayout childLLView = new LinearLayout(context);
		Log.i("ProgressDialogView", "resBack: "+resBack);
		if (resBack > 0) {
			childLLView.setBackgroundResource(resBack);
		}
		
		// The image slot is a fixed dip2px(45) square with a dip2px(10) left margin, centred
		// vertically in the row.
		LinearLayout.LayoutParams thirdChildLp = new LinearLayout.LayoutParams(ImageUtils.dip2px(context, 45), ImageUtils.dip2px(context,  45));
		thirdChildLp.gravity = Gravity.CENTER;
		thirdChildLp.leftMargin = ImageUtils.dip2px(context, 10);
		ImageView img = new ImageView(context);
		
		// The 0.5f RELATIVE_TO_SELF pivots rotate the image about its own centre. The linear
		// interpolator keeps the speed even across repeats. With INFINITE repeats, it turns once
		// every 1200 ms until the animation is cleared.
		Animation anim = new RotateAnimation(0.0f,360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setDuration(1200);
		anim.setFillAfter(true);
		anim.setRepeatCount(Animation.INFINITE);
		
		if(resImage > 0){
			img.setImageResource(resImage);
		}
		// The animation runs even when resImage was not positive and no image was set.
		img.startAnimation(anim);
		
		childLLView.addView(img,thirdChildLp);
		
		LinearLayout.LayoutParams forthChildLp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		forthChildLp.gravity = Gravity.CENTER;
		forthChildLp.leftMargin = ImageUtils.dip2px(context, 10);
		forthChildLp.rightMargin = ImageUtils.dip2px(context, 10);
		
		TextView title = new TextView(context);
		title.setText(text);
		title.setTextSize(14);
		// ContextCompat.getColor resolves the resource id and throws Resources.NotFoundException
		// if the id is not a colour resource.
		title.setTextColor(ContextCompat.getColor(context, textColor));
		childLLView.addView(title,forthChildLp);
		
		rootView.addView(childLLView,secondChildLp);
		addView(rootView,rootLayLp);
	}
	/**
	 * Same tree as the constructor above, but the row is a fixed dip2px(220) wide. The text is 18
	 * sp in a hard-coded dark grey, with only a dip2px(20) left margin.
	 */
	public ProgressDialogView(Context context,int resBack,int resImage,String text) {
		super(context);
		
		LinearLayout.LayoutParams rootLayLp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		rootLayLp.gravity = Gravity.CENTER;
		LinearLayout.LayoutParams firstChildLp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout rootView = new RelativeLayout(context);		// 总布局
		rootView.setLayoutParams(firstChildLp);
		RelativeLayout.LayoutParams secondChildLp = new RelativeLayout.LayoutParams(ImageUtils.dip2px(context, 220), ImageUtils.dip2px(context, 80));
		secondChildLp.addRule(RelativeLayout.BELOW, 100000001);
		secondChildLp.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		LinearLayout childLLView = new LinearLayout(context);

		Log.i("ProgressDialogView", "resBack: "+resBack);
		if (resBack > 0) {
			childLLView.setBackgroundResource(resBack);
		}
		
		LinearLayout.LayoutParams thirdChildLp = new LinearLayout.LayoutParams(ImageUtils.dip2px(context, 45), ImageUtils.dip2px(context,  45));
		thirdChildLp.gravity = Gravity.CENTER;
		thirdChildLp.leftMargin = ImageUtils.dip2px(context, 10);
		ImageView img = new ImageView(context);
		
		Animation anim = new RotateAnimation(0.0f,360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setDuration(1200);
		anim.setFillAfter(true);
		anim.setRepeatCount(Animation.INFINITE);
		
		if(resImage > 0){
			img.setImageResource(resImage);
		}
		img.startAnimation(anim);
		
		childLLView.addView(img,thirdChildLp);
		LinearLayout.LayoutParams forthChildLp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		forthChildLp.gravity = Gravity.CENTER;
		forthChildLp.leftMargin = ImageUtils.dip2px(context, 20);
		
		TextView title = new TextView(context);
		title.setText(text);
		title.setTextSize(18);
		// ARGB literal: the 0xff alpha byte makes the colour fully opaque.
		title.setTextColor(0xff313431);
		childLLView.addView(title,forthChildLp);
		
		rootView.addView(childLLView,secondChildLp);
		
		addView(rootView, rootLayLp);
	}
}
