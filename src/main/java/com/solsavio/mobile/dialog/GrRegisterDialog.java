/*
 * Takes an account name and a password typed twice, validates them on the main thread, and sends
 * the registration request on the shared background pool. GrLoginControl.startRegister is given
 * this dialog as the listener, and its onGrRequestFinished receives the result. The isRegistering
 * flag stays set from submit until a failure result, so repeated taps and the back button are
 * ignored in the meantime. On success the flag stays set while the dialog closes. One dialog per
 * Activity is cached in a static field, and dismiss clears it. The account and password are kept
 * in fields so that the success branch can log in with them.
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
import com.solsavio.mobile.GrControlCenter;
import com.solsavio.mobile.GrLoginControl;
import com.solsavio.mobile.SolsaVioCallBackListener;
import com.solsavio.mobile.base.CommonFunctionUtils;
import com.solsavio.mobile.base.GrSmallDialog;
import com.solsavio.mobile.base.R;
import com.solsavio.mobile.custom.CustProgressDialog;
import com.solsavio.mobile.log.Log;
import com.solsavio.mobile.utils.SolsaVioThreadManager;
import com.solsavio.sdk.net.model.RegisterModel;
import com.solsavio.statistics.util.ToastUtils;
import com.solsavio.statistics.util.Util;

/**
 * 账号注册：注册成功后通知注册回调，关闭登录框和本对话框，
 * 由GrControlCenter.registerSuccess用新账号自动登录。
 */
public class GrRegisterDialog extends GrSmallDialog {

	private static final String TAG = "GrRegisterDialog";
	/**
	 * Cached dialog. getInstance builds a new one when the cached dialog belongs to a different
	 * Activity, and dismiss sets this back to null so the next call also builds a fresh one.
	 */
	private static GrRegisterDialog instance;

	private ImageView mLogo, mBackBtn, mCloseBtn;
	private EditText mAccountEdit, mPasswordEdit, mConfirmEdit;
	private Button mRegisterBtn;
	private Dialog mProgressdialog = null;
	// 注册或注册后的登录进行中时，不再接受新的提交
	private boolean isRegistering = false;
	private String mAccount;
	private String mPassword;
	private String mChannelKey = "";

	public GrRegisterDialog(Activity activity) {
		super(activity);
		// Appending "" turns a missing (null) metadata value into the text "null", so mChannelKey
		// is never null and the equals call in updata cannot throw.
		mChannelKey = GRHttpUtils.getStringFromMateData(activity, "SOLSAVIO_CHANNEL_KEY") + "";
	}

	public static GrRegisterDialog getInstance(Activity activity) {
		if (instance == null || instance.getActivity() != activity) {
			instance = new GrRegisterDialog(activity);
		}
		return instance;
	}

