/*
 * Shows the player's gift list in a popup sized from the screen, and requests the data from the
 * server when updata runs. SystemService.getGiftData reports back through mGiftHandler, whose
 * message codes decide whether to show the first page, store data, go back a level, or close both
 * this dialog and the float menu. The list itself is the shared GrPersonCenterFrgmentGift view,
 * which is reinserted into mFragment each time. dismiss clears the handler queue and the static
 * instance, so the next getInstance builds a fresh dialog.
 */
package com.solsavio.mobile.widget.view;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solsavio.mobile.GrAPI;
import com.solsavio.mobile.base.GrSmallDialog;
import com.solsavio.mobile.base.R;
import com.solsavio.mobile.dialog.GrFloatMenuDialog;
import com.solsavio.mobile.log.Log;
import com.solsavio.mobile.personcenter.fragment.GrPersonCenterFrgmentGift;
import com.solsavio.mobile.status.GrBaseInfo;
import com.solsavio.sdk.net.model.GiftFragmentJBean;
import com.solsavio.sdk.net.service.SystemService;
import com.solsavio.statistics.util.Util;

public class GrGiftDialog extends GrSmallDialog {
	private static final String TAG = "GrGiftDialog";
	private ImageView mLogo;
	private ImageView mBackBtn;
	private ImageView mCloseBtn;
	/**
	 * Set by setViewSize in initView and applied to mFragment a few lines later, so setViewSize
	 * has to run before that line.
	 */
	private ViewGroup.LayoutParams mLayoutParams;
	private static GrGiftDialog instance;
	private ImageView mLogoBg;
	private int mHandleWhat;
	/**
	 * Holds the data from the last 10007 or 10016 message; case 100072 reuses it to rebuild the
	 * list without a new request.
	 */
	private GiftFragmentJBean mGiftData;
	private LinearLayout mProgressBar;
	private RelativeLayout mFragment;

	public GrGiftDialog(Activity activity) {
		super(activity);
	}

	public static GrGiftDialog getInstance(Activity activity) {
		if (instance == null || instance.getActivity() != activity) {
			instance = new GrGiftDialog(activity);
		}
		return instance;
	}

	@Override
	public View bindLayout(LayoutInflater inflater, Bundle mBundle) {
		View view = inflater.inflate(R.layout.gr_gift, null);
		Log.i(TAG, "onCreateView");
		return view;
	}

	@Override
	public void dismiss() {
		// Drops queued replies too, so a late reply does not reach the closed dialog.
		mGiftHandler.removeCallbacksAndMessages(null);
		// Clearing the static makes getInstance create a new dialog next time, even for the same
		// Activity.
		instance = null;
		super.dismiss();
	}

	@Override
	protected void initView(View view) {
		Display display = getWindow().getWindowManager().getDefaultDisplay();

		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;

		// In landscape the width equals the screen height and the height is 70% of it, so
		// 1920x1080 gives 1080 by 756. In portrait the area fills the width with 45% of the
		// height, so 1080x1920 gives a height of 864.
		if (width > height) {
			setViewSize(new RelativeLayout.LayoutParams(height,
					((height * 7) / 10)));
		} else {
			setViewSize(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, ((height * 9) / 20)));
		}
		
		mLogo = (ImageView) view.findViewById(R.id.gr_dialog_title_bar_button);
		mBackBtn = (ImageView) view
				.findViewById(R.id.gr_dialog_title_bar_button_left);
		mCloseBtn = (ImageView) view
				.findViewById(R.id.gr_dialog_title_bar_button_right);
		mLogoBg=(ImageView)view.findViewById(R.id.gr_gift_part_logo);
		mProgressBar=(LinearLayout)view.findViewById(R.id.gr_ll_login_progress);
		mFragment=(RelativeLayout)view.findViewById(R.id.gr_personcenter_fragment);
		mFragment.setLayoutParams(mLayoutParams);
		GrPersonCenterFrgmentGift.getInstance(getActivity());
		// The progress bar stays up until the first handler message arrives and swaps it for
		// mFragment.
		mProgressBar.setVisibility(View.VISIBLE);
		mCloseBtn.setVisibility(View.VISIBLE);
		mBackBtn.setVisibility(View.GONE);
		mCloseBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(v==mCloseBtn){
			if (instance!=null) {
				instance.dismiss();
			}
		}
	}
	

	@Override
	public void onStart() {
		onStart(0.9, 0.9);
	}

	public void setViewSize(ViewGroup.LayoutParams mLayoutParams) {
		this.mLayoutParams = mLayoutParams;
		Log.i(TAG, "setViewSize");
	}

	@Override
	protected void updata(View view) {
		if(Util.getIntFromMateData(getActivity(), "SOLSAVIO_LOGO_SHOW")==1){
			mLogo.setImageResource(R.drawable.gr_login_logo_tab);
			mLogoBg.setVisibility(View.GONE);
		}
		// The 10007 passed here matches the mGiftHandler case that first fills the list.
		SystemService.getInstance().getGiftData(GrBaseInfo.gAppId, Util.getDeviceParams(getActivity()), mGiftHandler, 10007, -10000, GrBaseInfo.gSessionObj.getSessionid(), GrAPI.getInstance().grGetAccount(getActivity()), GrAPI.getInstance().grGetUid(), GrBaseInfo.gChannelId);
	}
	/**
	 * Created during field initialisation, so it is bound to the Looper of the thread that
	 * constructs the dialog.
	 */
	private Handler mGiftHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Any message, including an unknown code, ends the loading state.
			mFragment.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			mHandleWhat = msg.what;
			switch (mHandleWhat) {
			case 10007:
				mGiftData = (GiftFragmentJBean) msg.obj;
				// The gift view receives mGiftHandler and mFragment, and then is re-added as
				// mFragment's only child.
				GrPersonCenterFrgmentGift.getInstance(getActivity()).addDataToFragment(mGiftData, mGiftHandler, getActivity(),
						mFragment);
				mFragment.removeAllViews();
				mFragment.addView(GrPersonCenterFrgmentGift.getInstance(getActivity()));
				break;
			case 10016:
				mGiftData = (GiftFragmentJBean) msg.obj;
				break;
			// Closes the float menu as well as this dialog.
			case 100071: {
				if (GrFloatMenuDialog.getInstance(getActivity())!=null) {
					GrFloatMenuDialog.getInstance(getActivity()).dismiss();
				}
				if (instance!=null) {
					instance.dismiss();
				}
			}
				break;
			case 100072:{
				// Rebuilds the list from the stored mGiftData instead of requesting it again.
				GrPersonCenterFrgmentGift.getInstance(getActivity()).backToFragment(mGiftData, mGiftHandler, getActivity(),
						mFragment);
				mFragment.removeAllViews();
				mFragment.addView(GrPersonCenterFrgmentGift.getInstance(getActivity()));
			}
				break;
			default:
				break;
			}
		}
	};
}
