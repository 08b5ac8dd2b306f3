/*
 * Collects a real name and an 18-character ID number, checks them on the device, and sends them to
 * SystemService.fcm on a pool thread with this dialog as the listener for the reply. onClick
 * validates the input and calls toSetFcm, which blocks repeat submits with isChanging and shows a
 * progress dialog. onGrRequestFinished clears both, and on ret 1 it records the verified flag in
 * the session, updates GrHomeDialog and closes. getInstance keeps one shared dialog per Activity.
 */
package com.solsavio.mobile.widget.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.solsavio.mobile.GrControlCenter;
import com.solsavio.mobile.base.CommonFunctionUtils;
import com.solsavio.mobile.base.GrSmallDialog;
import com.solsavio.mobile.base.R;
import com.solsavio.mobile.custom.CustProgressDialog;
import com.solsavio.mobile.log.Log;
import com.solsavio.mobile.status.GrBaseInfo;
import com.solsavio.mobile.utils.SolsaVioThreadManager;
import com.solsavio.sdk.net.service.SystemService;
import com.solsavio.statistics.util.ToastUtils;
import com.solsavio.statistics.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class GrFcmDialog extends GrSmallDialog {
	private static final String TAG = "GrFcmDialogFragment";
	private ImageView mLogo;
	private ImageView mBackBtn;
	private ImageView mCloseBtn;
	private EditText mRealName;
	private EditText mIdCard;
	private Button mConfirmBtn;
	/**
	 * True from a submit until onGrRequestFinished runs; while it is set, further confirm taps
	 * send nothing.
	 */
	private boolean isChanging = false;
	private static GrFcmDialog instance;
	private Dialog mProgressdialog = null;

	public GrFcmDialog(Activity activity) {
		super(activity);
	}

	/**
	 * Later calls return the existing dialog; a call with another Activity builds a new one for it.
	 */
	public static GrFcmDialog getInstance(Activity activity) {
		if (instance == null || instance.getActivity() != activity) {
			instance = new GrFcmDialog(activity);
		}
		return instance;
	}

	@Override
	public View bindLayout(LayoutInflater inflater, Bundle mBundle) {
		View view = inflater.inflate(R.layout.gr_fcm, null);
		Log.i(TAG, "onCreateView");
		return view;
	}

	@Override
	public void dismiss() {
		// getInstance hands back the same dialog, so without clearing here the next show would
		// still hold the last entries.
		mRealName.setText("");
		mIdCard.setText("");
		super.dismiss();
	}

	@Override
	protected void initView(View view) {
		mLogo=(ImageView)view.findViewById(R.id.gr_dialog_title_bar_button);
		mBackBtn = (ImageView) view.findViewById(R.id.gr_dialog_title_bar_button_left);
		mCloseBtn = (ImageView) view.findViewById(R.id.gr_dialog_title_bar_button_right);
		mRealName = (EditText) view.findViewById(R.id.gr_realname_edit);
		mIdCard = (EditText) view.findViewById(R.id.gr_idCard);
		mConfirmBtn = (Button) view.findViewById(R.id.gr_fcm_confirm_btn);
		mConfirmBtn.setOnClickListener(this);
		mCloseBtn.setVisibility(View.GONE);
		mBackBtn.setVisibility(View.VISIBLE);
		mBackBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View clickView) {

		// The back button closes the shared instance, which for the same Activity is this dialog.
		if (clickView == mBackBtn) {
			if (instance!=null) {
				instance.dismiss();
			}
		} else if (clickView == mConfirmBtn) {
			String realName = mRealName.getText().toString().trim();
			String idCard = mIdCard.getText().toString().trim();
			// Checks run in order and stop at the first failure: empty name, then a name that is
			// not Chinese or is outside 2 to 6 characters, then an empty ID, then an ID that is
			// not exactly 18 characters. For example, a 7-character Chinese name fails the length
			// check before the ID is looked at.
			if (TextUtils.isEmpty(realName)) {
				ToastUtils.toastShow(getActivity(), "真实姓名不能为空");
			} else {
				if (Util.checkNameChese(realName) && realName.length() >= 2
						&& realName.length() <= 6) {
					if (TextUtils.isEmpty(idCard)) {
						ToastUtils.toastShow(getActivity(), "身份证号码不能为空");
					} else {
						if (idCard.length() != 18) {
							ToastUtils.toastShow(getActivity(), "请输入18位身份证号码");
						} else {
							toSetFcm(getActivity(), realName, idCard);
						}
					}
				} else {
					ToastUtils.toastShow(getActivity(), "真实姓名必须为中文字符，并且只能为2-6个字符");
				}
			}
		}
	}

	private void toSetFcm(Context context, final String realName,
			final String idCard) {
		// Only one request may be pending at a time; the flag is reset only in
		// onGrRequestFinished.
		if (!isChanging) {
			isChanging = true;
			GrControlCenter.getInstance().setContinue(true);
			mProgressdialog = new CustProgressDialog(getActivity(),
					R.style.gr_LoginDialog, getActivity().getString(
							R.string.gr_progress_wait));
			mProgressdialog.show();
			// The network call runs off the UI thread, and its reply arrives in this dialog's
			// onGrRequestFinished, where it is cast to String.
			SolsaVioThreadManager.THREAD_POOL_EXECUTOR
					.execute(new Runnable() {
						@Override
						public void run() {
							SystemService.getInstance().fcm(GrBaseInfo.gAppId,
									realName, idCard, String.class.getName(),
									GrFcmDialog.this,GrBaseInfo.gChannelId);
						}
					});
		}
	}

	@Override
	public void onGrRequestFinished(String mark, Object mResult) {
		// Progress and the busy flag are cleared before parsing, so a reply that fails to parse
		// still allows another submit.
		CommonFunctionUtils.cancelDialog(mProgressdialog);
		isChanging = false;
		String responseString = (String) mResult;
		try {
			JSONObject result = new JSONObject(responseString);
			int ret = result.getInt("ret");
			// On ret 1 the session fcm flag becomes "1" and the home dialog shows verified. On ret
			// -100 the server msg is shown. Any other ret leaves the dialog open without a
			// message.
			if (ret == 1) {
				GrBaseInfo.gSessionObj.setFcm("1");
				GrHomeDialog.getInstance(getActivity()).setFcmStuta();
				if (instance!=null) {
					instance.dismiss();
				}
			} else if (ret == -100) {
				String errorMsg = result.optString("msg");
				ToastUtils.toastShow(getActivity(), errorMsg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		
		
		// Registering the outside-touch listener is what lets onTouchOutside below hide the
		// keyboard.
		onStart(0.9, 0.9).setOnOutSideListener();
		
	}

	@Override
	public void onTouchOutside() {
		Util.hideSoftInputForDialogFragment(this, getActivity());
	}

	@Override
	protected void updata(View view) {
		// The logo image is swapped only when Util.getIntFromMateData returns 1 for
		// SOLSAVIO_LOGO_SHOW.
		if(Util.getIntFromMateData(getActivity(), "SOLSAVIO_LOGO_SHOW")==1){
			mLogo.setImageResource(R.drawable.gr_login_logo_tab);
		}
	}
}
