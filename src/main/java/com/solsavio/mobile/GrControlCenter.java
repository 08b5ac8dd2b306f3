/*
 * Runs SDK start-up and the login flow. inital copies the app identity into GrBaseInfo static
 * fields. login then shows a progress dialog and, on a pool thread, installs a private key and
 * requests history accounts; the answer arrives in onGrRequestFinished under "login". That
 * callback either logs in with stored credentials or opens a login dialog. autoLogin passes "int"
 * and this to GrLoginControl, and the "int" branch forwards the status to
 * SolsaVioCallBackListener. mContext and mDialog are set by login and read by every later
 * callback, so login must run first.
 */
package com.solsavio.mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.solsavio.game.sdk.GRSDK;
import com.solsavio.mobile.base.CommonFunctionUtils;
import com.solsavio.mobile.base.GrAppInfo;
import com.solsavio.mobile.base.R;
import com.solsavio.mobile.custom.CustProgressDialog;
import com.solsavio.mobile.dialog.common.GrTipDialog;
import com.solsavio.mobile.floatView.GrFloatView;
import com.solsavio.mobile.log.Log;
import com.solsavio.mobile.status.GrBaseInfo;
import com.solsavio.mobile.utils.SolsaVioThreadManager;
import com.solsavio.mobile.utils.ImageUtils;
import com.solsavio.mobile.utils.StringHelper;
import com.solsavio.mobile.widget.view.GrFcmDialog;
import com.solsavio.sdk.net.GrRequestCallback;
import com.solsavio.sdk.net.context.ApplicationContext;
import com.solsavio.sdk.net.model.CoinInfo;
import com.solsavio.sdk.net.model.LoginInfo;
import com.solsavio.sdk.net.service.LoginService;
import com.solsavio.sdk.net.service.SystemService;
import com.solsavio.sdk.net.utilss.GrRequestSend;

import java.util.HashMap;
import java.util.List;

/**
 * 高热平台中心处理类
 * 
 */
public class GrControlCenter implements GrRequestCallback {

	private static final String TAG = "GrControlCenter";
	/**
	 * Set by login and read on the pool thread to get the device id.
	 */
	private TelephonyManager mTeleManager = null;

	/**
	 * Dialog currently owned by this class: login and setmDialog replace it, autoLogin re-shows
	 * it, and both result branches cancel it.
	 */
	private Dialog mDialog = null;
	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static GrControlCenter instance;
	/**
	 * Context from the last login call; the handlers and the result callback cast it to Activity,
	 * so login must be given an Activity.
	 */
	private Context mContext;

	private SystemService mSystemService = new SystemService();
	private LoginService mLoginService = new LoginService();

	/**
	 * Starts true, cancelDialog sets it false and setContinue can set it back.
	 */
	private boolean isContinue = true;

	private GrControlCenter() {

	}

	/**
	 * 初始化平台参数
	 *
	 * @param appInfo
	 * @return 0 成功，-5 参数不完整
	 */
	public int inital(final GrAppInfo appInfo) {

		// Channel id is not checked, so GrBaseInfo.gChannelId may end up null while the call still
		// returns 0.
		if (appInfo == null || appInfo.getCtx() == null || appInfo.getAppId() == null
				|| appInfo.getAppKey() == null) {
			return -5;
		}

		GrBaseInfo.gAppId = appInfo.getAppId();
		GrBaseInfo.gAppKey = appInfo.getAppKey();
		GrBaseInfo.gContext = appInfo.getCtx();
		GrBaseInfo.gChannelId = appInfo.getChannelId();
		// Drops any earlier session, so getUserID and getSessionId return null until a new login
		// sets one.
		GrBaseInfo.gSessionObj = null;

		// R.init runs on a pool thread, so inital returns 0 before that work has finished.
		SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {

			@Override
			public void run() {
				GrPlatformApplication.getApp();
				R.init(appInfo.getCtx());
			}
		});

		// Upload happens only when the boolean stored under "solsavio_is_upload" is true.
		if (ImageUtils.getStringKeyForBoolValue(appInfo.getCtx(), "solsavio_is_upload")) {
			GrLoginControl.getInstance().uploadInfo(appInfo.getCtx());
		}

