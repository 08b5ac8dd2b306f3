/*
 * Routes the game's login, logout, exit, payment and role-data calls either to the platform's own
 * flow or to channel plugins loaded by reflection. initSDK must come first, because it stores the
 * game callback, puts the params into GRSDK, initializes GrControlCenter and loads both plugins.
 * sdkLogin asks the server for a state and saves it in mLoginFlag. Logout and exit branch on that
 * saved flag, while payment asks the server again and sends the flag along. Server calls run on
 * the shared thread pool, and the lifecycle methods only forward to GRSDK.
 */
package com.solsavio.game.sdk.connect;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.solsavio.game.sdk.GRPay;
import com.solsavio.game.sdk.GRPayParams;
import com.solsavio.game.sdk.GRSDK;
import com.solsavio.game.sdk.GRSDKParams;
import com.solsavio.game.sdk.GRUserAdapter;
import com.solsavio.game.sdk.GRUserExtraData;
import com.solsavio.game.sdk.GrSDKCallBack;
import com.solsavio.game.sdk.utils.GRHttpUtils;
import com.solsavio.game.sdk.verify.GRToken;
import com.solsavio.mobile.GrAPI;
import com.solsavio.mobile.GrControlCenter;
import com.solsavio.mobile.GrPayControl;
import com.solsavio.mobile.SolsaVioCallBackListener;
import com.solsavio.mobile.base.CommonFunctionUtils;
import com.solsavio.mobile.base.GrAppInfo;
import com.solsavio.mobile.dialog.common.GrExitDialog;
import com.solsavio.mobile.dialog.common.GrInterceptDialog;
import com.solsavio.mobile.floatView.GrFloatView;
import com.solsavio.mobile.gamenotice.GrShowGameNotice;
import com.solsavio.mobile.log.Log;
import com.solsavio.mobile.status.GrBaseInfo;
import com.solsavio.mobile.utils.ImageUtils;
import com.solsavio.mobile.utils.SolsaVioThreadManager;
import com.solsavio.sdk.net.GrRequestCallback;
import com.solsavio.sdk.net.service.PayService;
import com.solsavio.sdk.net.service.SystemService;
import com.solsavio.statistics.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GrAPI与渠道插件之间的桥：登录、支付先问服务器走平台自己的流程还是渠道的流程。
 * 全部在主线程调用。
 */
public class GrConnectSDK {

	/** 服务器state：走平台自己的登录/支付 */
	private static final int STATE_PLATFORM = 1;
	/** 服务器state：拒绝支付 */
	private static final int STATE_INTERCEPT = 2;

	/**
	 * Created on first use without locking, which assumes calls come from a single thread.
	 */
	private static GrConnectSDK mInstance;

	/**
	 * Set only by initSDK; result paths call it without a null check, so they depend on initSDK
	 * having run.
	 */
	private GrSDKCallBack mCallBack;
	/**
	 * Null when the plugin class fails to load, because newPlugin returns null in that case.
	 */
	private GRUserAdapter mUserPlugin;
	private GRPay mPayPlugin;
	// 登录时服务器给的state，支付时作为login_flag上报
	private int mLoginFlag;

	private GrConnectSDK() {
	}

	public static GrConnectSDK getInstance() {
		if (mInstance == null) {
			mInstance = new GrConnectSDK();
		}
		return mInstance;
	}

	public GrSDKCallBack getCallBackListener() {
		return mCallBack;
	}

	/**
	 * 初始化；插件构造时渠道立即初始化并回调GRSDK.onResult，所以回调和参数要先设好
	 */
	public void initSDK(Activity activity, GrSDKCallBack callBack) {
		mCallBack = callBack;
		GRSDK.getInstance().setContext(activity);
		GRSDK.getInstance().setSDKParams(new GRSDKParams(GRHttpUtils.getMetaData(activity)));
		// This must run before getPlatformType below, which reads the value it saves.
		GrAPI.getInstance().grSavePlatformType(activity);
		GrControlCenter.getInstance().inital(new GrAppInfo(activity, getAppId(activity),
				GRHttpUtils.getStringFromMateData(activity, "SOLSAVIO_APP_KEY"), getPlatformType(activity)));
		mUserPlugin = (GRUserAdapter) newPlugin("com.gr.sdk.SDKUser", activity);
		mPayPlugin = (GRPay) newPlugin("com.gr.sdk.SDKPay", activity);
	}

	// 按类名加载渠道插件
	private Object newPlugin(String className, Activity activity) {
		try {
			// Each plugin needs a public constructor taking an Activity; any failure, including a
			// missing class, is logged and yields null.
			return Class.forName(className).getConstructor(Activity.class).newInstance(activity);
		} catch (Exception e) {
			Log.d("solsavio", "load plugin failed : " + className);
			e.printStackTrace();
		}
		return null;
	}

