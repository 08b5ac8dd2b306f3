/*
 * Shows the account login dialog and keeps the most recent one per activity in a static instance.
 * The user types an account and password, or picks one from a popup of saved logins. Login first
 * checks the lengths, then starts a spinner, registers mHandler with GrLoginControl and starts the
 * login thread. mHandler turns the reply code into a toast and a result code for the process
 * listener, then clears isLogining so clicks work again. With no saved logins, updata requests a
 * random account in the background, and onGrRequestFinished fills the fields, saves a snapshot of
 * the dialog and notifies the register listener.
 */
package com.solsavio.mobile.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solsavio.game.sdk.utils.GRHttpUtils;
import com.solsavio.mobile.SolsaVioCallBackListener;
import com.solsavio.mobile.GrControlCenter;
import com.solsavio.mobile.GrLoginControl;
import com.solsavio.mobile.base.GrSmallDialog;
import com.solsavio.mobile.base.R;
import com.solsavio.mobile.custom.CustProgressDialog;
import com.solsavio.mobile.dialog.common.GrTipDialog;
import com.solsavio.mobile.log.Log;
import com.solsavio.mobile.status.GrBaseInfo;
import com.solsavio.mobile.utils.SolsaVioThreadManager;
import com.solsavio.mobile.widget.view.GrFcmDialog;
import com.solsavio.sdk.net.GrRequestCallback;
import com.solsavio.sdk.net.model.FastRegResult;
import com.solsavio.sdk.net.model.LoginInfo;
import com.solsavio.sdk.net.model.LoginReturn;
import com.solsavio.statistics.util.ScreenUtils;
import com.solsavio.statistics.util.ToastUtils;
import com.solsavio.statistics.util.Util;

import java.util.List;

public class GrLoginDialog extends GrSmallDialog implements GrRequestCallback {
	private static final String TAG = "GrLoginDialog";
	/**
	 * Replaced when getInstance is called from a different activity, and cleared by dismiss.
	 */
	private static GrLoginDialog instance;
	/**
	 * Saved logins shared by every instance; updata uses it to choose between hiding the
	 * forget-password row and requesting a random account, and it feeds the history popup.
	 */
	private static List<LoginInfo> mLoginInfoList;
	private Button mLoginButton;
	private Button mRegisterButton;
	private EditText mAccount;
	private EditText mPassword;
	private ImageView mImageRemote;
	private View mLoginProgress;
	private ImageView mLoginMore;
	private LinearLayout mLayout;
	private PopupWindow pop;
	private LoginHistoryAdapter mAdapter;
	private ListView mListView;
	/**
	 * Passed to startLoginThread; true when the password sent differs from mCurrPassword, meaning
	 * the user edited it rather than taking a prefilled or history value.
	 */
	private boolean isInput = false;
	/**
	 * Guard while a login is in flight: onClick ignores every click until mHandler resets it.
	 */
	private boolean isLogining = false;
	private boolean isShow = false;
	private CheckBox mCB_ShowPassWord;
	private ImageView mBackBtn;
	private ImageView mLogo;
	private String mAccountText;
	private String mPasswordText;
	/**
	 * The password last filled in by code (prefill or history pick), compared at login time to
	 * derive isInput.
	 */
	private String mCurrPassword = "";
	private ImageView mDeleteAccount;
	private ImageView mDeletePassword;
	private TextView mForgetPassword;
	private boolean isAccountHasFocus = false;
	private Dialog mProgressdialog = null;

	private FastRegResult fastResult;
	private String mChannelKey = "";
	
