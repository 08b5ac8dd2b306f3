/*
 * GrConnectSDK loads this plugin by class name and calls pay once the server order id is set.
 */
package com.solsavio.game.sdk;

/**
 * 渠道支付插件
 */
public interface GRPay {

	boolean isSupportMethod(String method);

	void pay(GRPayParams params);
}
