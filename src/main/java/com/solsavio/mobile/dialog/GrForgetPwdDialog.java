/*
 * Runs password recovery by phone. The user enters an account and a phone number, requests an SMS
 * code (request type 1), then submits the code (type 2). Each request runs on a thread pool
 * through GrLoginControl, which reports back to onGrRequestFinished with the type as the tag. A
 * successful check opens the set-password dialog; its onChangePwdUsePhoneListener callback stops
 * the countdown and closes this dialog. The isChanging flag drops new requests while one is in
 * flight, and a 60-second countdown keeps the get-code button disabled after a code is requested.
 */
package com.solsavio.mobile.dialog;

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

import com.solsavio.game.sdk.utils.GRHttpUtils;
import com.solsavio.mobile.GrControlCenter;
import com.solsavio.mobile.GrListeners;
import com.solsavio.mobile.GrLoginControl;
import com.solsavio.mobile.GrSetPwdControl;
import com.solsavio.mobile.base.CommonFunctionUtils;
import com.solsavio.mobile.base.GrSmallDialog;
import com.solsavio.mobile.base.R;
import com.solsavio.mobile.custom.CustProgressDialog;
import com.solsavio.mobile.log.Log;
import com.solsavio.mobile.utils.SolsaVioThreadManager;
import com.solsavio.mobile.utils.PhoneFormatCheckUtils;
import com.solsavio.mobile.widget.view.GrOnlineServiceDialog;
import com.solsavio.sdk.net.model.CommenHttpResult;
import com.solsavio.statistics.util.ToastUtils;
import com.solsavio.statistics.util.Util;

public class GrForgetPwdDialog extends GrSmallDialog implements GrListeners.OnChangePwdUsePhoneListener{

	private static final String TAG = "GrForgetPwdDialog";

	/**
	 * One shared dialog per Activity, replaced by getInstance when another Activity asks.
	 */
	private static GrForgetPwdDialog instance = null;
	
	private ImageView  mBackBtn, mOnlineServiceBtn,mLogo;
	private EditText mAccountEdit,mPhoneEdit,mCodeEdit;
	private Button mConfirmBtn;
	private TextView mPhoneBtn;
	private Dialog mProgressdialog = null;
	
	/**
	 * Set when a request starts and cleared in onGrRequestFinished; while it is true, toFindPwd
	 * ignores calls.
	 */
	private boolean isChanging = false;
	/**
	 * Trimmed account text from the last button press, later handed to the set-password dialog.
	 */
	private String userAccount;
	
	/**
	 * Static, so each new instance overwrites it. The + "" turns a null lookup into the text
	 * "null".
	 */
	private static String mChannelKey = "";
	
	// 倒计时
	CountDownTimer timer = new CountDownTimer(60000,1000) {
		
		@Override
		public void onTick(long millisUntilFinished) {
			mPhoneBtn.setText(millisUntilFinished/1000+"秒后重试");			
		}
		
		@Override
		public void onFinish() {
			// Restores the get-code button; onChangePwdUsePhoneListener also calls this directly.
			mPhoneBtn.setEnabled(true);
			mPhoneBtn.setText("获取验证码");
		}
	};
	
	public static GrForgetPwdDialog getInstance(Activity activity){
		// Reference comparison: only the same Activity object reuses the existing dialog.
		if(instance == null || instance.getActivity() != activity){
			instance = new GrForgetPwdDialog(activity);		
		}
		return instance;
	}
	public GrForgetPwdDialog(Activity activity) {
		super(activity);
		mChannelKey = GRHttpUtils.getStringFromMateData(activity, "SOLSAVIO_CHANNEL_KEY") + "";
	}
	
