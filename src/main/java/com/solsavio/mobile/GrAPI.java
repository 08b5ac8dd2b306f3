/*
 * Singleton entry point that a game calls; most methods forward to GrConnectSDK for activity
 * lifecycle, login, logout, pay and exit, to GRSDK for application lifecycle, or to
 * GrControlCenter for account and session state. Initialization depends on permissions: when any
 * of PERMISSIONS is missing, grInitSDK opens GrCheckPermissionsActivity with request code 10027,
 * and that result must be passed to grOnActivityResult to resume initialization with the stored
 * listener. grLogin runs a SolsaVioVisionUpdate check before logging in, and grPay uses the static
 * GETORDER_STATU flag to block repeat orders.
 */
package com.solsavio.mobile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import com.solsavio.game.sdk.GRPayParams;
import com.solsavio.game.sdk.GRSDK;
import com.solsavio.game.sdk.GRUserExtraData;
import com.solsavio.game.sdk.GrSDKCallBack;
import com.solsavio.game.sdk.connect.GrConnectSDK;
import com.solsavio.game.sdk.utils.GRHttpUtils;
import com.solsavio.mobile.activity.GrCheckPermissionsActivity;
import com.solsavio.mobile.base.CommonFunctionUtils;
import com.solsavio.mobile.base.R;
import com.solsavio.mobile.floatView.onlistener.GrFloatViewOntouch;
import com.solsavio.mobile.log.Log;
import com.solsavio.mobile.utils.SolsaVioThreadManager;
import com.solsavio.mobile.utils.ImageUtils;
import com.solsavio.mobile.utils.PermissionsChecker;
import com.solsavio.sdk.net.model.KfAddress;
import com.solsavio.sdk.net.service.SystemService;
import com.solsavio.statistics.util.ToastUtils;
import com.solsavio.statistics.util.Util;

/**
 * 主公口API类
 * 
 */
public class GrAPI {

	public static final int GETORDER_BEGIN = 3; // 正在下单
	public static final int GETORDER_END = 4;

	/**
	 * Starts at 0. grPay proceeds only while this differs from GETORDER_BEGIN and sets it to that
	 * value before paying, so a second pay call is refused until other code changes it.
	 */
	public static int GETORDER_STATU;

	public static final int INIT_FACEBOOK_SUCCESS = 1; // 成功
	public static final int INIT_FACEBOOK_FAILED = -1; // 失败

	public static int INIT_FACEBOOK_STATUS;

	public static final int SCREEN_ORIENTATION_PORTRAIT = 0;// 屏幕设置为竖屏方式
	public static final int SCREEN_ORIENTATION_LANDSCAPE = 1; // 屏幕设置为横屏方式
	public static final int SCREEN_ORIENTATION_AUTO = 2;// 根据重力感应为横竖屏

	/**
	 * Replaced with a new checker on each grInitSDK or grCheckPermissions call.
	 */
	private PermissionsChecker mPermissionsChecker; // 权限检测器

	/**
	 * Saved by grInitSDK and grCheckPermissions. grOnActivityResult needs it to continue
	 * initialization after permissions are granted, and skips that step when it is null.
	 */
	private GrSDKCallBack listener;

	// 所需的全部权限
	@SuppressLint("InlinedApi")
	static final String[] PERMISSIONS = new String[] {

			Manifest.permission.INTERNET,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.ACCESS_WIFI_STATE,
			Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.MODIFY_AUDIO_SETTINGS,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.CHANGE_WIFI_STATE,
			Manifest.permission.WAKE_LOCK,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.MODIFY_AUDIO_SETTINGS };

	private static GrAPI instance = null;

	/**
	 * Returned by getVersion and logged by grPrintVersion with a v prefix.
	 */
	private final String mVersion = "1.7.0";

	private GrAPI() {

	}

	public static GrAPI getInstance() {
		// Lazily creates the single instance on the first call.
		if (instance == null) {
			instance = new GrAPI();
		}
		return instance;
	}

	/**
	 * Request code 10027 must match the check in grOnActivityResult, which is where the permission
	 * screen's outcome is handled.
	 */
	private void startPermissionsActivity(Activity mContext) {
		// 10027：权限申请请求码
		GrCheckPermissionsActivity.startActivityForResult(mContext, 10027, PERMISSIONS);
	}

	/**
	 * 获取Sdk版本
	 * 
	 * @return String
	 */
	public String getVersion() {
		return mVersion;
	}

