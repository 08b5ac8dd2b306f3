/*
 * Shows one message's HTML content in a WebView and reports the message as read. The message list
 * calls getInstance, then addData with the message, its own handler and the person-center handler.
 * bindLayout must run first, because it finds and configures the WebView and the back button.
 * addData then loads the content and, for an unread message, asks the server to mark it read, with
 * the reply sent to the list's handler. The back button hands control back through the
 * person-center handler.
 */
package com.solsavio.mobile.personcenter.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.solsavio.mobile.GrAPI;
import com.solsavio.mobile.base.GrLinearLayout;
import com.solsavio.mobile.base.R;
import com.solsavio.mobile.log.Log;
import com.solsavio.mobile.status.GrBaseInfo;
import com.solsavio.sdk.net.model.MsgFragmentJBean;
import com.solsavio.sdk.net.service.SystemService;
import com.solsavio.statistics.util.Util;

public class GrMsgFragmentDetail extends GrLinearLayout {
	/**
	 * Shared instance, rebuilt when getInstance is given a different activity.
	 */
	private static GrMsgFragmentDetail mGrMsgFragmentDetail;
	private WebView mMsgContent;
	private Button mMsgBack;
	private MsgFragmentJBean.Datas mData;
	private Handler mPersonHandler;
	private Activity mActivity;
	private Handler mMsgHandler;

	public GrMsgFragmentDetail(Activity activity) {
		super(activity);
		mActivity = activity;
	}

	private void findId(View v) {
		mMsgContent = (WebView) v.findViewById(R.id.gr_tv_msg_content_detail);
		mMsgBack = (Button) v.findViewById(R.id.gr_tv_msg_back_detail);
	}

	public static GrMsgFragmentDetail getInstance(Activity activity) {
		if (mGrMsgFragmentDetail == null || mGrMsgFragmentDetail.getContext() != activity) {
			mGrMsgFragmentDetail = new GrMsgFragmentDetail(activity);
		}
		if (mGrMsgFragmentDetail.getParent() != null) {
			Log.i("msg detail parent = " + mGrMsgFragmentDetail.getParent());
			ViewGroup parent = (ViewGroup) mGrMsgFragmentDetail.getParent();
			Log.i("msg detail parent group = " + parent);
			// Empties the old parent so the single instance can be added to a new container
			// without already having a parent. This also drops that parent's other children.
			parent.removeAllViews();
		}
		return mGrMsgFragmentDetail;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setDataToView() {
		mMsgContent.setBackgroundColor(0); // 设置背景色
		mMsgContent.setScrollBarStyle(0);
		mMsgContent.getSettings().setCacheMode(0);
		// Message bodies are loaded as HTML, so JavaScript is turned on for any scripts they
		// contain.
		mMsgContent.getSettings().setJavaScriptEnabled(true);
		mMsgContent.getSettings().setUseWideViewPort(true);
		mMsgContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mMsgContent.getSettings().setLoadWithOverviewMode(true);
		mMsgContent.requestFocus();
		mMsgContent.setVerticalScrollBarEnabled(true);
		// setTextZoom exists only from API level 14, where it gives 200 percent text. Older
		// versions fall back to the coarser LARGEST text size.
		if (Build.VERSION.SDK_INT >= 14)
			mMsgContent.getSettings().setTextZoom(200);
		else {
			mMsgContent.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
		}
		mMsgBack.setText("返回");
		mMsgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// mPersonHandler is set by addData, so the back button expects addData to have
				// been called.
				mPersonHandler.sendEmptyMessage(100073);
			}
		});
	}

	public void addData(MsgFragmentJBean.Datas data, Handler msgHander, Handler personHandler) {
		mMsgHandler = msgHander;
		mPersonHandler = personHandler;
		mData = data;
		// The content string is rendered directly as UTF-8 HTML rather than fetched from a URL.
		mMsgContent.loadDataWithBaseURL(null,
				mData.getContent(),
				"text/html", "utf-8", null);
		// Only an unread message (read flag 0) triggers the mark-read request. Its reply arrives
		// on mMsgHandler tagged 10006, where the message list refreshes itself.
		if (mData.getRead() == 0) {
			SystemService.getInstance().getMsgIsAlreadyRead(
					GrBaseInfo.gAppId,
					Util.getDeviceParams(getContext()),
					mMsgHandler,
					10006,
					-10000,
					GrBaseInfo.gSessionObj.getSessionid(),
					mData.getId(),
					GrAPI.getInstance().grGetAccount(mActivity),
					GrAPI.getInstance().grGetUid(),
					GrBaseInfo.gChannelId);
		}
	}

	@Override
	public View bindLayout(LayoutInflater inflater) {
		View v = inflater.inflate(R.layout.gr_msg_fragment_detail, null);
		findId(v);
		setDataToView();
		return v;
	}

}
