/*
 * The caller supplies the account, and the form only collects the new password twice. After local
 * checks, the new password goes to GrLoginControl.startFindPassword on the background pool, with
 * this dialog as the callback. Every result clears the isChanging guard. Only a ret of 1 calls the
 * listener and closes the dialog; other results stay open with a toast so the user can try again.
 */
package com.solsavio.mobile.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.solsavio.game.sdk.utils.GRHttpUtils;
import com.solsavio.mobile.GrListeners;
import com.solsavio.mobile.GrLoginControl;
import com.solsavio.mobile.base.CommonFunctionUtils;
import com.solsavio.mobile.base.GrSmallDialog;
import com.solsavio.mobile.base.R;
import com.solsavio.mobile.custom.CustProgressDialog;
import com.solsavio.mobile.log.Log;
import com.solsavio.mobile.utils.SolsaVioThreadManager;
import com.solsavio.sdk.net.model.CommenHttpResult;
import com.solsavio.statistics.util.ToastUtils;
import com.solsavio.statistics.util.Util;

/**
 * 找回密码：为已通过短信验证的账号设置新密码，成功后通知监听者（关闭找回密码框）。
 */
public class GrSetPwdDialog extends GrSmallDialog {

	private static final String TAG = "GrSetPwdDialog";

	private ImageView mLogo, mBackBtn, mCloseBtn;
	private EditText mPasswordEdit, mConfirmEdit;
	private Button mConfirmBtn;
	private Dialog mProgressdialog = null;
	/**
	 * Set while a request is outstanding. It blocks another submit and is cleared when any result
	 * arrives.
	 */
	private boolean isChanging = false;
	private GrListeners.OnChangePwdUsePhoneListener mListener;
	private String mAccount;
	private String mChannelKey = "";

	public GrSetPwdDialog(Activity activity, GrListeners.OnChangePwdUsePhoneListener listener, String account) {
		super(activity);
		mListener = listener;
		mAccount = account;
		// The + "" makes a missing metadata value the text "null", so the equals call in updata
		// never sees null.
		mChannelKey = GRHttpUtils.getStringFromMateData(activity, "SOLSAVIO_CHANNEL_KEY") + "";
	}

	@Override
	protected View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.gr_setpwd, null);
		Log.i(TAG, "onCreate");
		return view;
	}

	@Override
	protected void initView(View view) {
		mLogo = (ImageView) view.findViewById(R.id.gr_dialog_title_bar_button);
		mBackBtn = (ImageView) view.findViewById(R.id.gr_dialog_title_bar_button_left);
		mCloseBtn = (ImageView) view.findViewById(R.id.gr_dialog_title_bar_button_right);
		mPasswordEdit = (EditText) view.findViewById(R.id.gr_setpwd_password);
		mConfirmEdit = (EditText) view.findViewById(R.id.gr_setpwd_password_confirm);
		mConfirmBtn = (Button) view.findViewById(R.id.gr_setpwd_btn);
		mCloseBtn.setVisibility(View.GONE);
		mBackBtn.setVisibility(View.VISIBLE);
		mBackBtn.setOnClickListener(this);
		mConfirmBtn.setOnClickListener(this);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void updata(View view) {
		// Same logo rule as registration: any channel key other than GRSDK shows the logo, and
		// GRSDK shows it only when SOLSAVIO_LOGO_SHOW is 1.
		if (!mChannelKey.equals("GRSDK") || Util.getIntFromMateData(getActivity(), "SOLSAVIO_LOGO_SHOW") == 1) {
			mLogo.setImageResource(R.drawable.gr_login_logo_tab);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mBackBtn) {
			// Unlike the register dialog, back is not blocked while a request is pending.
			dismiss();
		} else if (v == mConfirmBtn) {
			// Both fields are trimmed before the checks, so surrounding spaces do not count. A
			// 5-character password is rejected, and 6 through 18 characters pass.
			String password = mPasswordEdit.getText().toString().trim();
			String confirm = mConfirmEdit.getText().toString().trim();
			if (password.length() < 6) {
				ToastUtils.toastShow(getActivity(), "密码不能小于6个字符");
			} else if (password.length() > 18) {
				ToastUtils.toastShow(getActivity(), "密码不能大于18个字符");
			} else if (!password.equals(confirm)) {
				ToastUtils.toastShow(getActivity(), "两次输入的密码不一致");
			} else {
				toSetPwd(password);
			}
		}
	}

	private void toSetPwd(final String password) {
		// Ignores a repeat tap while the previous request has not answered.
		if (isChanging) {
			return;
		}
		isChanging = true;
		mProgressdialog = new CustProgressDialog(getActivity(), R.style.gr_LoginDialog,
				getActivity().getString(R.string.gr_progress_wait));
		mProgressdialog.show();
		SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {

			@Override
			public void run() {
				// mAccount comes from the constructor, so only the password is read from the form.
				GrLoginControl.getInstance().startFindPassword(getActivity(), mAccount, password, TAG,
						GrSetPwdDialog.this);
			}
		});
	}

	@Override
	public void onGrRequestFinished(String tag, Object result) {
		CommonFunctionUtils.cancelDialog(mProgressdialog);
		// Cleared before the result is checked, so the user can submit again after any failure.
		isChanging = false;
		CommenHttpResult rr = (CommenHttpResult) result;
		if (rr == null) {
			ToastUtils.toastShow(getActivity(), "网络故障，请检查");
		} else if (rr.getRet() == 1) {
			ToastUtils.toastShow(getActivity(), "密码设置成功，请使用新密码登录");
			// The listener is optional; the dialog closes either way.
			if (mListener != null) {
				mListener.onChangePwdUsePhoneListener();
			}
			dismiss();
		} else {
			// On failure the server's message is shown as it is.
			ToastUtils.toastShow(getActivity(), rr.getMsg());
		}
	}

	@Override
	public void onStart() {
		onStart(0.9, 0.9).setOnOutSideListener();
	}

	@Override
	public void onTouchOutside() {
		Util.hideSoftInputForDialogFragment(this, getActivity());
	}
}
