/*
 * Phone binding uses two requests on the shared pool, and both results arrive at
 * onGrRequestFinished with the request type as the tag: "1" to send a code, "2" to bind. Pressing
 * the code button starts a 60-second countdown, which a failed send cancels. A successful bind
 * also cancels the countdown, marks the session as bound and notifies GrHomeDialog before
 * dismissing. isChanging allows only one request at a time, and one dialog per Activity is cached
 * in a static field.
 */
package com.solsavio.mobile.widget.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsavio.mobile.GrLoginControl;
import com.solsavio.mobile.base.CommonFunctionUtils;
import com.solsavio.mobile.base.GrSmallDialog;
import com.solsavio.mobile.base.R;
import com.solsavio.mobile.custom.CustProgressDialog;
import com.solsavio.mobile.log.Log;
import com.solsavio.mobile.status.GrBaseInfo;
import com.solsavio.mobile.utils.PhoneFormatCheckUtils;
import com.solsavio.mobile.utils.SolsaVioThreadManager;
import com.solsavio.sdk.net.model.CommenHttpResult;
import com.solsavio.statistics.util.ToastUtils;
import com.solsavio.statistics.util.Util;

/**
 * 绑定手机：第1步给手机发验证码，第2步提交验证码完成绑定。
 */
public class GrBindingPhoneDialog extends GrSmallDialog {
	private static final String TAG = "GrBindingPhoneDialog";
	/**
	 * Cached per Activity by getInstance. Unlike the register dialog, dismiss does not reset it to
	 * null.
	 */
	private static GrBindingPhoneDialog instance;
	private ImageView mLogo;
	private ImageView mBackBtn;
	private ImageView mCloseBtn;
	private EditText mPhoneEdit;
	private EditText mCodeEdit;
	private TextView mCodeBtn;
	private Button mConfirmBtn;
	/**
	 * True from submit until any result arrives; toBind returns early while it is set.
	 */
	private boolean isChanging = false;
	private Dialog mProgressdialog = null;

	// 倒计时
	CountDownTimer timer = new CountDownTimer(60000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			mCodeBtn.setText(millisUntilFinished / 1000 + "秒后重试");
		}

