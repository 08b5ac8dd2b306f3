/*
 * Base class for channel user plugins: every operation is a no-op and isSupportMethod answers
 * false until a subclass overrides them.
 */
package com.solsavio.game.sdk;

/**
 * 渠道用户插件的空实现，渠道只覆盖自己支持的方法。
 */
public abstract class GRUserAdapter {

	public void login() {
	}

	public void logout() {
	}

	public void exit() {
	}

	public void submitExtraData(GRUserExtraData extraData) {
	}

	/**
	 * GrConnectSDK checks this with "exit" before it calls exit().
	 */
	public boolean isSupportMethod(String method) {
		return false;
	}
}