	@Override
	protected View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
		// The window animation is set on the dialog's window before the layout is inflated.
		getWindow().setWindowAnimations(R.style.gr_dialogWindowAnim);
		View v = inflater.inflate(R.layout.gr_forgetpwd, null);
		Log.i(TAG, "onCreate");
		return v;
	}
	
	@Override
	protected void updata(View view) {
		// Any channel key other than the exact text "GRSDK" always shows the logo; only that key
		// depends on SOLSAVIO_LOGO_SHOW.
		if(!mChannelKey.equals("GRSDK")){
			mLogo.setImageResource(R.drawable.gr_login_logo_tab);
		} else {
			if (Util.getIntFromMateData(getActivity(), "SOLSAVIO_LOGO_SHOW") == 1){
				mLogo.setImageResource(R.drawable.gr_login_logo_tab);
			}
		}
	}
	
	@Override
	protected void initView(View view) {
		
		mLogo = (ImageView)view.findViewById(R.id.gr_dialog_title_bar_button);
		mOnlineServiceBtn = (ImageView)view.findViewById(R.id.gr_online_service_forgetpwd);
		mAccountEdit = (EditText)view.findViewById(R.id.gr_forgetpwd_account_dialog);
		mPhoneEdit = (EditText)view.findViewById(R.id.gr_forgetpwd_phone_dialog);
		mCodeEdit = (EditText)view.findViewById(R.id.gr_code_forgetpwd_dialog);
		mBackBtn = (ImageView)view.findViewById(R.id.gr_dialog_title_bar_button_left);
		mPhoneBtn = (TextView)view.findViewById(R.id.gr_getcode_forgetpwd_dialog);
		mConfirmBtn = (Button)view.findViewById(R.id.gr_account_forgetpwd_log_dialog);
		
		mOnlineServiceBtn.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
		mPhoneBtn.setOnClickListener(this);
		mConfirmBtn.setOnClickListener(this);
		this.setCanceledOnTouchOutside(false);
	}
	
	
	public boolean checkInput(String account, String phone){
		boolean perfect = true;
		// TextUtils.isEmpty treats both null and "" as empty, so either one fails the check.
		if(TextUtils.isEmpty(account) || TextUtils.isEmpty(phone)){
			perfect = false;
		}
		return perfect;
	}
	
	@Override
	public void dismiss() {
		// Clearing the fields means the shared instance shows blank inputs the next time it is
		// shown.
		mAccountEdit.setText("");
		mPhoneEdit.setText("");
		mCodeEdit.setText("");
		super.dismiss();
	}
	
	private void toFindPwd(final String username, final String userPhone, final String code,final int type){
		
		// Drops the call if a request is already running, so repeated taps do not start parallel
		// requests or stack progress dialogs.
		if(!isChanging){
			isChanging = true;
			GrControlCenter.getInstance().setContinue(true);
			mProgressdialog = new CustProgressDialog(getActivity(),R.style.gr_LoginDialog, getContext().getString(R.string.gr_progress_wait));
			mProgressdialog.show();
			// The network call runs on the thread pool, off the calling thread.
			SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
				
				@Override
				public void run() {
					
					// type 1 requests an SMS code and ignores code; any other type checks the
					// code. The type is sent as text and comes back as the tag in the callback.
					if(type == 1){
						GrLoginControl.getInstance().startFindPasswordCode(getContext(),username, userPhone, type+"", GrForgetPwdDialog.this);
					}else{
						GrLoginControl.getInstance().startPasswordCodeCheck(getContext(),username, userPhone, code, type+"", GrForgetPwdDialog.this);
					}
				}
			});
			
		}
	}
	
	@Override
	public void onGrRequestFinished(String tag, Object result) {
		
		// The progress dialog and the isChanging guard are reset before the result is inspected,
		// so every outcome, including a null result, allows a new request.
		CommonFunctionUtils.cancelDialog(mProgressdialog);
		isChanging = false;
		CommenHttpResult rr = (CommenHttpResult) result;
		if (rr == null){
			ToastUtils.toastShow(getContext(), "网络故障，请检查");
			
		}else{
			
			// tag carries the request type ("1" or "2"); any non-numeric value makes parseInt throw.
			int type = Integer.parseInt(tag);
			if (rr.getRet() == 1){
				if (type == 1) {
					ToastUtils.toastShow(getContext(), "验证码已发送");
				}else{
					ToastUtils.toastShow(getContext(), "验证成功");
					// Passes this dialog as the listener, so onChangePwdUsePhoneListener runs once
					// the new password is set.
					GrSetPwdControl.createSetPwdDialog(getActivity(), this, userAccount).show();
				}
			}else{
				// A failed code request stops the countdown and re-enables the button for an
				// immediate retry. A failed code check (tag "2") leaves any countdown running.
				if(tag.equals("1")){
					timer.cancel();
					mPhoneBtn.setEnabled(true);
					mPhoneBtn.setText("获取验证码");
				}
				ToastUtils.toastShow(getContext(), rr.getMsg());
			}
		}
		
	}
	
	@Override
	public void onClick(View v) {
		
		// These are separate ifs, but v is a single view, so at most one branch applies.
		if (v == mOnlineServiceBtn){
			// 在线客服按钮点击事件
			new GrOnlineServiceDialog(getActivity(), 0).show();
		}
		if(v == mBackBtn){
			if(instance != null){
				instance.dismiss();
			}
		}
		
		if(v == mPhoneBtn){
			String phone = mPhoneEdit.getText().toString().trim();
			
			userAccount = mAccountEdit.getText().toString().trim();
			// The first failing check shows a toast and stops: the trimmed account must be 6 to 18
			// characters, and the phone must be non-empty and pass isPhoneLegal.
			if(TextUtils.isEmpty(userAccount)){
				ToastUtils.toastShow(getActivity(), "用户名不能为空");
			} else if(userAccount.length() < 6){
				ToastUtils.toastShow(getActivity(), "用户名不能小于6个字符");
			} else if(userAccount.length() > 18){
				ToastUtils.toastShow(getActivity(), "用户名不能大于18个字符");
			} else if(TextUtils.isEmpty(phone)){
				ToastUtils.toastShow(getActivity(), "手机号码不能为空");
			} else if (!PhoneFormatCheckUtils.isPhoneLegal(phone)) {
				ToastUtils.toastShow(getActivity(), "手机号码格式错误");
			} else {
				// The countdown starts and the button is disabled before the request is queued.
				timer.start();
				mPhoneBtn.setEnabled(false);
				toFindPwd(userAccount, phone, "", 1);
			}
		}
		if(v == mConfirmBtn){
			String code = mCodeEdit.getText().toString().trim();
			String phone = mPhoneEdit.getText().toString().trim();
			userAccount = mAccountEdit.getText().toString().trim();
			if(TextUtils.isEmpty(userAccount)){
				ToastUtils.toastShow(getActivity(), "用户名不能为空");
			} else if(userAccount.length() < 6){
				ToastUtils.toastShow(getActivity(), "用户名不能小于6个字符");
			} else if(userAccount.length() > 18){
				ToastUtils.toastShow(getActivity(), "用户名不能大于18个字符");
			} else if(TextUtils.isEmpty(phone)){
				ToastUtils.toastShow(getActivity(), "手机号码不能为空");
			} else if (!PhoneFormatCheckUtils.isPhoneLegal(phone)) {
				ToastUtils.toastShow(getActivity(), "手机号码格式错误");
			} else if(TextUtils.isEmpty(code)){
				ToastUtils.toastShow(getActivity(), "验证码不能为空");
			} else {
				toFindPwd(userAccount, phone, code, 2);
			}
		}
		
	}

	@Override
	public void onChangePwdUsePhoneListener() {
		// Called after the new password is set; stops the countdown so onTick does not update a
		// dismissed dialog, puts the get-code button back as onFinish does, then closes the shared
		// instance.
		if(instance != null){
			timer.cancel();
			timer.onFinish();
			instance.dismiss();
		}

	}
	@Override
	public void onStart() {
		this.onStart(0.9, 0.9).setOnOutSideListener();
	}
	
	@Override
	public void onTouchOutside() {
		// Hides the soft keyboard when the user touches outside the dialog.
		Util.hideSoftInputForDialogFragment(this, getActivity());
	}
}