		@Override
		public void onFinish() {
			mCodeBtn.setEnabled(true);
			mCodeBtn.setText("获取验证码");
		}
	};

	public GrBindingPhoneDialog(Activity activity) {
		super(activity);
	}

	public static GrBindingPhoneDialog getInstance(Activity activity) {
		if (instance == null || instance.getActivity() != activity) {
			instance = new GrBindingPhoneDialog(activity);
		}
		return instance;
	}

	@Override
	public View bindLayout(LayoutInflater inflater, Bundle mBundle) {
		View view = inflater.inflate(R.layout.gr_bindphone, null);
		Log.i(TAG, "onCreateView");
		return view;
	}

	@Override
	public void dismiss() {
		// The fields are cleared so a reopened cached instance starts empty. The countdown is not
		// stopped here.
		mPhoneEdit.setText("");
		mCodeEdit.setText("");
		super.dismiss();
	}

	@Override
	protected void initView(View view) {
		mLogo = (ImageView) view.findViewById(R.id.gr_dialog_title_bar_button);
		mBackBtn = (ImageView) view.findViewById(R.id.gr_dialog_title_bar_button_left);
		mCloseBtn = (ImageView) view.findViewById(R.id.gr_dialog_title_bar_button_right);
		mPhoneEdit = (EditText) view.findViewById(R.id.gr_bindphone_phone);
		mCodeEdit = (EditText) view.findViewById(R.id.gr_bindphone_code);
		mCodeBtn = (TextView) view.findViewById(R.id.gr_bindphone_getcode);
		mConfirmBtn = (Button) view.findViewById(R.id.gr_bindphone_btn);
		mCodeBtn.setOnClickListener(this);
		mConfirmBtn.setOnClickListener(this);
		mCloseBtn.setVisibility(View.GONE);
		mBackBtn.setVisibility(View.VISIBLE);
		mBackBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mBackBtn) {
			if (instance != null) {
				// Dismisses the cached instance rather than this. The two are the same dialog when
				// it was obtained through getInstance.
				instance.dismiss();
			}
		} else if (v == mCodeBtn) {
			String phone = mPhoneEdit.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				ToastUtils.toastShow(getActivity(), "手机号码不能为空");
			} else if (!PhoneFormatCheckUtils.isPhoneLegal(phone)) {
				ToastUtils.toastShow(getActivity(), "手机号码格式错误");
			} else {
				// 先开始倒计时并禁用按钮，避免重复请求
				timer.start();
				mCodeBtn.setEnabled(false);
				// For type 1 the phone number itself is the request value.
				toBind(phone, 1);
			}
		} else if (v == mConfirmBtn) {
			String phone = mPhoneEdit.getText().toString().trim();
			String code = mCodeEdit.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				ToastUtils.toastShow(getActivity(), "手机号码不能为空");
			} else if (!PhoneFormatCheckUtils.isPhoneLegal(phone)) {
				ToastUtils.toastShow(getActivity(), "手机号码格式错误");
			} else if (TextUtils.isEmpty(code)) {
				ToastUtils.toastShow(getActivity(), "验证码不能为空");
			} else {
				// Only the code is sent for binding. The phone field is validated here but not
				// passed.
				toBind(code, 2);
			}
		}
	}

	/**
	 * type 1：value是手机号，请求验证码；type 2：value是验证码，提交绑定。
	 * type作为tag随结果回到onGrRequestFinished。
	 */
	private void toBind(final String value, final int type) {
		// Ignores a new request until the previous one has answered.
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
				if (type == 1) {
					// type + "" makes the tag "1" or "2", which onGrRequestFinished compares
					// against.
					GrLoginControl.getInstance().startGetBindingCode(getActivity(), value, type + "",
							GrBindingPhoneDialog.this);
				} else {
					GrLoginControl.getInstance().startGetBinding(getActivity(), value, type + "",
							GrBindingPhoneDialog.this);
				}
			}
		});
	}

	@Override
	public void onGrRequestFinished(String tag, Object result) {
		CommonFunctionUtils.cancelDialog(mProgressdialog);
		isChanging = false;
		CommenHttpResult rr = (CommenHttpResult) result;
		// A null result (no response) falls into the else branch and shows the network message.
		if (rr != null && rr.getRet() == 1) {
			if ("1".equals(tag)) {
				ToastUtils.toastShow(getActivity(), "验证码已发送");
			} else {
				ToastUtils.toastShow(getActivity(), "绑定成功");
				timer.cancel();
				mCodeBtn.setEnabled(true);
				mCodeBtn.setText("获取验证码");
				// Sets the bind flag on the in-memory session object to "1".
				GrBaseInfo.gSessionObj.setBindPhone("1");
				// Notifies the home dialog cached for the same Activity.
				GrHomeDialog.getInstance(getActivity()).onBindPhoneSucListener();
				if (instance != null) {
					instance.dismiss();
				}
			}
		} else {
			// 发送验证码失败时立即停止倒计时，允许重新获取
			if ("1".equals(tag)) {
				timer.cancel();
				mCodeBtn.setEnabled(true);
				mCodeBtn.setText("获取验证码");
			}
			// On failure the server's message is shown as it is, or a network message when there
			// was no response.
			ToastUtils.toastShow(getActivity(), rr == null ? "网络故障，请检查" : rr.getMsg());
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

	@Override
	protected void updata(View view) {
		// Unlike the register and password dialogs, the logo here depends only on
		// SOLSAVIO_LOGO_SHOW being 1, with no channel-key check.
		if (Util.getIntFromMateData(getActivity(), "SOLSAVIO_LOGO_SHOW") == 1) {
			mLogo.setImageResource(R.drawable.gr_login_logo_tab);
		}
	}
}
