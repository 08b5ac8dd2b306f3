/*
 * Runs the account flows of the login layer: login, auto-login, registration, random-account and
 * phone registration, password change and recovery, phone binding, logout and device-info upload.
 * Each flow calls LoginService or SystemService, which the private constructor creates, so
 * getInstance must run before any instance method. Most request methods block the calling thread
 * and then pass their result, or null on failure, to GrRequestSend.doGrRequestFinished with a
 * main-looper handler. The thread-based flows instead report mapped status codes through mHandler
 * or the SolsaVioCallBackListener listeners. A successful login stores its LoginReturn in
 * GrBaseInfo.gSessionObj, and later calls read the session id from it.
 */
package com.solsavio.mobile;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.solsavio.game.sdk.utils.GRHttpUtils;
import com.solsavio.mobile.base.CommonFunctionUtils;
import com.solsavio.mobile.base.PhoneBaseInfoHelper;
import com.solsavio.mobile.dialog.GrLoginDialog;
import com.solsavio.mobile.floatView.GrFloatView;
import com.solsavio.mobile.log.Log;
import com.solsavio.mobile.status.GrBaseInfo;
import com.solsavio.mobile.utils.SolsaVioThreadManager;
import com.solsavio.mobile.utils.ImageUtils;
import com.solsavio.sdk.net.GrRequestCallback;
import com.solsavio.sdk.net.context.ApplicationContext;
import com.solsavio.sdk.net.model.BBSUrl;
import com.solsavio.sdk.net.model.CommenHttpResult;
import com.solsavio.sdk.net.model.EncryptType;
import com.solsavio.sdk.net.model.FastRegResult;
import com.solsavio.sdk.net.model.LoginInfo;
import com.solsavio.sdk.net.model.LoginReturn;
import com.solsavio.sdk.net.model.RegisterModel;
import com.solsavio.sdk.net.service.LoginService;
import com.solsavio.sdk.net.service.SystemService;
import com.solsavio.sdk.net.utilss.GrRequestSend;
import com.solsavio.sdk.net.utilss.MD5;
import com.solsavio.statistics.util.Util;

import java.util.HashMap;
import java.util.List;

public class GrLoginControl {
    private static final String TAG = "GrLoginControl";
	/**
	 * The services are static but assigned only in the constructor, so they stay null until
	 * getInstance first creates the singleton.
	 */
	private static SystemService mSystemService;
	private static LoginService mLoginService;
	private static Handler mMainLoopHandler;
	private static GrLoginControl mLoginControl = null;
	/**
	 * When set, LoginThread posts its result here and the login process listener is skipped.
	 */
	private static Handler mHandler;
	/**
	 * Fired after each successful login, from both startAutoLogin and LoginThread.
	 */
	private static GrListeners.OnLoginSendListener mOnLoginSendListener;
	/**
	 * Holds the one login dialog shared by the create methods, getmLoginDialog and clearAllDialog.
	 */
	private static GrLoginDialog mLoginDialog = null;

	private GrLoginControl() {
		mSystemService = new SystemService();
		mLoginService = new LoginService();
	}

	/**
	 * Dismissing and nulling the dialog makes the next getmLoginDialog call build a fresh one.
	 */
	public static void clearAllDialog() {
		if (mLoginDialog != null) {
			mLoginDialog.dismiss();
			mLoginDialog = null;
		}

	}

	public static GrLoginDialog createLoginDialog(Activity activity,
			String account, String password, boolean isinput) {
		mLoginDialog = GrLoginDialog.getInstance(activity);
		mLoginDialog.setAccountText(account);
		mLoginDialog.setPasswordText(password);
		mLoginDialog.setIsInput(isinput);
		return mLoginDialog;
	}

	/**
	 * Prefills from the first list entry, which getLastLoginInfo treats as the most recent, and
	 * hands the whole list to the dialog.
	 */
	public static GrLoginDialog createLoginDialog(Activity activity,
			List<LoginInfo> list, boolean isinput) {
		mLoginDialog = GrLoginDialog.getInstance(activity);
		LoginInfo mLoginInfo = getLastLoginInfo(activity, list);
		mLoginDialog.setAccountText(mLoginInfo.getU());
		mLoginDialog.setPasswordText(mLoginInfo.getP());
		mLoginDialog.setIsInput(isinput);
		GrLoginDialog.setList(list);
		return mLoginDialog;
	}