	@Override
	protected View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.gr_register, null);
		Log.i(TAG, "onCreate");
		return view;
	}

	@Override
	protected void initView(View view) {
		mLogo = (ImageView) view.findViewById(R.id.gr_dialog_title_bar_button);
		mBackBtn = (ImageView) view.findViewById(R.id.gr_dialog_title_bar_button_left);
		mCloseBtn = (ImageView) view.findViewById(R.id.gr_dialog_title_bar_button_right);
		mAccountEdit = (EditText) view.findViewById(R.id.gr_register_account);
		mPasswordEdit = (EditText) view.findViewById(R.id.gr_register_password);
		mConfirmEdit = (EditText) view.findViewById(R.id.gr_register_password_confirm);
		mRegisterBtn = (Button) view.findViewById(R.id.gr_register_btn);
		mCloseBtn.setVisibility(View.GONE);
		mBackBtn.setVisibility(View.VISIBLE);
		mBackBtn.setOnClickListener(this);
		mRegisterBtn.setOnClickListener(this);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void updata(View view) {
		// When the channel key is anything other than exactly GRSDK, the logo is always swapped
		// in. For GRSDK it is swapped only when the SOLSAVIO_LOGO_SHOW metadata equals 1.
		if (!mChannelKey.equals("GRSDK") || Util.getIntFromMateData(getActivity(), "SOLSAVIO_LOGO_SHOW") == 1) {
			mLogo.setImageResource(R.drawable.gr_login_logo_tab);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mBackBtn) {
			// 返回登录框：登录框一直在下面，关闭本对话框即可
			if (!isRegistering) {
				dismiss();
			}
		} else if (v == mRegisterBtn) {
			// Only the account is trimmed. The password keeps any spaces, so spaces count toward
			// the 6 to 18 length range and must also match the confirm field exactly.
			String account = mAccountEdit.getText().toString().trim();
			String password = mPasswordEdit.getText().toString();
			String confirm = mConfirmEdit.getText().toString();
			// The checks run in order and stop at the first one that fails. For example, the
			// account "abc" (3 characters) shows the account message even if the two passwords
			// also differ.
			if (account.length() < 4) {
				ToastUtils.toastShow(getActivity(), R.string.gr_grAcount_check);
			} else if (password.length() < 6) {
				ToastUtils.toastShow(getActivity(), R.string.gr_password_null);
			} else if (password.length() > 18) {
				ToastUtils.toastShow(getActivity(), "密码不能大于18个字符");
			} else if (!password.equals(confirm)) {
				ToastUtils.toastShow(getActivity(), "两次输入的密码不一致");
			} else {
				register(account, password);
			}
		}
	}

	private void register(final String account, final String password) {
		// Blocks a second submit while a request or the follow-up login is pending. The flag is
		// cleared only in onGrRequestFinished's failure branches.
		if (isRegistering) {
			return;
		}
		isRegistering = true;
		// Saved here because the success callback only receives the server model and needs the
		// account and password to log in.
		mAccount = account;
		mPassword = password;
		mProgressdialog = new CustProgressDialog(getActivity(), R.style.gr_LoginDialog,
				getActivity().getString(R.string.gr_progress_wait));
		mProgressdialog.show();
		// The network call runs on the pool so the main thread can keep drawing the progress
		// dialog. TAG is passed as the request tag.
		SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {

			@Override
			public void run() {
				GrLoginControl.getInstance().startRegister(getActivity(), account, password, TAG,
						GrRegisterDialog.this);
			}
		});
	}

	/** 注册结果（主线程）：RegisterModel，网络异常时为null */
	@Override
	public void onGrRequestFinished(String tag, Object result) {
		// The progress dialog is closed first, whatever the outcome.
		CommonFunctionUtils.cancelDialog(mProgressdialog);
		RegisterModel model = (RegisterModel) result;
		if (model == null) {
			// No response arrived, so the flag is cleared to allow a retry.
			isRegistering = false;
			ToastUtils.toastShow(getActivity(), "网络异常，请检查后重试！");
		} else if (model.getRet() == 1) {
			// The static register listener is optional. When it is set, it receives message 0 on
			// success.
			if (SolsaVioCallBackListener.mRegisterListener != null) {
				SolsaVioCallBackListener.mRegisterListener.sendEmptyMessage(0);
			}
			// 用新账号自动登录（明文密码所以isInput为true）：GrControlCenter显示这个进度框，
			// 登录结果（含防沉迷提示）交给登录回调
			GrControlCenter.getInstance().setmDialog(new CustProgressDialog(getActivity(), R.style.gr_LoginDialog,
					getActivity().getString(R.string.gr_is_logining)));
			GrControlCenter.getInstance().registerSuccess(getActivity(), mAccount, mPassword, true);
			// isRegistering is left true here because this dialog is dismissed right after.
			GrLoginControl.clearAllDialog();
			dismiss();
		} else {
			isRegistering = false;
			// The server's message is shown when it is non-empty; otherwise the error code is
			// shown. For example, error 1002 produces "注册失败，错误码 : 1002".
			if (model.getMsg() != null && !model.getMsg().equals("")) {
				ToastUtils.toastShow(getActivity(), model.getMsg());
			} else {
				ToastUtils.toastShow(getActivity(), "注册失败，错误码 : " + model.getError());
			}
		}
	}

	@Override
	public void dismiss() {
		// Clearing the fields means a reopened dialog starts empty. Resetting instance makes
		// getInstance build a new dialog next time.
		mAccountEdit.setText("");
		mPasswordEdit.setText("");
		mConfirmEdit.setText("");
		instance = null;
		super.dismiss();
	}

	@Override
	public void onStart() {
		// Calls the base class onStart(0.9, 0.9) and registers for outside touches, which are
		// delivered to onTouchOutside to hide the keyboard.
		onStart(0.9, 0.9).setOnOutSideListener();
	}

	@Override
	public void onTouchOutside() {
		Util.hideSoftInputForDialogFragment(this, getActivity());
	}
}
