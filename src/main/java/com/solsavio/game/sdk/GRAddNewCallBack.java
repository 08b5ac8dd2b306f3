/*
 * Holds the hook GRSDK fires after every login verification, whether it succeeded or failed.
 */
package com.solsavio.game.sdk;

public interface GRAddNewCallBack {

	/** 登录验证结束（取得token）时回调 */
	interface GetTokenData {
		void onGetTokenData();
	}
}
