/*
 * Opens a customer-service address read from preferences once, in the constructor. show picks one
 * of three paths: a toast, an external ACTION_VIEW intent for type 2, or the dialog itself. On the
 * dialog path, updata loads the address into the WebView that initView configured.
 */
package com.solsavio.mobile.widget.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.solsavio.mobile.base.GrSmallDialog;
import com.solsavio.mobile.base.R;
import com.solsavio.mobile.log.Log;
import com.solsavio.mobile.utils.ImageUtils;
import com.solsavio.statistics.util.ToastUtils;
import com.solsavio.statistics.util.Util;

/**
 * 在线客服：type 0（找回密码页）和1（客服页）在WebView里打开客服地址，
 * type 2（QQ客服）把地址交给QQ客户端。地址为空时只提示“敬请期待”，不打开。
 */
public class GrOnlineServiceDialog extends GrSmallDialog {
	private static final String TAG = "GrOnlineServiceDialog";
	private ImageView mLogo;
	private ImageView mBackBtn;
	private ImageView mCloseBtn;
	private WebView mWebView;
	/**
	 * Types 0 and 1 behave the same in this class; only 2 changes what show does.
	 */
	private int mType;
	/**
	 * Read once at construction, so a later change to the saved address needs a new dialog object.
	 */
	private String mUrl;

	public GrOnlineServiceDialog(Activity activity, int type) {
		super(activity);
		mType = type;
		mUrl = ImageUtils.getStringKeyForValue(activity, "solsavio_kfaddress_url");
	}

	@Override
	public void show() {
		if (mUrl.equals("")) {
			ToastUtils.toastShow(getActivity(), "敬请期待");
		} else if (mType == 2) {
			try {
				// Any failure to start an activity for the address, such as no app handling it, is
				// caught and shown as a toast; type 2 never shows the dialog.
				getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl)));
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtils.toastShow(getActivity(), "请安装QQ");
			}
		} else {
			super.show();
		}
	}

	@Override
	public View bindLayout(LayoutInflater inflater, Bundle mBundle) {
		View view = inflater.inflate(R.layout.gr_online_service, null);
		Log.i(TAG, "onCreateView");
		return view;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initView(View view) {
		mLogo = (ImageView) view.findViewById(R.id.gr_dialog_title_bar_button);
		mBackBtn = (ImageView) view.findViewById(R.id.gr_dialog_title_bar_button_left);
		mCloseBtn = (ImageView) view.findViewById(R.id.gr_dialog_title_bar_button_right);
		mWebView = (WebView) view.findViewById(R.id.gr_online_service_webview);
		mBackBtn.setVisibility(View.VISIBLE);
		mCloseBtn.setVisibility(View.VISIBLE);
		mBackBtn.setOnClickListener(this);
		mCloseBtn.setOnClickListener(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		// 链接留在对话框里打开
		mWebView.setWebViewClient(new WebViewClient());
	}

	@Override
	public void onClick(View v) {
		if (v == mBackBtn || v == mCloseBtn) {
			dismiss();
		}
	}

	@Override
	public void onStart() {
		onStart(0.9, 0.9);
	}

	@Override
	protected void updata(View view) {
		if (Util.getIntFromMateData(getActivity(), "SOLSAVIO_LOGO_SHOW") == 1) {
			mLogo.setImageResource(R.drawable.gr_login_logo_tab);
		}
		// Loads mUrl afresh each time updata runs.
		mWebView.loadUrl(mUrl);
	}
}
