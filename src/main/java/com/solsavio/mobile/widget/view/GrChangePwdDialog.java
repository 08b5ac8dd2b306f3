/*
 * Validates the old, new and confirmation passwords typed into a per-Activity dialog and sends the
 * change through GrControlCenter. On the success code, it stores the MD5 of the new password under
 * solsavio_password. onAttachedToWindow reloads the account each time the dialog is attached; that
 * account is both shown and passed to toChangePwd. dismiss empties the three inputs, so a reopened
 * dialog starts blank. isChanging and the progress dialog hold off a second request until the
 * callback, moved onto the UI thread, resets them.
 */
package com.solsavio.mobile.widget.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsavio.mobile.GrControlCenter;
import com.solsavio.mobile.SolsaVioCallBackListener;
import com.solsavio.mobile.base.CommonFunctionUtils;
import com.solsavio.mobile.base.GrSmallDialog;
import com.solsavio.mobile.base.R;
import com.solsavio.mobile.custom.CustProgressDialog;
import com.solsavio.mobile.log.Log;
import com.solsavio.mobile.utils.ImageUtils;
import com.solsavio.sdk.net.utilss.MD5;
import com.solsavio.statistics.util.ToastUtils;
import com.solsavio.statistics.util.Util;

/**
 * 修改密码：原密码、新密码、确认新密码，成功后更新保存的密码（自动登录会用到）。
 */
public class GrChangePwdDialog extends GrSmallDialog {
	private static final String TAG = "GrChangePwdDialog";
	/**
	 * Replaced by getInstance whenever a different Activity asks; the back button and the success
	 * path dismiss through this reference rather than through this.
	 */
	private static GrChangePwdDialog instance;
	private ImageView mLogo;
	private ImageView mBackBtn;
	private ImageView mCloseBtn;
	private TextView mAccountText;
	private EditText mOldPwd;
	private EditText mNewPwd;
	private EditText mConfirmPwd;
	private Button mConfirmBtn;
	/**
	 * Set before the request and cleared in the UI-thread callback, so extra taps on confirm while
	 * a request is pending return early.
	 */
	private boolean isChanging = false;
	private Dialog mProgressdialog = null;
	/**
	 * Read from saved preferences on every attach and sent as the account in changePassword.
	 */
	private String account;

	public GrChangePwdDialog(Activity activity) {
		super(activity);
	}

	public static GrChangePwdDialog getInstance(Activity activity) {
		// Reference comparison, so another Activity object gets a fresh dialog bound to it.
		if (instance == null || instance.getActivity() != activity) {
			instance = new GrChangePwdDialog(activity);
		}
		return instance;
	}

	@Override
	public View bindLayout(LayoutInflater inflater, Bundle mBundle) {
		View view = inflater.inflate(R.layout.gr_changepwd, null);
		Log.i(TAG, "onCreateView");
		return view;
	}

	@Override
	public void dismiss() {
		// Cleared before super.dismiss so typed passwords do not reappear when the same instance
		// is shown again.
		mOldPwd.setText("");
		mNewPwd.setText("");
		mConfirmPwd.setText("");
		super.dismiss();
	}

	@Override
	protected void initView(View view) {
		mLogo = (ImageView) view.findViewById(R.id.gr_dialog_title_bar_button);
		mBackBtn = (ImageView) view.findViewById(R.id.gr_dialog_title_bar_button_left);
		mCloseBtn = (ImageView) view.findViewById(R.id.gr_dialog_title_bar_button_right);
		mAccountText = (TextView) view.findViewById(R.id.gr_changepwd_account);
		mOldPwd = (EditText) view.findViewById(R.id.gr_changepwd_old);
		mNewPwd = (EditText) view.findViewById(R.id.gr_changepwd_new);
		mConfirmPwd = (EditText) view.findViewById(R.id.gr_changepwd_confirm);
		mConfirmBtn = (Button) view.findViewById(R.id.gr_changepwd_btn);
		mConfirmBtn.setOnClickListener(this);
		mCloseBtn.setVisibility(View.GONE);
		mBackBtn.setVisibility(View.VISIBLE);
		mBackBtn.setOnClickListener(this);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// 单例会被再次打开，每次都显示当前登录的账号
		account = ImageUtils.getStringKeyForValue(getActivity(), "solsavio_account");
		mAccountText.setText(account);
	}

	@Override
	public void onClick(View clickView) {
		if (clickView == mBackBtn) {
			if (instance != null) {
				instance.dismiss();
			}
		} else if (clickView == mConfirmBtn) {
			String oldPwd = mOldPwd.getText().toString().trim();
			String newPwd = mNewPwd.getText().toString().trim();
			String confirmPwd = mConfirmPwd.getText().toString().trim();
			// Checks run in order and stop at the first failure. Inputs are trimmed first, so "
			// 12345 " counts as 5 characters and is rejected. The old password only needs 6 or
			// more; the new one must be 6 to 18 inclusive and equal the confirmation.
			if (oldPwd.length() < 6) {
				ToastUtils.toastShow(getActivity(), R.string.gr_password_null);
			} else if (newPwd.length() < 6) {
				ToastUtils.toastShow(getActivity(), "新密码不能小于6个字符");
			} else if (newPwd.length() > 18) {
				ToastUtils.toastShow(getActivity(), "新密码不能大于18个字符");
			} else if (!newPwd.equals(confirmPwd)) {
				ToastUtils.toastShow(getActivity(), "两次输入的新密码不一致");
			} else {
				toChangePwd(oldPwd, newPwd);
			}
		}
	}

	private void toChangePwd(String oldPwd, final String newPwd) {
		if (isChanging) {
			return;
		}
		isChanging = true;
		mProgressdialog = new CustProgressDialog(getActivity(), R.style.gr_LoginDialog,
				getActivity().getString(R.string.gr_progress_wait));
		mProgressdialog.show();
		GrControlCenter.getInstance().changePassword(getActivity(), account, oldPwd, newPwd,
				new SolsaVioCallBackListener.OnCallbackListener() {
					@Override
					public void callback(final int code) {
						// 在线程池里被直接调用，界面操作回到主线程
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Runs on both outcomes, so the spinner closes and isChanging
								// resets even when the change fails.
								CommonFunctionUtils.cancelDialog(mProgressdialog);
								isChanging = false;
								// -83 is the only code treated as success: it replaces the stored
								// value with the MD5 of the trimmed new password, then dismisses.
								// Any other code keeps the dialog open with its inputs.
								if (code == -83) {
									ImageUtils.setSharePreferences(getActivity(), "solsavio_password", MD5.getMD5String(newPwd));
									ToastUtils.toastShow(getActivity(), "密码修改成功");
									if (instance != null) {
										instance.dismiss();
									}
								} else {
									ToastUtils.toastShow(getActivity(), "密码修改失败");
								}
							}
						});
					}
				});
	}

	@Override
	public void onStart() {
		onStart(0.9, 0.9).setOnOutSideListener();
	}

	@Override
	public void onTouchOutside() {
		Util.hideSoftInputForDialogFragment(this, getActivity());
	}

	@Override
	protected void updata(View view) {
		// The logo is swapped only when Util reports SOLSAVIO_LOGO_SHOW as 1; otherwise the
		// layout's image stays.
		if (Util.getIntFromMateData(getActivity(), "SOLSAVIO_LOGO_SHOW") == 1) {
			mLogo.setImageResource(R.drawable.gr_login_logo_tab);
		}
	}
}