	/**
	 * Lazily creates the singleton and the main-looper handler together on first call.
	 */
	public static GrLoginControl getInstance() {
		if (mLoginControl == null) {
			mLoginControl = new GrLoginControl();
			mMainLoopHandler = new Handler(Looper.getMainLooper());
		}
		return mLoginControl;
	}

	/**
	 * Returns list element 0, or a new blank LoginInfo when the list is null or empty, so callers
	 * never get null.
	 */
	public static LoginInfo getLastLoginInfo(Context mContext,
			java.util.List<LoginInfo> list) {
		LoginInfo mLoginInfo = new LoginInfo();
		if (list != null && list.size() > 0) {
			mLoginInfo = list.get(0);
			Log.d(TAG, "u:" + mLoginInfo.getU() + ", ");
		}
		return mLoginInfo;
	}

	public static Handler getMainLoopHandler() {
		if (mMainLoopHandler == null) {
			mMainLoopHandler = new Handler(Looper.getMainLooper());
		}
		return mMainLoopHandler;
	}

	public static Handler getmHandler() {
		return mHandler;
	}

	/**
	 * Creates a dialog with an empty account and password and isinput true only when none exists;
	 * otherwise it returns the current one unchanged.
	 */
	public static GrLoginDialog getmLoginDialog(Activity activity) {
		if (mLoginDialog == null) {
			createLoginDialog(activity, "", "", true);
		}
		return mLoginDialog;
	}