	/**
	 * 申请权限检测，确定要获取哪些权限
	 */
	public void grCheckPermissions(Activity mContext, GrSDKCallBack grSDKCallBack) {
		// Unlike grInitSDK, this does not call initSDK when permissions are already held. A later
		// grant routed through grOnActivityResult does call it, because the listener is stored
		// here.
		mPermissionsChecker = new PermissionsChecker(mContext);// 初始化权限对象
		listener = grSDKCallBack;
		if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
			Log.i("enter permissions activity");
			startPermissionsActivity(mContext);
		} else {
			listener.onPermissionsResult(-280);
		}
	}
	
	/**
	 * 退出SDK
	 * @param activity
	 */
	public void grExit(Activity activity) {
		GrConnectSDK.getInstance().sdkExit(activity);
	}
	
	/**
	 * 获取登录帐号
	 * 
	 * @param context
	 *            上下文
	 * @return String 账号
	 */
	public String grGetAccount(Context context) {
		return GrControlCenter.getInstance().getAccount(context);
	}
	
	/**
	 * 获取帐号名称
	 * @param context 上下文
	 * @return String 账号名称
	 */
	public String grGetAccountName(Context context) {
		return GrControlCenter.getInstance().getAccount(context);
	}

	/**
	 * 获取AgentId
	 * 
	 * @param activity
	 * @return agentId
	 */
	public String grGetAgentId(Activity activity) {
		// The config value is read twice, once for the log and once for the result.
		Log.i("solsavio","configid : " + CommonFunctionUtils.getConfigIni(activity));
		return CommonFunctionUtils.getConfigIni(activity);
	}
	
	/**
	 * 获取平台类型
	 * @param activity 上下文
	 * @return platformType
	 */
	public String grGetPlatformType(Activity activity) {
		// Reads the stored platform type that grSavePlatformType writes under the same key;
		// GRVerify sends the same value as channelID.
		return ImageUtils.getIntKeyForValue(activity, "solsavio_login_platformType") + "";
	}
	
	/**
	 * 获取登陆Session
	 * 
	 * @param context
	 *            上下文
	 * @return String session
	 */
	public String grGetSessionId(Context context) {
		return GrControlCenter.getInstance().getSessionId(context);
	}
	
	/**
	 * 获取当前用户 UID
	 * 
	 * @return String userId
	 */
	public String grGetUid() {
		return GrControlCenter.getInstance().getUserID();
	}
	
	/**
	 * 初始化 SDK
	 * 
	 * @param activity
	 *            上下文
	 * @param grSDKCallBack
	 *            初始化成功，失败回调
	 */
	public void grInitSDK(Activity activity, GrSDKCallBack grSDKCallBack) {
		mPermissionsChecker = new PermissionsChecker(activity);// 初始化权限对象
		listener = grSDKCallBack;
		if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
			Log.i("enter permissions activity");
			startPermissionsActivity(activity);
		} else {
			Log.i("enter sdk init");
			// -280 is reported before initSDK runs, when every permission was already held. After
			// a grant through the permission screen, grOnActivityResult reports -270 instead.
			listener.onPermissionsResult(-280);
			GrConnectSDK.getInstance().initSDK(activity, listener);
		}
	}
	
	/**
	 * 判断是否已登录
	 * 
	 * @param context 上下文
	 * @return boolean
	 */
	public boolean grIsLogined(Context context) {
		return GrControlCenter.getInstance().isLogin(context);
	}
	
	/**
	 * 登录
	 * @param activity 上下文
	 */
	public void grLogin(final Activity activity) {
		// A rapid repeat tap returns without any feedback, and a missing network shows a toast and
		// also stops here.
		if (Util.isFastDoubleClick(activity)) {
			return;
		}
		if (!CommonFunctionUtils.isNetWorkAvailable(activity)) {
			ToastUtils.toastShow(activity,activity.getString(R.string.gr_network_error));
			return;
		}
		// Login waits on the version check: any callback state except -204 starts sdkLogin. If a
		// check is already running, checkUpdte returns without calling back, so this call starts
		// no login.
		SolsaVioVisionUpdate update = new SolsaVioVisionUpdate(activity, new SolsaVioCallBackListener.OnCallbackListener() {
			@Override
			public void callback(int state) {
				// -204：强制更新退出
				if (state != -204) {
					Log.i("sdkLogin");
					GrConnectSDK.getInstance().sdkLogin(activity);
				}
			}
		});
		update.checkUpdte(activity);
	}

	/**
	 * 退出登录
	 * @param activity 上下文
	 */
	public void grLogout(Activity activity) {
		GrConnectSDK.getInstance().sdkLogout(activity);
	}
	
	/**
	 * 退出登录
	 * @param context 上下文
	 * @param onCallbackListener 回调接口
	 */
	public void grLogout(Context context, final SolsaVioCallBackListener.OnCallbackListener onCallbackListener) {
		GrControlCenter.getInstance().logout(context, onCallbackListener);
	}
	
	/**
	 * SDK会使用 startActivityForResult 处理部分功能，游戏开发者若要使用
	 * onActivityResult，该方法必须在onActivityResult方法内被调用。
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @param activity
	 */
	public void grOnActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
		// Denial finishes the given activity. A grant reports -270 and runs initSDK only when a
		// listener was stored. Every result, including those for 10027, is then forwarded to
		// GrConnectSDK.
		if (requestCode == 10027 && resultCode == GrCheckPermissionsActivity.PERMISSIONS_DENIED) {
			Log.e("REQUEST_PERMISSIONS_CODE and REQUEST_PERMISSIONS_DENIED to finish activity");
			activity.finish();
		} else if (requestCode == 10027 && resultCode == GrCheckPermissionsActivity.PERMISSIONS_GRANTED) {
			Log.e("REQUEST_PERMISSIONS_CODE and REQUEST_PERMISSIONS_GRANTED to finish activity");
			if (listener != null) {
				listener.onPermissionsResult(-270);
				GrConnectSDK.getInstance().initSDK(activity, listener);
			}
		}
		GrConnectSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 初始化
	 */
	public void grOnAppAttachBaseContext (Application application, Context baseContext) {
		GRSDK.getInstance().onAppAttachBaseContext(application, baseContext);
	}
	
	/**
	 * config变化
	 */
	public void grOnAppConfigurationChanged(Application application,
			Configuration newConfig) {
		GRSDK.getInstance().onAppConfigurationChanged(application, newConfig);
	}
	
	/**
	 * 创建
	 */
	public void grOnAppCreate(Application application) {
		GRSDK.getInstance().onAppCreate(application);
	}

	/**
	 * config变化
	 */
	public void grOnConfigurationChanged(Configuration newConfig) {
		GrConnectSDK.getInstance().onConfigurationChanged(newConfig);
	}
	
	/**
	 * 在游戏 activity 的 onCreate 中调用
	 * @param savedInstanceState Bundle
	 */
	public void grOnCreate(Bundle savedInstanceState) {
		// grOnResume passes the same 10017, while grOnPause passes 10002.
		GrFloatViewOntouch.getInstance().isFloatHint(false,10017);// 数据清理浮标
		GrConnectSDK.getInstance().onCreate(savedInstanceState);
	}
	
	/**
	 * 处于activity，在执行 onDestroy() 方法，结束该activity
	 */
	public void grOnDestroy() {
		GrConnectSDK.getInstance().onDestroy();
	}
	/**
	 * 在 activity 的 onNewIntent 中调用
	 * 
	 * @param intent
	 */
	public void grOnNewIntent(Intent intent) {
		GrConnectSDK.getInstance().onNewIntent(intent);
	}
	
	/**
	 * 处于暂停状态
	 */
	public void grOnPause() {
		GrFloatViewOntouch.getInstance().isFloatHint(false,10002);// 数据清理浮标
		GrConnectSDK.getInstance().onPause();
	}
	
	/**
	 * 将activity恢复到开始状态
	 */
	public void grOnRestart() {
		GrConnectSDK.getInstance().onRestart();
	}
	
	/**
	 * 恢复
	 */
	public void grOnResume() {
		GrFloatViewOntouch.getInstance().isFloatHint(false,10017);// 数据清理浮标
		GrConnectSDK.getInstance().onResume();
	}
	
	/**
	 * 保存当前activity的状态()
	 * @param outState
	 */
	public void grOnSaveInstanceState(Bundle outState) {
		GrConnectSDK.getInstance().onSaveInstanceState(outState);
	}
	
	/**
	 * 即将开始
	 */
	public void grOnStart() {
		GrConnectSDK.getInstance().onStart();
	}
	
	/**
	 * 停止activity的运行()
	 */
	public void grOnStop() {
		GrConnectSDK.getInstance().onStop();
	}
	
	/**
	 * 支付，角色信息上传服务器，调用此方法会弹出支付SDK
	 * @param activity
	 *            上下文
	 * @param info
	 *            Pay 信息
	 */
	public void grPay(Activity activity, GRPayParams info) {
		// A second call while an order is in progress only shows a toast. A logged-out user also
		// gets a toast, and the flag stays unchanged. The role name is saved under game_role
		// before sdkPay runs.
		if (GETORDER_STATU != GETORDER_BEGIN) {
			if (!GrControlCenter.getInstance().isLogin(activity)) {
				Toast.makeText(activity, "未登录", Toast.LENGTH_SHORT).show();
			} else {
				GETORDER_STATU = GETORDER_BEGIN;
				ImageUtils.setSharePreferences(activity, "game_role", info.getRoleName());
				GrConnectSDK.getInstance().sdkPay(activity, info);
			}
		} else {
			ToastUtils.toastShow(activity, "正在下单，请勿重复操作！");
		}
	}
	
	/**
	 * 打印当前版本信息
	 */
	public void grPrintVersion() {
		Log.i("version", "v" + mVersion);
	}
	
	/**
	 * 保存平台信息
	 * @param activity 上下文
	 */
	public void grSavePlatformType(Activity activity) {
		//保存当前平台类型
		int channelId = GRHttpUtils.getIntFromMateData(activity, "SOLSAVIO_CHANNELID") == 0 ? 67 : GRHttpUtils.getIntFromMateData(activity, "SOLSAVIO_CHANNELID");
		// A channel metadata value of 0 is stored as 67, and any other value is stored as itself:
		// 0 gives 67, 12 gives 12.
		ImageUtils.setSharePreferences(activity, "solsavio_login_platformType", channelId);
	}
		
	/**
	 * 传递区服信息
	 *
	 * @param context 上下文
	 * @param roleId 角色ID
	 * @param roleName 角色名称
	 * @param zoneId 区服名称
	 */
	public void grSetGamePlayerInfo(Context context, String roleId, String roleName, String zoneId) {
		// The lookup runs on the shared thread pool, so this method returns at once and the stored
		// values update later.
		SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// Only a ret of 1 overwrites the stored phone number and contact URL; any other
				// ret leaves earlier values in place.
				try{
					//获取客服地址
					KfAddress kfAddress = SystemService.getInstance().getKfAddress(Util.getIntFromMateData(context, "SOLSAVIO_GAME_ID") + "",
							ImageUtils.getApplicationName(context),
							GrAPI.getInstance().grGetAccount(context), roleId, roleName, zoneId);
					//保存客服地址返回值
					if(kfAddress.getRet() == 1){
						ImageUtils.setSharePreferences(context, "solsavio_kfaddress_phonenum", kfAddress.getPhonenum());
						ImageUtils.setSharePreferences(context, "solsavio_kfaddress_url", kfAddress.getContact_url());
					}
				}catch(Exception e){
					// On any exception, both stored values are cleared to empty strings.
					ImageUtils.setSharePreferences(context, "solsavio_kfaddress_phonenum", "");
					ImageUtils.setSharePreferences(context, "solsavio_kfaddress_url", "");
				}
			}
		});
	}
	
	/**
	 * 设置登出回调
	 * @param onExitPlatformListener
	 */
	public void grSetOnExitPlatform(SolsaVioCallBackListener.OnExitPlatformListener onExitPlatformListener) {
		GrControlCenter.getInstance().setOnExitPlatform(onExitPlatformListener);
	}
	
	/**
	 * 设置登录注册回调
	 * @param onCallbackListener 登录注册回调
	 */
	public void grSetRegisterListener(SolsaVioCallBackListener.OnCallbackListener onCallbackListener) {
		GrControlCenter.getInstance().setRegisterListener(onCallbackListener);
	}
	
	/**
	 * 切换账号，游戏是否需要重启 true为需要，false为不需要。
	 * 
	 * @param isNeedRestart
	 */
	public void grSetRestartWhenSwitchAccount(boolean isNeedRestart) {
		GrControlCenter.getInstance().setRestartSwitchAccount(isNeedRestart);
	}
	
	/**
	 * 设置屏幕方向
	 * 
	 * @param orientation
	 *            屏幕方向，横屏，竖屏
	 */
	public void grSetScreenOrientation(int orientation) {
		GrControlCenter.getInstance().setScreenOrientation(orientation);
	}
	
	/**
	 * 提交玩家信息 创建角色或者进入游戏都会出发
	 * @param activity  Activity
	 * @param data 数据
	 */
	public void grSubmitExtendData(Activity activity, GRUserExtraData data) {
		GrConnectSDK.getInstance().submitExtendData(activity, data);
	}
}