	/**
	 * Receives the login result after onClick registers it. -96 and -97 report -100 after input or
	 * parameter errors, -95 is success and reports 0, -98 is a server rejection and reports -4,
	 * -99 is a network error and reports -3.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Any other message code falls to default and reports this -100.
			int resultCode = -100;
			switch (msg.what) {
			case -96:
				mImageRemote.clearAnimation();
				mLoginProgress.setVisibility(android.view.View.GONE);
				ToastUtils.toastShow(getActivity(),
						R.string.gr_input_form_error);
				resultCode = -100;
				break;
			case -97:
				mImageRemote.clearAnimation();
				mLoginProgress.setVisibility(android.view.View.GONE);
				ToastUtils.toastShow(getActivity(),
						R.string.gr_error_parameters);
				resultCode = -100;
				break;
			case -95:
				// On success the dialog closes itself and every other login dialog; dismiss also
				// clears instance.
				instance.dismiss();
				GrLoginControl.clearAllDialog();
				resultCode = 0;
				mLoginProgress.setVisibility(android.view.View.GONE);
				// A failure reading the session fields is caught here, so the result below is
				// still reported.
				try {
					// The tip dialog is only shown when the session requires verification and its
					// fcm value is not "1"; mTipHandler opens GrFcmDialog when the tip replies
					// 10020.
					if(GrBaseInfo.gSessionObj.getCheck_verified() == 1 && !GrBaseInfo.gSessionObj.getFcm().equals("1")){
						dialog(getActivity(),"按照国家的相关规则，请登记您的真实信息",1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case -98:
				mImageRemote.clearAnimation();
				mLoginProgress.setVisibility(android.view.View.GONE);
				if (msg.obj != null) {
					// The server message is preferred; without one, the toast shows the error
					// code.
					LoginReturn info = (LoginReturn) msg.obj;
					if (info.getMsg()!=null) {
						ToastUtils.toastShow(getActivity(),info.getMsg());
					}else {
						ToastUtils.toastShow(getActivity(),"错误码 : "+info.getError());
					}
				}
				resultCode = -4;
				break;
			case -99:
				mImageRemote.clearAnimation();
				mLoginProgress.setVisibility(android.view.View.GONE);
				ToastUtils.toastShow(getActivity(), R.string.gr_network_error);
				resultCode = -3;
				break;

			default:
				break;
			}
			// Runs for every message, including unknown ones: it reopens clicks, unregisters this
			// handler and forwards resultCode.
			GrLoginDialog.this.isLogining = false;
			GrLoginControl.setmHandler(null);
			if (SolsaVioCallBackListener.mOnLoginProcessListener!=null) {
				SolsaVioCallBackListener.mOnLoginProcessListener.sendEmptyMessage(resultCode);
			}
		}
	};
	
	public GrLoginDialog(Activity activity) {
		super(activity);
		instance = this;
		// String concatenation turns a null metadata value into the text "null", so the equals
		// call in updata cannot meet null.
		mChannelKey = GRHttpUtils.getStringFromMateData(activity, "SOLSAVIO_CHANNEL_KEY")+"";
	}
	
	/**
	 * Sends -1 to the process listener; the back key handler in initView calls it.
	 */
	private void exitLogin() {
		if(SolsaVioCallBackListener.mOnLoginProcessListener!=null){
			SolsaVioCallBackListener.mOnLoginProcessListener.sendEmptyMessage(-1);
		}
	}
	
	/**
	 * 获取GrLoginDialog的实例
	 * **/
	public static GrLoginDialog getInstance(Activity activity) {
		// An existing dialog is reused only for the same activity; after dismiss, instance is null
		// and a new dialog is built.
		if (instance == null || instance.getActivity() != activity) {
			instance = new GrLoginDialog(activity);
		}
		return instance;
	}
	
	public static void setList(List<LoginInfo> loginMessageList) {
		mLoginInfoList = loginMessageList;
	}
	
