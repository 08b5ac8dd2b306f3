/*
 * Personal-center popup that shows the current account and the state of phone binding and
 * real-name verification. Taps open the change-password, phone-binding or verification dialogs, or
 * start a logout. updata reads the account from preferences and the verification flag from the
 * session. onAttachedToWindow sets the binding row and, for an unbound phone, shows a reminder tip
 * at most once per day number for each account. Logout waits on GrAPI.grLogout, then on the UI
 * thread forwards the result code, resets the login flags and closes this dialog and the float
 * menu. onBindPhoneSucListener and setFcmStuta mark their rows as done without a reload.
 */
package com.solsavio.mobile.widget.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsavio.mobile.SolsaVioCallBackListener;
import com.solsavio.mobile.GrAPI;
import com.solsavio.mobile.GrListeners;
import com.solsavio.mobile.base.GrSmallDialog;
import com.solsavio.mobile.base.R;
import com.solsavio.mobile.custom.GrProgressDialog;
import com.solsavio.mobile.dialog.GrFloatMenuDialog;
import com.solsavio.mobile.dialog.common.GrTipDialog;
import com.solsavio.mobile.floatView.GrFloatView;
import com.solsavio.mobile.log.Log;
import com.solsavio.mobile.status.GrBaseInfo;
import com.solsavio.mobile.utils.ImageUtils;
import com.solsavio.statistics.util.Util;

import java.util.Date;

