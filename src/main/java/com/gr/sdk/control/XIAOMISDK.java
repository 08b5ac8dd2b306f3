/*
 * Xiaomi channel implementation of BaseSDK, used as a lazily created singleton. Parameters are
 * read once, and init finishes immediately and reports success. Login runs miLogin and turns its
 * result into an internal message, so the Handler can build the login JSON, show a progress dialog
 * and pass the JSON to GRSDK; getTokenSuccess later closes that dialog. Payments go to miUniPay
 * with a fresh XIAOMIPayCallback, logout only notifies GRSDK, and exit runs miAppExit.
 */
package com.gr.sdk.control;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.solsavio.game.sdk.GRPayParams;
import com.solsavio.game.sdk.GRSDK;
import com.solsavio.game.sdk.GRSDKParams;
import com.solsavio.game.sdk.GRUserExtraData;
import com.solsavio.mobile.base.CommonFunctionUtils;
import com.solsavio.statistics.util.ToastUtils;
import com.solsavio.statistics.util.Util;
import com.gr.sdk.BaseSDK;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import org.json.JSONObject;

public class XIAOMISDK extends BaseSDK {

	private static XIAOMISDK mInstance;
	private String mAppId;
	private String mAppKey;
	private int mChannelId;// 渠道号
	private String mChannelKey = "";// 建议游戏用渠道号
	private static MiAccountInfo accountInfo;
	private String session;

	private XIAOMISDK() {
	}

	/**
	 * Created on the first call and reused after that, so both adapters share the same parameters
	 * and state.
	 */
	public static XIAOMISDK getInstance() {
		if (mInstance == null) {
			mInstance = new XIAOMISDK();
		}
		return mInstance;
	}

	@Override
	protected void getParams(GRSDKParams g) {
		Log.i("solsavio", "s get params");
		// Only the first call fills the fields, and later initSDK calls keep the loaded values.
		// Both Xiaomi values lose their last character, e.g. "12345x" becomes "12345", so they
		// must be non-empty.
		if (TextUtils.isEmpty(mAppId)) {
			mAppId = g.getString("XIAOMI_APPID");
			mAppId = mAppId.substring(0, mAppId.length() - 1);
			mAppKey = g.getString("XIAOMI_APPKEY");
			mAppKey = mAppKey.substring(0, mAppKey.length() - 1);
			mChannelId = g.getInt("SOLSAVIO_CHANNELID");
			mChannelKey = g.getString("SOLSAVIO_CHANNEL_KEY");
			Log.i("solsavio", "mAppId = " + mAppId);
		}
	}

	@Override
	public void init() {
		// Setting StateInited synchronously is what lets BaseSDK.loginSDK run a deferred login as
		// soon as initSDK returns.
		state = BaseSDK.SDKState.StateInited;
		GRSDK.getInstance().onResult(1, "init success");
		Log.i("solsavio", "s init sdk");

	}

	@Override
	protected void getTokenSuccess() {
		// 关闭进度框
		hideProgressDialog(GRSDK.getInstance().getContext());
	}

	@Override
	protected void login() {
		Log.i("solsavio", "s login sdk");
		try {
			MiCommplatform.getInstance().miLogin(
					GRSDK.getInstance().getContext(),
					new OnLoginProcessListener() {

						@Override
						public void finishLoginProcess(int code,
								MiAccountInfo account) {
							// Result codes map to internal message ids: 0 to 30000 after saving
							// the account and session, -18006 to 70000, and any other code to
							// 40000.
							if (code == 0) {
								accountInfo = account;
								session = account.getSessionId();
								handler.sendEmptyMessage(30000);
							} else if (-18006 == code) {
								handler.sendEmptyMessage(70000);
							} else {
								handler.sendEmptyMessage(40000);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 30000:
				// Reads the static accountInfo that the login listener saved just before sending
				// this message.
				String result = encodeLoginResult(accountInfo.getUid(),
						accountInfo.getSessionId(),
						Util.getDeviceParams(GRSDK.getInstance().getContext()),
						CommonFunctionUtils.getAgentId(GRSDK.getInstance()
								.getContext()), CommonFunctionUtils
								.getSiteId(GRSDK.getInstance().getContext()),
						mChannelId + "", mChannelKey + "");
				// The dialog stays up, and cannot be cancelled, until the token callback reaches
				// getTokenSuccess.
				showProgressDialog(GRSDK.getInstance().getContext(),
						"正在连接游戏，请稍后...");
				GRSDK.getInstance().onLoginResult(result,
						GRSDK.getInstance().getContext());
				break;
			case 40000:
				Toast.makeText(GRSDK.getInstance().getContext(),
						"登录失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case 70000:
				Toast.makeText(GRSDK.getInstance().getContext(),
						"正在执行，不要重复操作", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void pay(GRPayParams params) {
		Log.i("solsavio", "s pay");
		// A null order id shows a toast and returns without starting a purchase; an empty id still
		// proceeds.
		if (params.getOrderID() == null) {
			ToastUtils.toastShow(GRSDK.getInstance().getContext(),
					"orderid不能为空");
		} else {
			MiBuyInfo miBuyInfo = new MiBuyInfo();
			miBuyInfo.setCpOrderId(params.getOrderID());
			miBuyInfo.setCpUserInfo(params.getExtension());
			miBuyInfo.setAmount(params.getPrice());

			// A new callback is made for each purchase, so its Handler binds to the Looper of the
			// thread calling pay.
			MiCommplatform.getInstance().miUniPay(
					GRSDK.getInstance().getContext(), miBuyInfo,
					new XIAOMIPayCallback());
		}

	}

	// 获取登录参数
	private String encodeLoginResult(String userName, String sessionId,
			String deviceid, String agentId, String siteId, String solsavioFlag,
			String channelKey) {
		// Android's JSONObject.put removes the key when the value is null, so a null uid or agent
		// id leaves that field out. A channel id of 5 arrives as the string "5" and gives
		// "platflag":"5".
		JSONObject ext = new JSONObject();
		try {

			ext.put("openid2", userName);
			ext.put("uuid", deviceid);
			ext.put("agent_id", agentId);
			ext.put("site_id", siteId);
			ext.put("platflag", solsavioFlag);
			ext.put("channelKey", channelKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ext.toString();
	}

	@Override
	protected void logout() {
		Log.i("solsavio", "s logout sdk");
		// Only notifies the host; no Xiaomi logout call is made.
		GRSDK.getInstance().onLogout();

	}

	@Override
	protected void exit() {
		MiCommplatform.getInstance().miAppExit(GRSDK.getInstance().getContext(),
				new OnExitListner() {
					@Override
					public void onExit(int code) {
						Log.e("errorCode===", code + "");
						// Only code 10001 ends the app's process; any other code is logged and the
						// game keeps running.
						if (10001 == code) {
							android.os.Process
									.killProcess(android.os.Process.myPid());
						}
					}

				});
		
	}

	@Override
	protected void submitExtraData(GRUserExtraData g) {
	}
}
