/*
 * Shows the notice list in a dialog sized to the screen. initView computes the container size and
 * creates the list view. updata requests notice data, naming mMsgHandler as the reply target; the
 * handler stores the result and places GrPersonCenterFrgmentMSG into mFragment. The list also
 * receives this handler through addData, so its codes come back here and a return from a detail
 * view redraws the saved data. dismiss drops pending messages and the static instance, so the next
 * getInstance builds a new dialog.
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
import com.solsavio.mobile.log.Log;
import com.solsavio.mobile.personcenter.fragment.GrPersonCenterFrgmentMSG;
import com.solsavio.mobile.status.GrBaseInfo;
import com.solsavio.sdk.net.model.MsgFragmentJBean;
import com.solsavio.sdk.net.service.SystemService;
import com.solsavio.statistics.util.ToastUtils;
import com.solsavio.statistics.util.Util;

/**
 * 消息列表对话框（GrGiftDialog的消息版）；dismiss时清空instance，下次getInstance重新创建。
 */
public class GrMsgDialog extends GrSmallDialog {
	private static final String TAG = "GrMsgDialog";
	private ImageView mLogo;
	private ImageView mBackBtn;
	private ImageView mCloseBtn;
	/**
	 * Set through setViewSize inside initView and then applied to mFragment, so it must be set
	 * before mFragment.setLayoutParams runs.
	 */
	private ViewGroup.LayoutParams mLayoutParams;
	private static GrMsgDialog instance;
	/**
	 * Last notice list received, kept so a return from the detail view can redraw without a new
	 * request.
	 */
	private MsgFragmentJBean mMsgData;
	private LinearLayout mProgressBar;
	private RelativeLayout mFragment;

	public GrMsgDialog(Activity activity) {
		super(activity);
	}

	public static GrMsgDialog getInstance(Activity activity) {
		if (instance == null || instance.getActivity() != activity) {
			instance = new GrMsgDialog(activity);
		}
		return instance;
	}

	@Override
	public View bindLayout(LayoutInflater inflater, Bundle mBundle) {
		View view = inflater.inflate(R.layout.gr_msg, null);
		Log.i(TAG, "onCreateView");
		return view;
	}

	@Override
	public void dismiss() {
		// Dropping queued messages keeps a late reply from reaching the views of this dismissed
		// dialog.
		mMsgHandler.removeCallbacksAndMessages(null);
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

		// 与礼包框相同：横屏 高×0.7高，竖屏 满宽×0.45高
		if (width > height) {
			setViewSize(new RelativeLayout.LayoutParams(height, ((height * 7) / 10)));
		} else {
			setViewSize(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, ((height * 9) / 20)));
		}

		mLogo = (ImageView) view.findViewById(R.id.gr_dialog_title_bar_button);
		mBackBtn = (ImageView) view.findViewById(R.id.gr_dialog_title_bar_button_left);
		mCloseBtn = (ImageView) view.findViewById(R.id.gr_dialog_title_bar_button_right);
		mProgressBar = (LinearLayout) view.findViewById(R.id.gr_ll_login_progress);
		mFragment = (RelativeLayout) view.findViewById(R.id.gr_personcenter_fragment);
		mFragment.setLayoutParams(mLayoutParams);
		// 先创建消息列表视图，数据到达时再填充
		GrPersonCenterFrgmentMSG.getInstance(getActivity());
		// The spinner stays until the handler receives any message.
		mProgressBar.setVisibility(View.VISIBLE);
		mCloseBtn.setVisibility(View.VISIBLE);
		mBackBtn.setVisibility(View.GONE);
		mCloseBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mCloseBtn) {
			if (instance != null) {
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
	}

	@Override
	protected void updata(View view) {
		if (Util.getIntFromMateData(getActivity(), "SOLSAVIO_LOGO_SHOW") == 1) {
			mLogo.setImageResource(R.drawable.gr_login_logo_tab);
		}
		// A request goes out on every updata; 10015 and -10000 are the codes handleMessage handles
		// for this reply.
		SystemService.getInstance().getMsgData(GrBaseInfo.gAppId, Util.getDeviceParams(getActivity()), mMsgHandler,
				10015, -10000, GrBaseInfo.gSessionObj.getSessionid(), GrAPI.getInstance().grGetAccount(getActivity()),
				GrAPI.getInstance().grGetUid(), GrBaseInfo.gChannelId);
	}

	/** 把列表视图放回容器，再填进保存的消息数据（列表已挂上窗口，才会按新数据重画各行） */
	private void showList() {
		GrPersonCenterFrgmentMSG msgList = GrPersonCenterFrgmentMSG.getInstance(getActivity());
		mFragment.removeAllViews();
		mFragment.addView(msgList);
		msgList.addData(mMsgData, mMsgHandler, mFragment);
	}

	private Handler mMsgHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Hidden on every message, including codes that fall to default.
			mProgressBar.setVisibility(View.GONE);
			// 10015：首次加载，或列表标记已读后的刷新（详情页显示时只保存数据，不切走详情）；
			// 100073：详情页返回列表；-10000：请求失败
			switch (msg.what) {
			case 10015:
				if (msg.obj == null) {
					break;
				}
				mMsgData = (MsgFragmentJBean) msg.obj;
				// Redraws only when the container is empty or already holds the list; if a detail
				// view is in it, the new data is just saved for later.
				if (mFragment.getChildCount() == 0
						|| mFragment.getChildAt(0) instanceof GrPersonCenterFrgmentMSG) {
					showList();
				}
				break;
			case 100073:
				// With no saved data there is nothing to redraw, so the container is left as it
				// is.
				if (mMsgData != null) {
					showList();
				}
				break;
			case -10000:
				ToastUtils.toastShow(getActivity(), "网络异常，获取消息失败");
				break;
			default:
				break;
			}
		}
	};
}