		return 0;
	}

	public static GrControlCenter getInstance() {

		if (instance == null) {
			instance = new GrControlCenter();
		}

		return instance;
	}

	/**
	 * The history-account request runs on a pool thread while the progress dialog and the
	 * coin-rate fetch start from the caller's thread.
	 */
	public void login(final Context context, final boolean is_login, final String msg) {
		GrFloatView.getInstance().onDestroyFloatView();

		mTeleManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		mContext = context;
		// The earlier dialog is closed before mDialog is replaced further down.
		CommonFunctionUtils.cancelDialog(mDialog);
		SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {

			@Override
			public void run() {
				try {
					if (mSystemService == null) {
						mSystemService = new SystemService();
					}
					// Steps run in order on one thread: install the private key, build the UDID,
					// then send the history request with this object as the callback.
					String privateCode = mSystemService.getPrivateKey(GrBaseInfo.gAppId, GrBaseInfo.gChannelId);
					ApplicationContext.shareContext().constructPrivateKey(privateCode);

					String imei = null;
					try {
						imei = mTeleManager.getDeviceId();
					} catch (SecurityException e) {
						// 系统不让普通应用读设备号时按取不到（null）处理
					}
					// UDID is ANDROID_ID, then "-", then the device id; when the id could not be
					// read the text "null" is appended, e.g. "abc123-null".
					ApplicationContext.shareContext().UDID = Settings.System.getString(
							context.getContentResolver(), Settings.Secure.ANDROID_ID) + "-" + imei;

					HashMap<String, String> map = new HashMap<String, String>();

					map.put("server_id", "1");
					map.put("appid", GrBaseInfo.gAppId);
					map.put("agent_id", CommonFunctionUtils.getAgentId(mContext));
					map.put("placeid", CommonFunctionUtils.getSiteId(mContext));

					// Stored integer login type is sent as text, e.g. 2 becomes "2".
					int loginType = ImageUtils.getIntKeyForValue(context, "solsavio_login_platformType");
					mLoginService.getHistoryAccount(GrBaseInfo.gAppId, map, loginType + "", "login",
							GrControlCenter.this, GrBaseInfo.gChannelId);
				} catch (Exception e) {
					e.printStackTrace();
					// 取历史账号失败时和没有历史账号一样：关掉检测框，弹登录框
					GrRequestSend.doGrRequestFinished("login", null, GrControlCenter.this, GrLoginControl.getMainLoopHandler());
				}
			}
		});

		// Kept in mDialog so that onGrRequestFinished and cancelDialog can close it.
		mDialog = new CustProgressDialog(context, R.style.gr_LoginDialog, "\u68c0\u6d4b\u8d26\u53f7");

		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(final DialogInterface arg0) {
			}
		});
		mDialog.show();

		// 获取游戏币比例
		getCoinRate(context);
	}

	/**
	 * Fetches coin info on a new thread with at most three tries and stops at the first reply
	 * whose getRet() is 1, which is saved through ImageUtils. A null reply ends all tries at once,
	 * while an exception moves on to the next try.
	 */
	public void getCoinRate(final Context context) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (this) {
					boolean ret = false;
					CoinInfo info = null;
					// 最多尝试三次
					for (int times = 0; times < 3 && ret == false; times++) {
						try {
							info = SystemService.getInstance().getGameCoinInfo(GrBaseInfo.gAppId);
							if (info == null) {
								return;
							}
							if (info.getRet() == 1) {
								ret = true;
								Log.d(TAG, "CoinInfo:" + info);
								ImageUtils.setCoinInfoToSharePreferences(context, info);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}

	/**
	 * 登出
	 *
	 * @param ctx
	 * @param listener
	 */
	public void logout(final Context ctx, final SolsaVioCallBackListener.OnCallbackListener listener) {

		// A null listener leaves the previously registered logout listener in place.
		if (listener != null) {
			SolsaVioCallBackListener.mLogoutListener = listener;
		}
		GrLoginControl.getInstance().startLogoutThread(ctx);
	}

	/**
	 * 注册
	 *
	 * @param listener
	 */
	public void setRegisterListener(final SolsaVioCallBackListener.OnCallbackListener listener) {

		// A null listener leaves the earlier register listener unchanged.
		if (listener != null) {
			SolsaVioCallBackListener.mRegisterListener = listener;
		}
	}

	/**
	 * 获取接口版本号
	 *
	 * @return 版本
	 */
	public String getVersion() {

		return "1.0";
	}

	/**
	 * 获取用户id
	 *
	 * @return 用户id
	 */
	public String getUserID() {

		// Null until a login has set gSessionObj.
		return GrBaseInfo.gSessionObj != null ? GrBaseInfo.gSessionObj.getUid() : null;
	}

	/**
	 * 检测用户是否已经登录
	 *
	 * @return 登录状态
	 */
	public boolean isLogin(final Context context) {

		// Login state comes from the GRSDK token with a nonzero user id, not from gSessionObj; the
		// context argument is not used.
		return GRSDK.getInstance().getUToken() != null && GRSDK.getInstance().getUToken().getUserID() != 0;
	}

	public String getSessionId(final Context context) {
		String ret = null;
		if (isLogin(context)) {
			// Null when not logged in or when no session object is present.
			ret = GrBaseInfo.gSessionObj != null ? GrBaseInfo.gSessionObj.getSessionid() : null;
		}
		return ret;
	}

	public void registerSuccess(final Context context, final String userName, final String userPwd,
								final boolean isInput) {

		// Uses mContext from the last login call, not the context argument.
		autoLogin(mContext, userName, userPwd, isInput);
	}

	/**
	 * 自动登录返回的Handler
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(final Message mMsg) {

			int status = 1;

			switch (mMsg.what) {
			case -95:
				try {

					// When check_verified is 1 and fcm is not "1", a tip dialog is shown. If
					// gSessionObj is null, the exception is caught and the status is still 0.
					if (GrBaseInfo.gSessionObj.getCheck_verified() == 1) {
						if (!GrBaseInfo.gSessionObj.getFcm().equals("1")) {
							dialog((Activity) mContext, "\u6309\u7167\u56fd\u5bb6\u7684\u76f8\u5173\u89c4\u5219\uff0c\u8bf7\u767b\u8bb0\u60a8\u7684\u771f\u5b9e\u4fe1\u606f", 1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				status = 0;
				break;

			default:
				break;
			}

			GrLoginControl.setmHandler(null);

			if (SolsaVioCallBackListener.mOnLoginProcessListener != null) {
				// 返回登录信息
				SolsaVioCallBackListener.mOnLoginProcessListener.sendEmptyMessage(status);
			}
		}
	};

	/* 提示框回调，弹出防沉迷登记窗口 */
	private Handler mTipHandler = new Handler() {

		@Override
		public void handleMessage(final Message mMessage) {

			switch (mMessage.what) {
			case 10020:

				GrFcmDialog.getInstance((Activity) mContext).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * mTipHandler receives the tip dialog's button results; type is passed through unchanged.
	 */
	private void dialog(final Activity act, final String msg, final int type) {

		new GrTipDialog(act, msg, mTipHandler, type).show();
	}

	public void cancelDialog() {

		CommonFunctionUtils.cancelDialog(mDialog);
		isContinue = false;
	}

	public boolean isContinue() {

		return isContinue;
	}

	public void setContinue(boolean isContinue) {

		this.isContinue = isContinue;
	}

	/**
	 * The old dialog is cancelled before the new one replaces it.
	 */
	public void setmDialog(Dialog mDialog) {

		CommonFunctionUtils.cancelDialog(this.mDialog);
		this.mDialog = mDialog;
	}

	public void setOnExitPlatform(final SolsaVioCallBackListener.OnExitPlatformListener mExitListener) {
		if (mExitListener != null) {
			SolsaVioCallBackListener.mExitPlatformListener = mExitListener;
		}
	}

	public void setRestartSwitchAccount(boolean isRestart) {
		GrBaseInfo.gIsRestartWhenSwitchAccount = isRestart;
	}

	public boolean isRestartSwitchAccount() {
		return GrBaseInfo.gIsRestartWhenSwitchAccount;
	}

	public String getAccount(Context ctx) {
		return ImageUtils.getStringKeyForValue(ctx, "solsavio_account");
	}

	public String getGameRoleName(Context ctx) {
		return ImageUtils.getStringKeyForValue(ctx, "game_role");
	}

	/**
	 * Maps GrAPI constants to ActivityInfo values, and unknown input falls back to sensor, e.g. 99
	 * gives SCREEN_ORIENTATION_SENSOR. Only GrBaseInfo is updated; no activity is changed here.
	 */
	public void setScreenOrientation(int orientation) {
		int mOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
		switch (orientation) {
		case GrAPI.SCREEN_ORIENTATION_PORTRAIT:
			mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			break;
		case GrAPI.SCREEN_ORIENTATION_LANDSCAPE:
			mOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			break;
		case GrAPI.SCREEN_ORIENTATION_AUTO:
			mOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
			break;
		default:
			mOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
			break;
		}
		GrBaseInfo.screenOrientation = mOrientation;
	}

	/**
	 * 扩展函数
	 * 
	 * @param userName
	 * @param pwd
	 * @param isInput
	 */
	public void autoLogin(final Context appContext, final String userName, final String pwd, final boolean isInput) {

		// Re-shows the dialog kept from login, if any; autoLogin never creates one.
		if (mDialog != null) {
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(final DialogInterface dialog) {
					Log.i(TAG, "autoLogin: autoLogin dialog onDismiss listener");
				}
			});
			mDialog.show();
		}

		// 根据用户拿到的账号密码 登陆验证
		SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {

			@Override
			public void run() {
				// The "int" method name and this callback make the outcome arrive in the "int"
				// branch of onGrRequestFinished.
				GrLoginControl.getInstance().startAutoLogin(appContext, userName, pwd, isInput, "int",
						GrControlCenter.this);
			}

		});
	}

	public void changePassword(final Context appContext, final String userName, final String oldpwd,
			final String newpwd, final SolsaVioCallBackListener.OnCallbackListener listener) {

		// A null listener keeps the earlier change-password listener.
		if (listener != null) {
			SolsaVioCallBackListener.mChangePasswordListener = listener;
		}
		GrLoginControl.getInstance().startChangePasswordThread(appContext, userName, oldpwd, newpwd);
	}

	@Override
	public void onGrRequestFinished(final String method, final Object result) {

		if (method.equals("login")) {

			CommonFunctionUtils.cancelDialog(mDialog);
			// Dialogs are posted to the main looper so they are shown on the UI thread whatever
			// thread delivers this callback.
			Handler handler = new Handler(Looper.getMainLooper());

			// Result is the history-account list, or null when login's request threw.
			final List list = (List) result;

			LoginInfo loginInfo = GrLoginControl.getLastLoginInfo(mContext, list);
			// If the "solsavio_login" flag is true, it logs in directly with the stored account
			// and password and routes the result to mHandler. Otherwise a missing or blank last
			// login opens an empty login dialog (true), and anything else opens the dialog with
			// the history list (false).
			boolean isClick = ImageUtils.getStringKeyForBoolValue(mContext, "solsavio_login");

			if (isClick) {
				GrLoginControl.setmHandler(mHandler);
				GrLoginControl.getInstance().startLoginThread(mContext,
						ImageUtils.getStringKeyForValue(mContext, "solsavio_account"),
						ImageUtils.getStringKeyForValue(mContext, "solsavio_password"), true);
			} else if (loginInfo == null || StringHelper.isBlank(loginInfo.getU())) {
				Log.i("list is 0");

				handler.post(new Runnable() {

					@Override
					public void run() {
						GrLoginControl.createLoginDialog((Activity) mContext, null, true).show();
					}
				});

			} else {

				handler.post(new Runnable() {

					@Override
					public void run() {

						GrLoginControl.createLoginDialog((Activity) mContext, list, false).show();
					}
				});
			}
		} else if (method.equals("int")) {
			CommonFunctionUtils.cancelDialog(mDialog);

			// Result must be an Integer here; the cast and unboxing fail on anything else.
			final int status = (Integer) result;

			try {
				// Same real-name check as in mHandler: a session with check_verified 1 and fcm not
				// "1" gets the tip dialog.
				if (GrBaseInfo.gSessionObj.getCheck_verified() == 1) {
					if (!GrBaseInfo.gSessionObj.getFcm().equals("1")) {
						dialog((Activity) mContext, "\u6309\u7167\u56fd\u5bb6\u7684\u76f8\u5173\u89c4\u5219\uff0c\u8bf7\u767b\u8bb0\u60a8\u7684\u771f\u5b9e\u4fe1\u606f", 1);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (SolsaVioCallBackListener.mOnLoginProcessListener != null) {
				// 返回登录信息
				SolsaVioCallBackListener.mOnLoginProcessListener.sendEmptyMessage(status);
			} else {
				Log.d(TAG, "SolsaVioCallBackListener.mOnLoginProcessListener = null");

			}

		}
	}

}