	// 账号登陆
	@Override
	public View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.gr_login, null);
		Log.i(TAG, "onCreate");
		return view;
	}
	
	@Override
	protected void initView(View view) {
		mBackBtn = (ImageView) view
				.findViewById(R.id.gr_dialog_title_bar_button_left);
		mBackBtn.setVisibility(android.view.View.GONE);
		mLogo = (ImageView) view.findViewById(R.id.gr_dialog_title_bar_button);
		mAccount = (EditText) view.findViewById(R.id.gr_account_login_account);
		mPassword = (EditText) view.findViewById(R.id.gr_account_login_password);
		mLoginButton = (Button) view.findViewById(R.id.gr_account_login_log);
		mLoginButton.setOnClickListener(this);
		mRegisterButton = (Button) view.findViewById(R.id.gr_account_login_reg);
		mRegisterButton.setOnClickListener(this);
		mLoginMore = (ImageView) view.findViewById(R.id.gr_account_login_more);
		mLoginMore.setOnClickListener(this);
		mForgetPassword = (TextView) view.findViewById(R.id.gr_login_forget_password);
		mForgetPassword.setOnClickListener(this);

		mLayout = (LinearLayout) view.findViewById(R.id.gr_account_layout);

		mImageRemote = (ImageView) view.findViewById(R.id.gr_login_remote);

		mLoginProgress = view.findViewById(R.id.gr_login_progress);
		mLoginProgress.setOnClickListener(this);
		mLoginProgress.setVisibility(android.view.View.GONE);

		mLoginProgress.setOnClickListener(this);
		
		mDeleteAccount = (ImageView) view.findViewById(R.id.gr_login_del_account);
		mDeleteAccount.setOnClickListener(this);
		
		mDeletePassword = (ImageView) view.findViewById(R.id.gr_login_del_password);
		mDeletePassword.setOnClickListener(this);
		
		// The key listener returns false, so the back press still gets default handling after -1
		// is reported on key release.
		setCanceledOnTouchOutside(false);
		setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					android.util.Log.i("solsavio", keyCode+"");
					exitLogin();
				}
				return false;
			}
		});
	}

	@Override
	protected void updata(View view) {
		// The tab logo is used unless the channel key is "GRSDK" and SOLSAVIO_LOGO_SHOW is not 1.
		if(!mChannelKey.equals("GRSDK") || Util.getIntFromMateData(getActivity(), "SOLSAVIO_LOGO_SHOW") == 1){
			mLogo.setImageResource(R.drawable.gr_login_logo_tab);
		}
		
		
		// Shows the values stored by setAccountText and setPasswordText, and records the prefilled
		// password so logging in unchanged counts as not typed.
		mAccount.setText(mAccountText);
		mPassword.setText(mPasswordText);
		mCurrPassword = mPassword.getText().toString();

		// Gaining focus shows the clear icon only if the field has text; any focus change closes
		// the history popup.
		mAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String account = mAccount.getText().toString();
				closePopWindow();
				if (hasFocus) {
					if (account != null && !account.equals("")) {
						mDeleteAccount.setVisibility(View.VISIBLE);
					}
					isAccountHasFocus = true;
				} else {
					mDeleteAccount.setVisibility(View.GONE);
					isAccountHasFocus = false;
				}
			}
		});

		mPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String password = mPassword.getText().toString();
				closePopWindow();
				if (hasFocus) {
					if (password != null && !password.equals("")) {
						mDeletePassword.setVisibility(View.VISIBLE);
					}
				} else {
					mDeletePassword.setVisibility(View.GONE);
				}
			}
		});
		// INVISIBLE keeps the row's space in the layout. The show-password checkbox is wired only
		// in the branch without history.
		if (mLoginInfoList != null && mLoginInfoList.size() >= 1) {
			view.findViewById(R.id.gr_forget_password_layout).setVisibility(
					View.INVISIBLE);
		} else {
			// 没有登录记录时，请求随机账号
			getRandomAccount(getActivity());
			mCB_ShowPassWord = (CheckBox) view
					.findViewById(R.id.gr_cbox_showpwd);
			mCB_ShowPassWord
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton button,
								boolean isChecked) {
							if (isChecked) {
								mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							} else {
								mPassword.setInputType(InputType.TYPE_CLASS_TEXT
										| InputType.TYPE_TEXT_VARIATION_PASSWORD);
							}
						}
					});
			// The change listener fires only on later toggles, so a box that starts checked is
			// applied here.
			if (mCB_ShowPassWord.isChecked()) {
				mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (isLogining) {
			return;
		}
		if (view == mLoginButton) {
			isLogining = true;
			String account = mAccount.getText().toString();
			String password = mPassword.getText().toString();
			closePopWindow();
			// Example: picking a history entry sets mCurrPassword to "abc123"; logging in with
			// "abc123" gives isInput false, and editing it gives true.
			if (mCurrPassword.equals(password)) {
				isInput = false;
			} else {
				isInput = true;
			}
			if (checkLoginInputText(account, password)) {
				mLoginProgress.setVisibility(View.VISIBLE);
				Animation anim = AnimationUtils.loadAnimation(getActivity(),
						R.anim.gr_login_anim);
				anim.setInterpolator(new LinearInterpolator());
				mImageRemote.startAnimation(anim);
				// The handler is registered before the thread starts, so the result has a
				// receiver.
				GrLoginControl.setmHandler(mHandler);
				GrLoginControl.getInstance().startLoginThread(getActivity(),
						account, password, isInput);
			}else {
				// No result message will come for invalid input, so the guard is cleared here.
				isLogining = false;
			}
		} else if (view == mRegisterButton) {
			GrRegisterDialog.getInstance(getActivity()).show();
		} else if (view == mLoginProgress) {
			mImageRemote.clearAnimation();
			mLoginProgress.setVisibility(android.view.View.GONE);
		} else if (view == mLoginMore) {
			clickLoginMore();
		} else if (view == mForgetPassword) {
			GrForgetPwdDialog.getInstance(getActivity()).show();
		} else if (view == mDeleteAccount) {
			// Clearing the account also clears its password, since the two belong together.
			mAccount.setText("");
			mPassword.setText("");
			mDeleteAccount.setVisibility(View.GONE);
		} else if (view == mDeletePassword) {
			mPassword.setText("");
			mDeletePassword.setVisibility(View.GONE);
		
		} else {
			Log.i(TAG, "onClick default");
		}

	}

	// 点击更多时触发该方法
	private void clickLoginMore() {
		// The first call builds the adapter, list and popup at mLayout's width; later calls toggle
		// the popup. After closePopWindow nulls pop, a new PopupWindow is built around the same
		// ListView and adapter.
		if (mLoginInfoList == null || mLoginInfoList.size() < 1) {
			return;
		}
		if (pop == null) {
			if (mAdapter == null) {
				mAdapter = new LoginHistoryAdapter();
				mListView = new ListView(getActivity());
				mListView.setAdapter(mAdapter);
			}
			pop = new PopupWindow(mListView, mLayout.getWidth(),
					ViewGroup.LayoutParams.WRAP_CONTENT);
			pop.showAsDropDown(mLayout);
			isShow = true;
		} else {
			if (isShow) {
				pop.dismiss();
				isShow = false;
			} else if (!isShow) {
				pop.showAsDropDown(mLayout);
				isShow = true;
			}
		}
	}

	/**
	 * Acts only while the popup is showing, and drops the popup so clickLoginMore builds a fresh
	 * one.
	 */
	private void closePopWindow() {
		if (isShow && pop != null) {
			pop.dismiss();
			pop = null;
			isShow = false;
		}
	}
	

	/**
	 * Each row shows a saved account name, with a check mark when it equals the account field.
	 * Tapping a row fills both fields, closes the popup and refreshes the marks.
	 */
	class LoginHistoryAdapter extends BaseAdapter {

		private LayoutInflater mInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public LoginHistoryAdapter() {
			Log.i(TAG, "mLoginInfoList size:" + mLoginInfoList.size());
		}

		@Override
		public int getCount() {
			return mLoginInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.i(TAG, "getView position:" + position);
			final String name = mLoginInfoList.get(position).getU();
			final String password = mLoginInfoList.get(position).getP();
			Holder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.gr_login_history_popup, null);
				holder = new Holder();
				holder.view = (TextView) convertView
						.findViewById(R.id.gr_history_account);
				holder.image = (ImageView) convertView
						.findViewById(R.id.gr_account_is_select);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			if (holder != null) {
				// Row and child view ids are set to the list position.
				convertView.setId(position);
				holder.setId(position);
				holder.view.setText(name);
				if (name.equals(mAccount.getText().toString())) {
					holder.image.setVisibility(android.view.View.VISIBLE);
				} else {
					holder.image.setVisibility(android.view.View.GONE);
				}
				holder.view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pop.dismiss();
						mAccount.setText(name);
						mPassword.setText(password);
						// Recording the picked password makes an unchanged login send isInput
						// false.
						mCurrPassword = password;
						// pop is dismissed but kept, so the next clickLoginMore shows it again
						// through its toggle branch.
						isShow = false;
						mAdapter.notifyDataSetChanged();
					}
				});
			}
			return convertView;
		}

		class Holder {
			TextView view;
			ImageView image;

			void setId(int id) {
				view.setId(id);
				image.setId(id);
			}
		}
	}

	/**
	 * Needs an account of at least 4 characters and a password of at least 6; only the first
	 * failing rule is shown. Example: "abc" with "123456" fails on the account.
	 */
	public boolean checkLoginInputText(String account, String password) {
		boolean result = false;

		if(account == null || account.length() < 4){
			ToastUtils.toastShow(getActivity(), R.string.gr_grAcount_check);
		}else if(password == null || password.length() < 6){
			ToastUtils.toastShow(getActivity(), R.string.gr_password_null);
		} else{
			result = true;
		}
		return result;
	}

	@Override
	public void dismiss() {
		// Clearing instance makes the next getInstance build a new dialog.
		super.dismiss();
		instance = null;
	}

	/**
	 * A null value is ignored. Otherwise the value is stored for updata and written at once if the
	 * views already exist.
	 */
	public void setAccountText(String account) {
		if (account != null) {
			this.mAccountText = account;
			if (mAccount != null) {
				mAccount.setText(this.mAccountText);
			}
		}
	}

	/**
	 * Same rules as setAccountText: null is ignored, and the field is updated only once the view
	 * exists.
	 */
	public void setPasswordText(String password) {
		if (password != null) {
			this.mPasswordText = password;
			if (mPassword != null) {
				mPassword.setText(this.mPasswordText);
			}
		}
	}

	/**
	 * onClick overwrites this on every login attempt, so it matters only before the next click.
	 */
	public void setIsInput(boolean isInput) {
		this.isInput = isInput;
	}
	
	/**
	 * Runs the request on the shared thread pool; the result comes back through
	 * onGrRequestFinished, because this dialog is passed as the callback.
	 */
	private void getRandomAccount(final Context context) {
		Log.i("execute random account");
		SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			
			@Override
			public void run() {
				GrLoginControl.getInstance().getRandomAccount(context, FastRegResult.class.getName(), GrLoginDialog.this);
			}
		});
	}

	@Override
	public void onGrRequestFinished(String tag, Object request) {
		Log.i("enter fast req");
		FastRegResult result = (FastRegResult) request;
		if (result == null) {
			ToastUtils.toastShow(getActivity(), "网络异常，请检查后重试！");
		}else {
			Log.i("fast req result not null, isAccountHasFocus is "+isAccountHasFocus);
			if (result!=null && !TextUtils.isEmpty(result.getUname())) {
				Log.i("uname = "+result.getUname());
				
				fastResult = result;
				if (mAccount != null) {
					mAccount.setText(result.getUname());
					Log.i("account not null");
				}
				if (mPassword != null) {
					mPassword.setText(result.getPwd());
					Log.i("wdp not null");
				}
				if (fastResult != null && fastResult.getUname()!=null){
					
					// If the control center's continue flag is set, a progress dialog is handed to
					// it; otherwise the flag is turned on.
					if (GrControlCenter.getInstance()
							.isContinue()) {
						mProgressdialog = new CustProgressDialog(
								getActivity(),
								R.style.gr_LoginDialog,
								getActivity().getString(
										R.string.gr_is_logining));
						GrControlCenter.getInstance()
								.setmDialog(mProgressdialog);
					} else {
						GrControlCenter.getInstance()
								.setContinue(true);
					}
					// The snapshot is taken only when both fields hold text, so it shows the
					// filled-in account. Register code 0 follows the save.
					if (mAccount != null && mPassword != null && mAccount.getText().toString() != null && mPassword.getText().toString() != null && !mAccount.getText().toString().equals("") && !mPassword.getText().toString().equals("") ) {
						Bitmap mBitmap = ScreenUtils.snapShotDialog(getActivity(), GrLoginDialog.this);
						ScreenUtils.saveBitmap(getActivity(), mBitmap);
						ToastUtils.toastShow(getActivity(), "系统将自动为你保存你的帐号和密码到相册里，请注意查看");
						callRegisterListener(0);
					}
				}else {
					ToastUtils.toastShow(getActivity(), "没有获得默认账号");
				}
			}
		}
	}
	
	/**
	 * Does nothing when no register listener is set.
	 */
	private void callRegisterListener(int code) {
		if(SolsaVioCallBackListener.mRegisterListener!=null){
			SolsaVioCallBackListener.mRegisterListener.sendEmptyMessage(code);
		}
	}
	
	
	/**
	 * Tip replies go to mTipHandler; tipType is passed through unchanged.
	 */
	private void dialog(Activity activity,String msg,int tipType){
		GrTipDialog dialog=new GrTipDialog(activity,msg,mTipHandler,tipType);
		dialog.show();
	}
	
	/**
	 * Only reply code 10020 is handled, by opening GrFcmDialog; every other code is ignored.
	 */
	private Handler mTipHandler=new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10020:
				GrFcmDialog.getInstance(getActivity()).show();
				break;
			}
		};
	};

	@Override
	public void onStart() {
		// Passes 0.9 by 0.9 to the base sizing, then turns on the outside-touch callback that
		// calls onTouchOutside.
		onStart(0.9, 0.9).setOnOutSideListener();
	}

	@Override
	public void onTouchOutside() {
		// Touching outside hides the soft keyboard; the dialog stays open because initView
		// disabled cancel on outside touch.
		Util.hideSoftInputForDialogFragment(GrLoginDialog.this, getActivity());
	}
	
}