	public void sdkLogin(final Activity activity) {
		SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {

			@Override
			public void run() {
				// The server gets the app id, platform type, agent and site ids, channel key and
				// game version; the "login_flag" tag is echoed back in the callback.
				PayService.getInstance().getLoginPlatformFlag(getAppId(activity), getPlatformType(activity),
						CommonFunctionUtils.getAgentId(activity), CommonFunctionUtils.getSiteId(activity),
						GRHttpUtils.getStringFromMateData(activity, "SOLSAVIO_CHANNEL_KEY"),
						GRHttpUtils.getStringFromMateData(activity, "SOLSAVIO_GAME_VERSION"), "login_flag",
						new GrRequestCallback() {

							@Override
							public void onGrRequestFinished(String tag, Object result) {
								// An empty or unparsable reply becomes an empty object, so optInt
								// gives 0. For example, {"state":1} leads to platformLogin, while
								// {"state":0} or no reply at all leads to mUserPlugin.login().
								mLoginFlag = parseJson(result).optInt("state");
								Log.i("solsavio", "login flag : " + mLoginFlag);
								if (mLoginFlag == STATE_PLATFORM) {
									platformLogin(activity);
								} else {
									mUserPlugin.login();
								}
							}
						});
			}
		});
	}

	// 平台自己的登录
	private void platformLogin(final Activity activity) {
		GrShowGameNotice.getInstance().show(activity, new SolsaVioCallBackListener.OnLoginProcessListener() {

			@Override
			public void finishLoginProcess(int code) {
				Log.i("solsavio", "platform login : " + code);
				// On code 0 the uid, session id and account are packed into JSON and sent to GRSDK
				// for server verification. On -81 the account was switched from the personal
				// center, which is handled as a logout, and other codes are only logged.
				if (code == 0) {
					JSONObject json = new JSONObject();
					try {
						json.put("uid", GrBaseInfo.gSessionObj.getUid());
						json.put("sessionid", GrBaseInfo.gSessionObj.getSessionid());
						json.put("account", GrControlCenter.getInstance().getAccount(activity));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					GRSDK.getInstance().onLoginResult(json.toString(), activity);
				} else if (code == -81) {
					// 个人中心切换账号
					GRSDK.getInstance().onLogout();
				}
			}
		});
	}

	public void sdkLogout(Activity activity) {
		// Branches on the flag saved at login rather than asking the server again.
		if (mLoginFlag == STATE_PLATFORM) {
			GrControlCenter.getInstance().logout(activity, new SolsaVioCallBackListener.OnCallbackListener() {

				@Override
				public void callback(final int code) {
					// 由登出线程直接调用，回到主线程再通知
					post(new Runnable() {

						@Override
						public void run() {
							// -81 equals GRSDK's LOGOUT_SUCCESS: the float view is removed and
							// GRSDK clears the token and reports. Any other code, e.g. -82, goes
							// to the game unchanged.
							if (code == -81) {
								GrFloatView.getInstance().onDestroyFloatView();
								GRSDK.getInstance().onLogout();
							} else {
								mCallBack.onLogoutResult(code);
							}
						}
					});
				}
			});
		} else {
			mUserPlugin.logout();
		}
	}

	public void sdkExit(Activity activity) {
		if (mLoginFlag == STATE_PLATFORM) {
			new GrExitDialog(activity, new GrExitDialog.GrExitListener() {

				@Override
				public void exitSuccess(int code) {
					// The platform exit listener is optional, and it is told the dialog's code
					// before the game's onExit runs.
					if (SolsaVioCallBackListener.mExitPlatformListener != null) {
						SolsaVioCallBackListener.mExitPlatformListener.onExit(code);
					}
					mCallBack.onExit();
				}
			}).show();
		} else if (mUserPlugin.isSupportMethod("exit")) {
			mUserPlugin.exit();
		}
	}

	/**
	 * 支付；GrAPI已把GETORDER_STATU置为下单中，每条路径结束下单时都要置回GETORDER_END
	 */
	public void sdkPay(final Activity activity, final GRPayParams params) {
		SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {

			@Override
			public void run() {
				// The username is read from the stored token, so a login must have been verified
				// before paying.
				PayService.getInstance().getChargePlatformFlag(getAppId(activity), getPlatformType(activity),
						GRSDK.getInstance().getUToken().getUsername(),
						CommonFunctionUtils.getAgentId(activity), CommonFunctionUtils.getSiteId(activity),
						GRHttpUtils.getStringFromMateData(activity, "SOLSAVIO_CHANNEL_KEY"),
						GRHttpUtils.getStringFromMateData(activity, "SOLSAVIO_GAME_VERSION"), mLoginFlag + "",
						"pay_flag", new GrRequestCallback() {

							@Override
							public void onGrRequestFinished(String tag, Object result) {
								JSONObject json = parseJson(result);
								// Same parsing as login. State 1 opens the platform pay dialog and
								// resets the order status when the dialog finishes. State 2 resets
								// it at once and shows the server's msg. Anything else, including
								// no reply, goes to channel payment.
								int state = json.optInt("state");
								Log.i("solsavio", "pay flag : " + state);
								if (state == STATE_PLATFORM) {
									GrPayControl.createPayDialog(activity,
											new SolsaVioCallBackListener.OnPayProcessListener() {

												@Override
												public void finishPayProcess(int code) {
													// Any finishing code ends ordering; the code is not
													// passed on to the game here.
													GrAPI.GETORDER_STATU = GrAPI.GETORDER_END;
												}
											}, params).show();
								} else if (state == STATE_INTERCEPT) {
									GrAPI.GETORDER_STATU = GrAPI.GETORDER_END;
									new GrInterceptDialog(activity, json.optString("msg")).show();
								} else {
									channelPay(activity, params);
								}
							}
						});
			}
		});
	}

	// 渠道支付：先向服务器取订单号，再交给渠道支付插件
	private void channelPay(final Activity activity, final GRPayParams params) {
		// The extension JSON is built before the request is queued, so it captures the token and
		// params as they are at this moment.
		final String extension = orderExtension(params);
		SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {

			@Override
			public void run() {
				PayService.getInstance().getThirdOrderId(getAppId(activity),
						GRHttpUtils.getStringFromMateData(activity, "SOLSAVIO_APP_KEY"), getPlatformType(activity),
						extension, GRSDK.getInstance().getSDKVersionCode(), "third_order_id",
						new GrRequestCallback() {

							@Override
							public void onGrRequestFinished(String tag, Object result) {
								// Reset first, so that both success and failure end the ordering
								// state.
								GrAPI.GETORDER_STATU = GrAPI.GETORDER_END;
								JSONObject json = parseJson(result);
								JSONObject data = json.optJSONObject("data");
								// Only ret 1 with a data object counts as an order: the server's
								// orderID replaces the game's id and the params go to the pay
								// plugin. Otherwise the server's msg, or the default failure text,
								// is shown as a toast.
								if (json.optInt("ret") == 1 && data != null) {
									params.setOrderID(data.optString("orderID"));
									mPayPlugin.pay(params);
								} else {
									ToastUtils.toastShow(activity, json.optString("msg", "下单失败"));
								}
							}
						});
			}
		});
	}

	// 下单时交给服务器的订单内容
	private String orderExtension(GRPayParams params) {
		// userID comes from the token and the rest from params; a null string field is left out,
		// because put with a null value removes the key.
		JSONObject ext = new JSONObject();
		try {
			ext.put("userID", GRSDK.getInstance().getUToken().getUserID());
			ext.put("price", params.getPrice());
			ext.put("productName", params.getProductName());
			ext.put("serverId", params.getServerId());
			ext.put("serverName", params.getServerName());
			ext.put("roleId", params.getRoleId());
			ext.put("roleName", params.getRoleName());
			ext.put("extension", params.getExtension());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ext.toString();
	}

	public void submitExtendData(Activity activity, GRUserExtraData data) {
		// The plugin always receives the data, even before login; only the server upload needs a
		// token.
		mUserPlugin.submitExtraData(data);
		GRToken token = GRSDK.getInstance().getUToken();
		// 未登录时没有用户可上报
		if (token == null) {
			return;
		}
		// The token's userID is sent as text, together with its sdkUserID and token string.
		SystemService.getInstance().upDataToServer(data.getDataType(), getAppId(activity),
				getPlatformType(activity), data.getServerID(), data.getServerName(), token.getUserID() + "",
				data.getRoleID(), data.getRoleName(), data.getRoleLevel(), data.getMoneyNum(),
				token.getSdkUserID(), token.getToken());
	}

	private String getAppId(Activity activity) {
		// A missing or non-numeric SOLSAVIO_GAME_ID gives "0".
		return GRHttpUtils.getIntFromMateData(activity, "SOLSAVIO_GAME_ID") + "";
	}

	// initSDK里grSavePlatformType保存的平台类型
	private String getPlatformType(Activity activity) {
		return ImageUtils.getIntKeyForValue(activity, "solsavio_login_platformType") + "";
	}

	// 服务器的JSON回复；没有回复或解析失败时为空对象
	private JSONObject parseJson(Object result) {
		try {
			// A null or non-string result throws, and the catch turns it into an empty object like
			// any other failure.
			return new JSONObject((String) result);
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	// 生命周期：转给GRSDK
	public void onActivityResult(int requestCode, int resultCode, Intent data) { GRSDK.getInstance().onActivityResult(requestCode, resultCode, data); }

	public void onConfigurationChanged(Configuration newConfig) { GRSDK.getInstance().onConfigurationChanged(newConfig); }

	public void onCreate(Bundle savedInstanceState) { GRSDK.getInstance().onCreate(savedInstanceState); }

	public void onDestroy() { GRSDK.getInstance().onDestroy(); }

	public void onNewIntent(Intent intent) { GRSDK.getInstance().onNewIntent(intent); }

	public void onPause() { GRSDK.getInstance().onPause(); }

	public void onRestart() { GRSDK.getInstance().onRestart(); }

	public void onResume() { GRSDK.getInstance().onResume(); }

	public void onSaveInstanceState(Bundle outState) { GRSDK.getInstance().onSaveInstanceState(outState); }

	public void onStart() { GRSDK.getInstance().onStart(); }

	public void onStop() { GRSDK.getInstance().onStop(); }
}