	/**
	 * Runs only while UDID or the private key is missing: it fetches the key for the current app
	 * and channel id, installs it in the shared context, and builds the UDID. Network failures
	 * propagate to the caller's catch.
	 */
	private void init(Context ctx) throws Exception {
		if (ApplicationContext.shareContext().UDID == null
				|| ApplicationContext.shareContext().privateKey == null) {
			TelephonyManager mTelephonyManager = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			String privateKey = mSystemService.getPrivateKey(
					GrBaseInfo.gAppId, GrBaseInfo.gChannelId);
			ApplicationContext.shareContext().constructPrivateKey(privateKey);
			String AID = Settings.System.getString(ctx.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			String IMEI = null;
			try {
				IMEI = mTelephonyManager.getDeviceId();
			} catch (SecurityException e) {
				// 系统不让普通应用读设备号时按取不到（null）处理
			}
			// String concatenation turns a missing IMEI into the text "null", so ANDROID_ID "abc"
			// with no IMEI gives "abc-null".
			ApplicationContext.shareContext().UDID = AID + "-" + IMEI;
		}

	}

	public static void setOnLoginSendListener(
			GrListeners.OnLoginSendListener listener) {
		mOnLoginSendListener = listener;
	}

	public static void setmHandler(Handler mhandler) {
		mHandler = mhandler;
	}

	/**
	 * Float-view start is posted to the UI thread, and any exception it throws is only printed.
	 */
	private void startFloatViewService(final Activity context) {
		context.runOnUiThread(new Runnable() {
			public void run() {
				try {
					GrFloatView.getInstance().startFloatView(context);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * A failed lookup still calls back with a null result, so callbacks must handle null.
	 */
	public void getBBSAdress(String url, String sessionId,
			GrRequestCallback callback) {
		BBSUrl result = null;
		try {
			result = mSystemService.getBBSUrl(url, GrBaseInfo.gChannelId);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "getBBSAdress exception:" + e.toString());
		}
		GrRequestSend.doGrRequestFinished(sessionId, result, callback,
				getMainLoopHandler());
	}

	/**
	 * Runs init first, because the request needs the private key and UDID. server_id is always
	 * sent as "1".
	 */
	public void getRandomAccount(Context ctx, String sessionId,
			GrRequestCallback callback) {
		FastRegResult result = null;
		try {
			init(ctx);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("server_id", "1");
			map.put("appid", GrBaseInfo.gAppId);
			map.put("agent_id", CommonFunctionUtils.getAgentId(ctx));
			map.put("placeid", CommonFunctionUtils.getSiteId(ctx));
			result = mSystemService.getRandomAccount(map, GrBaseInfo.gChannelId);
		} catch (Exception e) {
			result = null;
			e.printStackTrace();
		}
		GrRequestSend.doGrRequestFinished(sessionId, result, callback,
				getMainLoopHandler());
	}

	/**
	 * Synchronous; returns null when the request throws.
	 */
	public CommenHttpResult getregistervericationcode(Context ctx, String tel) {
		CommenHttpResult result = null;

		try {
			result = mLoginService.getRegisterVerificationCode(
					GrBaseInfo.gAppId, tel, GrBaseInfo.gChannelId);

		} catch (Exception e) {
			Log.d(TAG, "getregistervericationcode exception:" + e.toString());
			e.printStackTrace();
		}

		Log.d("gaoreregister", "getregistervericationcode:" + result);
		return result;
	}

	/**
	 * Blocks the caller and reports through the callback. isinput true sends the password
	 * unencrypted, false marks it as already MD5-hashed, for example a stored password.
	 */
	public void startAutoLogin(Context ctx, String account, String password,
			boolean isinput, String sessionId, GrRequestCallback callback) {
		LoginReturn status = null;
		try {
			init(ctx);
			status = mLoginService
					.login(account,
							password,
							isinput ? EncryptType.no : EncryptType.md5,
							GrBaseInfo.gAppId,
							CommonFunctionUtils.getAgentId(ctx),
							CommonFunctionUtils.getSiteId(ctx),
							GRHttpUtils.getStringFromMateData(ctx,
									"SOLSAVIO_GAME_VERSION"), GrBaseInfo.gChannelId);

		} catch (Exception e) {
			Log.d(TAG, "LoginThread exception:" + e.toString());
			e.printStackTrace();
		}
		// Internal codes: -95 success, -97 server error -5, -96 ret -2, -99 any other reply, -100
		// no reply or exception.
		int result = 0;
		Log.d("activity", "status:" + status);
		if (status == null) {
			result = -100;
			GrRequestSend.doGrRequestFinished(sessionId, result, callback,
					getMainLoopHandler());
			return;
		}

		if (status.getRet() == 1) {
			result = -95;
			// Later session-based calls read their session id from this object.
			GrBaseInfo.gSessionObj = status;
			ImageUtils.setSharePreferences(ctx, "solsavio_account", account);
			// 只存密码的MD5（32位，登录时按已加密发送）
			ImageUtils.setSharePreferences(ctx, "solsavio_password", password.length() == 32 ? password : MD5.getMD5String(password));
			if (mOnLoginSendListener != null) {
				mOnLoginSendListener.onLoginSendListenr();
			}
			// The cast needs ctx to be an Activity whenever login succeeds.
			startFloatViewService((Activity) ctx);
		} else if (status.getError() == -5) {
			result = -97;
		} else if (status.getRet() == -2) {
			result = -96;
		} else {
			result = -99;
		}
		// The callback sees only three values: ret 1 gives 0, error -5 gives -5, and everything
		// else, including ret -2, gives -100.
		GrRequestSend.doGrRequestFinished(sessionId,
				result == -95 ? 0 : (result == -97 ? -5 : -100), callback,
				getMainLoopHandler());

	}

	/**
	 * Sends the saved account from preferences, not the account argument. Without a prior login
	 * gSessionObj is null, the resulting exception is caught, and the callback receives null.
	 */
	public void startChangePassword(Context ctx, String account,
			String password, String changePassword, String sessionId,
			GrRequestCallback callback) {
		CommenHttpResult result = null;
		try {
			result = mLoginService.changePassword(
					ImageUtils.getStringKeyForValue(ctx, "solsavio_account"),
					password, changePassword, GrBaseInfo.gAppId,
					GrBaseInfo.gSessionObj.getSessionid(), GrBaseInfo.gChannelId);

		} catch (Exception e) {
			e.printStackTrace();
		}
		GrRequestSend.doGrRequestFinished(sessionId, result, callback,
				getMainLoopHandler());
	}

	/**
	 * Runs on the shared thread pool and reports only through the change-password listener, if one
	 * is set.
	 */
	public void startChangePasswordThread(final Context ctx,
			final String account, final String password,
			final String changePassword) {
		SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {

			@Override
			public void run() {
				int status = -99;
				try {
					init(ctx);
					CommenHttpResult result = mLoginService.changePassword(
							ImageUtils.getStringKeyForValue(ctx,
									"solsavio_account"), password,
							changePassword, GrBaseInfo.gAppId,
							GrBaseInfo.gSessionObj.getSessionid(), GrBaseInfo.gChannelId);
					if (result.getRet() == 1) {
						status = result.getRet();
					} else {
						status = result.getError();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Only ret 1 becomes -83. Server error -1, an exception (which leaves -99) and any
				// other error all become -84.
				if (status == -1) {
					status = -84;
				} else if (status == -99) {
					status = -84;
				} else if (status == 1) {
					status = -83;
				} else {
					status = -84;
				}

				if (SolsaVioCallBackListener.mChangePasswordListener != null) {
					SolsaVioCallBackListener.mChangePasswordListener
							.callback(status);
				}
			}
		});
	}

	/**
	 * Needs gSessionObj, normally set by a successful startFindPasswordCode. If it is null, the
	 * caught exception leads to a null result.
	 */
	public void startFindPassword(Context ctx, String account, String password,
			String tag, GrRequestCallback callback) {
		CommenHttpResult result = null;
		try {
			result = mLoginService.findPassword(account, password,
					GrBaseInfo.gAppId, GrBaseInfo.gSessionObj.getSessionid(), GrBaseInfo.gChannelId);
		} catch (Exception e) {
			Log.i(TAG, "bindPhoneCode exception:" + e.toString());
			e.printStackTrace();
		}
		GrRequestSend.doGrRequestFinished(tag, result, callback,
				getMainLoopHandler());
	}

	public void startFindPasswordCode(Context ctx, String account,
			String phone, String tag, GrRequestCallback callback) {
		CommenHttpResult result = null;
		try {
			result = mLoginService.findPasswordCode(account, phone,
					GrBaseInfo.gAppId, GrBaseInfo.gChannelId);
			if (result.getRet() == 1) {

				// Keeps the recovery session id so that startPasswordCodeCheck and
				// startFindPassword can send it. A bare LoginReturn is created when nobody is
				// logged in.
				if (GrBaseInfo.gSessionObj == null) {
					LoginReturn lr = new LoginReturn();
					lr.setSessionid(result.getSessionid());
					GrBaseInfo.gSessionObj = lr;

				} else {
					GrBaseInfo.gSessionObj.setSessionid(result.getSessionid());
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "bindPhoneCode exception:" + e.toString());

		}
		GrRequestSend.doGrRequestFinished(tag, result, callback,
				getMainLoopHandler());
	}

	/**
	 * Binds the phone with the verification code under the current session; the ctx argument is
	 * not used.
	 */
	public void startGetBinding(Context ctx, String code, String tag,
			GrRequestCallback callback) {
		CommenHttpResult result = null;
		try {
			result = mLoginService.bindPhone(GrBaseInfo.gAppId, code, GrBaseInfo.gSessionObj.getSessionid(),
					GrBaseInfo.gChannelId);
		} catch (Exception e) {
			Log.d(TAG, "bindPhoneCode exception:" + e.toString());
			e.printStackTrace();

		}
		GrRequestSend.doGrRequestFinished(tag, result, callback,
				getMainLoopHandler());
	}

	/**
	 * Requests the binding code for the account saved in preferences, not for a passed-in account.
	 */
	public void startGetBindingCode(Context ctx, String phone,
			String tag, GrRequestCallback callback) {
		CommenHttpResult result = null;
		try {
			result = mLoginService.bindPhoneCode(
					ImageUtils.getStringKeyForValue(ctx, "solsavio_account"),
					GrBaseInfo.gAppId, phone, GrBaseInfo.gSessionObj.getSessionid(), GrBaseInfo.gChannelId);
		} catch (Exception e) {
			Log.d(TAG, "bindPhoneCode exception:" + e.toString());
			e.printStackTrace();

		}
		GrRequestSend.doGrRequestFinished(tag, result, callback,
				getMainLoopHandler());
	}

	/**
	 * Login runs on a new thread and reports through mHandler or the login process listener, not
	 * through a callback.
	 */
	public void startLoginThread(final Context mContext, String account,
			String password, boolean isinput) {
		new LoginThread(mContext, account, password, isinput).start();
	}

	/**
	 * A plain new thread, not the pool. Reply 1 maps to -81; any other reply, or an exception that
	 * leaves -2, maps to -82.
	 */
	public void startLogoutThread(final Context ctx) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				int status = -2;
				try {
					init(ctx);
					status = mLoginService.logout(GrBaseInfo.gAppId, GrBaseInfo.gChannelId);
				} catch (Exception e) {
					e.printStackTrace();
					Log.d(TAG, "startLogoutThread exception:" + e.toString());
				}
				Log.d("solsavio", "logout status : " + status);
				if (status == 1) {
					status = -81;
				} else {
					status = -82;
				}

				if (SolsaVioCallBackListener.mLogoutListener != null) {
					SolsaVioCallBackListener.mLogoutListener.callback(status);
				}
			}
		}).start();
	}

	public void startPasswordCodeCheck(Context ctx, String account,
			String phone, String code, String tag,
			GrRequestCallback callback) {
		CommenHttpResult result = null;
		try {
			// With no session, ret -300 is returned locally and no request is sent.
			if (GrBaseInfo.gSessionObj == null) {
				result = new CommenHttpResult();
				result.setRet(-300);
			} else {
				result = mLoginService.findPasswordCodeCheck(account,
						phone, code, GrBaseInfo.gAppId,
						GrBaseInfo.gSessionObj.getSessionid(), GrBaseInfo.gChannelId);
			}
		} catch (Exception e) {
			Log.i(TAG, "bindPhoneCode exception:" + e.toString());
			e.printStackTrace();

		}
		GrRequestSend.doGrRequestFinished(tag, result, callback,
				getMainLoopHandler());
	}

	/**
	 * An exception leaves status null and is logged without a stack trace; the callback still
	 * fires.
	 */
	public void startRegister(Context ctx, String account, String password,
			String sessionId, GrRequestCallback callback) {
		RegisterModel status = null;
		try {
			init(ctx);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("server_id", "1");
			map.put("appid", GrBaseInfo.gAppId);
			map.put("agent_id", CommonFunctionUtils.getAgentId(ctx));
			map.put("placeid", CommonFunctionUtils.getSiteId(ctx));
			map.put("corps_id", CommonFunctionUtils.getCorpsId(ctx));

			status = mLoginService.register(account, password, map,
					CommonFunctionUtils.getVersion(ctx),
					CommonFunctionUtils.getAgentId(ctx),
					CommonFunctionUtils.getSiteId(ctx), GrBaseInfo.gChannelId);
		} catch (Exception e) {
			Log.i(TAG, "注册 exception:" + e.toString());
		}
		GrRequestSend.doGrRequestFinished(sessionId, status, callback,
				getMainLoopHandler());
	}
	/**
	 * Synchronous. It returns the raw RegisterModel, or null if the call throws. On success it
	 * saves the account argument, not the phone number, as the stored account.
	 */
	public RegisterModel startphoneregister(final Context ctx, String account, String password,
                                            String validation, String tel, String name) {
		int status = -99;
		RegisterModel result = null;
		try {
		
			result = mLoginService.registerByPhone(GrBaseInfo.gAppId, tel, password,
					validation, name);
			// The computed status only decides whether the account is saved; it is not returned.
			status = result.getRet();
			if (status == 1) {
				status = result.getRet();
			} else {
				status = result.getError();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (status == 1) {
			ImageUtils.setSharePreferences(ctx, "solsavio_account", account);
		}
		
		return result;
	}

	/**
	 * Gathers device details on the pool thread and uploads them under the current session. The IP
	 * is sent as the decimal string of ip2int's result.
	 */
	public void uploadInfo(final Context ctx) {
		SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {

			@Override
			public void run() {
				String IMEI = PhoneBaseInfoHelper.getIMEI(ctx);
				String networkType = PhoneBaseInfoHelper.getNetWorkType(ctx);
				String cpuHz = PhoneBaseInfoHelper.getMaxCpuFreq();
				String cpuCores = PhoneBaseInfoHelper.getNumCores() + "";
				String totalMemory = PhoneBaseInfoHelper.getTotalMemory(ctx);
				String ipAdress = CommonFunctionUtils.ip2int(CommonFunctionUtils.getStringIPAdress(ctx)) + "";
				String androidVersion = PhoneBaseInfoHelper.getSysVersion(ctx)[1];
				String agentId = CommonFunctionUtils.getAgentId(ctx);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("imei", IMEI);
				map.put("networkType", networkType);
				map.put("cpuHz", cpuHz);
				map.put("cpuCores", cpuCores);
				map.put("totalMemory", totalMemory);
				map.put("ipAdress", ipAdress);
				map.put("androidVersion", androidVersion);
				map.put("agent_id", agentId);
				// Stays 0 when init or the upload throws, for example with no session, so the flag
				// below is set to true.
				int uploadStatus = 0;
				try {
					init(ctx);

					uploadStatus = mSystemService.uploadBaseInfo(map,
							GrBaseInfo.gSessionObj.getSessionid(), GrBaseInfo.gChannelId);

				} catch (Exception e) {
					Log.d(TAG, "uploadInfo exception:" + e.toString());
				}
				Log.d(TAG, "uploadStatus: " + uploadStatus);
				// The flag is false after a successful upload (reply 1) and true otherwise.
				if (uploadStatus == 1) {
					ImageUtils.setSharePreferences(ctx, "solsavio_is_upload",
							false);
				} else {
					ImageUtils.setSharePreferences(ctx, "solsavio_is_upload", true);
				}

			}
		});
	}
	/**
	 * Inner (non-static) class, so run can call the outer init and startFloatViewService.
	 */
	public class LoginThread extends Thread {
		private String mAccount;
		private String mPassword;
		private boolean isInput;
		private Context mContext;

		public LoginThread(Context ctx, String account, String password,
                           boolean isinput) {
			mAccount = account;
			mPassword = password;
			isInput = isinput;
			mContext = ctx;
		}

		@Override
		public void run() {
			int status = 0;
			LoginReturn result = null;
			Message message = new Message();
			try {
				init(mContext);
				result = mLoginService
						.login(mAccount,
								mPassword,
								isInput ? EncryptType.no : EncryptType.md5,
								GrBaseInfo.gAppId,
								CommonFunctionUtils.getAgentId(mContext),
								CommonFunctionUtils.getSiteId(mContext),
								GRHttpUtils.getStringFromMateData(mContext,
										"SOLSAVIO_GAME_VERSION"), GrBaseInfo.gChannelId);

			} catch (Exception e) {
				Log.d(TAG, "LoginThread exception:" + e.toString());
				e.printStackTrace();
			}
			Log.i("solsavio", "status:" + result);
			// Internal codes: -99 no reply, -95 ret 1, -97 error -5, -96 error -2, -98 any other
			// reply.
			if (result == null) {
				status = -99;
			} else {
				// The handler receives the LoginReturn in obj whenever one arrived, even on
				// failure.
				message.obj = result;
				if (result.getRet() == 1) {
					status = -95;

					GrBaseInfo.gSessionObj = result;
					ImageUtils.setSharePreferences(mContext, "solsavio_account",
							mAccount);
				    ImageUtils.setSharePreferences(mContext, "solsavio_password",
							mPassword.length() == 32 ? mPassword : MD5.getMD5String(mPassword));
				// The login flag is set to true only when the SOLSAVIO_VERSION_TAG meta-data
				// equals 1, while every failure branch sets it to false.
				if (Util.getIntFromMateData(mContext, "SOLSAVIO_VERSION_TAG") == 1) {
					ImageUtils.setSharePreferences(mContext, "solsavio_login",
							true);
				}
					if (mOnLoginSendListener != null) {
						mOnLoginSendListener.onLoginSendListenr();
					}
					// Needs mContext to be an Activity on success.
					startFloatViewService((Activity) mContext);
				} else if (result.getError() == -5) {
					status = -97;
					ImageUtils
							.setSharePreferences(mContext, "solsavio_login", false);

				} else if (result.getError() == -2) {
					status = -96;
					ImageUtils
							.setSharePreferences(mContext, "solsavio_login", false);
				} else {
					status = -98;
					ImageUtils
							.setSharePreferences(mContext, "solsavio_login", false);
				}
			}

			// Map the internal status to the code reported to the login listener
			int code = -100;
			// Example: -96 and -98 both fall through to -100, while -99 (no reply) becomes -3.
			if (status == -95) {
				code = 0;
			} else if(status==-99){
				code=-3;
			}else if (status == -97) {
				code = -5;
			}else code=-100;

			// The handler gets the internal status in what; only the listener path receives the
			// mapped code.
			message.what = status;
			if (mHandler != null) {
				mHandler.sendMessage(message);
			} else {
				if (SolsaVioCallBackListener.mOnLoginProcessListener != null) {
					SolsaVioCallBackListener.mOnLoginProcessListener
							.sendEmptyMessage(code);
				}
			}
		}

	}

}
