/*
 * A square menu dialog whose four entries each open another shared dialog for the same Activity,
 * and whose close button dismisses it. getInstance keeps a single static dialog and replaces it
 * whenever a different Activity asks. onStart sizes the window from the screen metrics through
 * calDialogSize. The logo is swapped only when the app meta-data enables it.
 */
package com.solsavio.mobile.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solsavio.mobile.base.GrSmallDialog;
import com.solsavio.mobile.base.R;
import com.solsavio.mobile.widget.view.GrGiftDialog;
import com.solsavio.mobile.widget.view.GrHomeDialog;
import com.solsavio.mobile.widget.view.GrMsgDialog;
import com.solsavio.statistics.util.ScreenUtils;
import com.solsavio.statistics.util.Util;

public class GrFloatMenuDialog extends GrSmallDialog {

	private static final String TAG = "GrFloatMenuDialog";

	/**
	 * Shared across calls and bound to one Activity; getInstance replaces it when the Activity
	 * differs.
	 */
	private static GrFloatMenuDialog instance = null;
	private int dialogSize;
	/**
	 * Fraction of the screen's shorter side used on larger screens in place of 0.75.
	 */
	private double smallSize = 0.65;
	
	private LinearLayout mHomepage, mGift, mMSG, mKF;
	private ImageView mBackBtn,mCloseBtn,mLogo;
	
	/**
	 * Takes the height in landscape and the width in portrait, and uses 0.75 of it, or smallSize
	 * when the screen is over 5.2 inches and that side is at most 1080 px. For example, a
	 * 1080x1920 portrait screen gives 1080*0.65 = 702 at 5.5 inches and 1080*0.75 = 810 at 5.0
	 * inches. The result is also stored in dialogSize.
	 */
	private int calDialogSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		double inch = ScreenUtils.getScreenInch(getActivity());
		
		if (width > height) { //横屏
			dialogSize = (int) (height * 0.75);
			if (inch > 5.2 && height <= 1080) {
				dialogSize = (int) (height * smallSize);
			}
		} else { //竖屏
			dialogSize = (int) (width * 0.75);
			if (inch > 5.2 && width <= 1080) {
				dialogSize = (int) (width * smallSize);
			}
		}
		
		return dialogSize;
	}
	
	public GrFloatMenuDialog(Activity activity) {
		super(activity );
	}	
	
	/**
	 * One shared dialog per Activity: a call with another Activity replaces it with one bound to
	 * that Activity.
	 */
	public static GrFloatMenuDialog getInstance(Activity activity){
		// Compares by reference, so only the very same Activity object reuses the existing dialog.
		if(instance == null || instance.getActivity() != activity){
			instance = new GrFloatMenuDialog(activity);		
		}
		return instance;
	}
	
	@Override
	protected View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.gr_float_menu, null);
		Log.i(TAG, "onCreateView");
		return v;
	}
	
	@Override
	protected void initView(View contentView) {
		
		mLogo = (ImageView)contentView.findViewById(R.id.gr_dialog_title_bar_button);
		mBackBtn = (ImageView)contentView.findViewById(R.id.gr_dialog_title_bar_button_left);
		mCloseBtn = (ImageView)contentView.findViewById(R.id.gr_dialog_title_bar_button_right);
		mHomepage = (LinearLayout)contentView.findViewById(R.id.gr_float_menu_homepage);
		mMSG = (LinearLayout)contentView.findViewById(R.id.gr_float_menu_msg);
		mGift = (LinearLayout)contentView.findViewById(R.id.gr_float_menu_gift);
		mKF = (LinearLayout)contentView.findViewById(R.id.gr_float_menu_kf);
		mHomepage.setOnClickListener(this);
		mMSG.setOnClickListener(this);
		mGift.setOnClickListener(this);
		mKF.setOnClickListener(this);
		// Only the close button is visible in the title bar. The back button keeps a listener but
		// is GONE, so it cannot be tapped.
		mCloseBtn.setVisibility(View.VISIBLE);
		mBackBtn.setVisibility(View.GONE);
		mBackBtn.setOnClickListener(this);
		mCloseBtn.setOnClickListener(this);
	}

	@Override
	public void updata(View view) {
		// The layout's own logo image stays unless the SOLSAVIO_LOGO_SHOW meta-data value is
		// exactly 1.
		if (Util.getIntFromMateData(getActivity(), "SOLSAVIO_LOGO_SHOW") == 1){
			mLogo.setImageResource(R.drawable.gr_login_logo_tab);
		}
	}
	
	@Override
	public void onStart() {
		dialogSize = calDialogSize();
		// Equal width and height make the window a square of dialogSize pixels.
		getWindow().setLayout(dialogSize, dialogSize);
	}
	
	@Override
	public void onClick(View v) {
		
		// Dismisses the static instance, which is this dialog when it came from getInstance.
		if(v == mCloseBtn){
			if(instance != null){
				instance.dismiss();
			}
		}
        // Each entry shows that dialog's shared instance for the same Activity; this menu is not
        // dismissed here.
        if (v == mHomepage) {
            GrHomeDialog.getInstance(getActivity()).show();
        } else if (v == mMSG) {
        	GrMsgDialog.getInstance(getActivity()).show();
        } else if (v == mGift) {
        	GrGiftDialog.getInstance(getActivity()).show();
        } else if (v == mKF) {
        	GrKeFuDialog.getInstance(getActivity()).show();
        }
	}
}