public class GrHomeDialog extends GrSmallDialog implements
		GrListeners.OnBindPhoneSucListener {
	private static final String TAG = "GrHomeDialogFragment";
	private ImageView mLogo;
	private ImageView mBackBtn;
	private ImageView mCloseBtn;
	private LinearLayout mChangePwdLayout;
	private LinearLayout mBindPhoneLayout;
	private LinearLayout mFcmLayout;
	private static GrHomeDialog instance;
	private Button mLogoutBtn;
	private String account;
	private TextView mAccountText;
	private TextView mBindPhoneStatus;
	private TextView mFcmStatus;
	/**
	 * Passed to each GrTipDialog created by dialog. A message with what 10019 opens the
	 * phone-binding dialog; other codes do nothing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10019:{
				GrBindingPhoneDialog.getInstance(getActivity()).show();
			}
				break;
			}
		};
	};
	/**
	 * Non-null only while the logout progress is on screen.
	 */
	private GrProgressDialog loadingDialog = null;

	public GrHomeDialog(Activity activity) {
		super(activity);
	}

	private void dialog(final Activity activity, String title, int tipType) {
		
		new GrTipDialog(activity,title,handler,tipType).show();
	}

	public static GrHomeDialog getInstance(Activity activity) {
		if (instance == null || instance.getActivity() != activity) {
			instance = new GrHomeDialog(activity);
		}
		return instance;
	}

	/**
	 * Dismisses the dialog and drops the reference, so showProgressDialog can create a new one
	 * next time.
	 */
	private void hideProgressDialog(Activity context) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	private void showProgressDialog(final Activity context, String tip) {
		// A second logout tap while one is up does not stack another progress dialog. Back and
		// outside touches cannot cancel it, so it stays until the logout callback hides it.
		if (loadingDialog == null) {
			loadingDialog = new GrProgressDialog(context,
					android.R.style.Theme_Dialog, tip);
			loadingDialog.setCancelable(false);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			loadingDialog.show();
		}
	}

	@Override
	public View bindLayout(LayoutInflater inflater, Bundle mBundle) {
		View view = inflater.inflate(R.layout.gr_homepage, null);

		Log.i(TAG, "onCreateView");
		return view;
	}

	@Override
	protected void initView(View view) {

		mLogo = (ImageView) view.findViewById(R.id.gr_dialog_title_bar_button);
		mBackBtn = (ImageView) view
				.findViewById(R.id.gr_dialog_title_bar_button_left);
		mCloseBtn = (ImageView) view
				.findViewById(R.id.gr_dialog_title_bar_button_right);
		mLogoutBtn = (Button) view.findViewById(R.id.gr_logout_account);
		mAccountText = (TextView) view.findViewById(R.id.gr_current_account);
		mChangePwdLayout = (LinearLayout) view
				.findViewById(R.id.gr_personal_center_changepwd_layout);
		mChangePwdLayout.setOnClickListener(this);

		mBindPhoneLayout = (LinearLayout) view
				.findViewById(R.id.gr_personal_center_changebindphone_layout);
		mBindPhoneLayout.setOnClickListener(this);

		mFcmLayout = (LinearLayout) view
				.findViewById(R.id.gr_personal_center_fcm_layout);
		mFcmLayout.setOnClickListener(this);

		mBindPhoneStatus = (TextView) view
				.findViewById(R.id.gr_personal_center_changebindphone_status);
		mFcmStatus = (TextView) view
				.findViewById(R.id.gr_personal_center_fcm_status);
		mCloseBtn.setVisibility(View.VISIBLE);
		mBackBtn.setVisibility(View.GONE);
		mCloseBtn.setOnClickListener(this);
		mLogoutBtn.setOnClickListener(this);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		mAccountText.setText(account + "");
		// Only the exact value "1" counts as bound, and getBindPhone must return non-null here.
		boolean isBindPhone = GrBaseInfo.gSessionObj.getBindPhone().equals("1");
		if (isBindPhone) {
			mBindPhoneStatus.setText("已绑定");
			mBindPhoneLayout.setClickable(false);
		} else {
			mBindPhoneStatus.setText("未绑定");
			mBindPhoneLayout.setClickable(true);
			// The last reminder day is stored under a key that ends with the account, so each
			// account has its own.
			String oldBindPhoneTime = ImageUtils.getStringKeyForValue(getActivity(),
					"solsavio_not_bind_last_time_" + account);
			long presentTime=new Date().getTime();
			// day number since the epoch, so the reminder shows at most once a day
			String currentTime=presentTime/(1000*60*60*24)+"";
			// With a stored day, the tip shows only when today's number is larger. For example,
			// stored 19675 and today 19676 saves 19676 and shows the tip, while a repeat on 19676
			// shows nothing. With an empty stored value, the day is saved and the tip is shown at
			// once.
			if(!oldBindPhoneTime.equals("")){
				Long oldTime=Long.valueOf(oldBindPhoneTime);
				if (Long.valueOf(currentTime)-oldTime>0) {
					ImageUtils.setSharePreferences(getActivity(),
							"solsavio_not_bind_last_time_" + account, currentTime);
					dialog(getActivity(),"您的账号尚未绑定手机，忘记密码或者被盗时将无法通过手机找回密码！",0);
				}
			}else{
				ImageUtils.setSharePreferences(getActivity(),
						"solsavio_not_bind_last_time_" + account, currentTime);
				dialog(getActivity(),"您的账号尚未绑定手机，忘记密码或者被盗时将无法通过手机找回密码！",0);
			}
		}

	}

	@Override
	public void onBindPhoneSucListener() {
		// Marks the row as bound and stops further taps from reopening the binding dialog.
		mBindPhoneStatus.setText("已绑定");
		mBindPhoneLayout.setClickable(false);
	}

	@Override
	public void onClick(View v) {
		if (v == mCloseBtn) {
			if (instance!=null) {
				instance.dismiss();
			}
		} else if (v == mLogoutBtn) {
			// The progress dialog is shown before the call and hidden in the callback, and the UI
			// changes after it are posted with runOnUiThread.
			showProgressDialog(getActivity(), "正在切换账号，请稍后...");
			GrAPI.getInstance().grLogout(getActivity(),
					new SolsaVioCallBackListener.OnCallbackListener() {
						@Override
						public void callback(final int code) {
							hideProgressDialog(getActivity());
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Code -81 also removes the floating view. Every code is
									// forwarded to mOnLoginProcessListener when it is set.
									if (code == -81) {
										GrFloatView.getInstance()
												.onDestroyFloatView();
									}
									if (SolsaVioCallBackListener.mOnLoginProcessListener != null) {
										SolsaVioCallBackListener.mOnLoginProcessListener
												.sendEmptyMessage(code);
									}
									// Both login flags are reset before this dialog and the float
									// menu close.
									ImageUtils.setSharePreferences(getActivity(),"GR_COM_PLATFORM_SUCCESS", false);
									ImageUtils.setSharePreferences(getActivity(),"solsavio_login", false);
									GrHomeDialog.instance.dismiss();
									
										if (GrFloatMenuDialog.getInstance(getActivity())!=null) {
											GrFloatMenuDialog.getInstance(getActivity()).dismiss();
										}
								}
							});
						}
					});
		} else if (v == mChangePwdLayout) {
			GrChangePwdDialog.getInstance(getActivity()).show();
		} else if (v == mBindPhoneLayout) {
			GrBindingPhoneDialog.getInstance(getActivity()).show();
		} else if (v == mFcmLayout) {
			GrFcmDialog.getInstance(getActivity()).show();
		}
	}

	@Override
	public void onStart() {

		onStart(0.9,0.9);
	}

	/**
	 * GrFcmDialog calls this through getInstance, which can return a dialog whose views were never
	 * bound. The null check skips the update in that case, and updata later sets the row from the
	 * session flag.
	 */
	public void setFcmStuta() {
		if (mFcmLayout != null && mFcmStatus != null) {
			mFcmStatus.setText("已认证");
			mFcmLayout.setClickable(false);
		}
	}

	@Override
	public void updata(View view) {
		// account is loaded here, and onAttachedToWindow also uses it for the reminder key.
		account = ImageUtils.getStringKeyForValue(getActivity(), "solsavio_account");
		mAccountText.setText(account + "");
		// Only the exact value "1" counts as verified; otherwise the row stays tappable and opens
		// GrFcmDialog.
		boolean isFcm = GrBaseInfo.gSessionObj.getFcm().equals("1");
		if (isFcm) {
			mFcmStatus.setText("已认证");
			mFcmLayout.setClickable(false);
		} else {
			mFcmStatus.setText("未认证");
			mFcmLayout.setClickable(true);
		}
		if(Util.getIntFromMateData(getActivity(), "SOLSAVIO_LOGO_SHOW")==1){
			mLogo.setImageResource(R.drawable.gr_login_logo_tab);
		}
	}
}
