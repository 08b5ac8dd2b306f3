package com.solsavio.game.sdk;

import com.solsavio.game.sdk.verify.GRToken;

/**
 * 游戏实现的结果回调，全部在主线程调用。
 */
public interface GrSDKCallBack {

	/** 权限检测结果：-280 已有权限，-270 申请后获得 */
	void onPermissionsResult(int code);

	/** 初始化结果：1 成功 */
	void onInitResult(int code);

	/** 登录结果：token.getUserID() 为 0 表示验证失败 */
	void onLoginResult(GRToken token);

	/** 登出结果：-81 已登出，-82 登出失败 */
	void onLogoutResult(int code);

	/** 平台支付结果：-62 支付成功，-61 未确认 */
	void onPayResult(int code);

	/** 玩家在退出框确认退出 */
	void onExit();
}
