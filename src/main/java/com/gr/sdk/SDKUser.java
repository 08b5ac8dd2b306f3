/*
 * User adapter that forwards login, logout, exit and extra data to the XIAOMISDK singleton.
 * Constructing it already initialises that SDK with the host's parameters, so a later login finds
 * it initialised.
 */
package com.gr.sdk;

import android.app.Activity;

import com.solsavio.game.sdk.GRSDK;
import com.solsavio.game.sdk.GRUserAdapter;
import com.solsavio.game.sdk.GRUserExtraData;
import com.solsavio.game.sdk.utils.GRArrays;
import com.gr.sdk.control.XIAOMISDK;

public class SDKUser extends GRUserAdapter {

	/**
	 * isSupportMethod checks names only against this list; submitExtraData is forwarded but is not
	 * listed.
	 */
	private String[] supportedMethods = new String[] { "login", "logout",
			"exit" };

	public SDKUser(Activity context) {
		XIAOMISDK.getInstance().initSDK(GRSDK.getInstance().getSDKParams());
	}

	@Override
	public void login() {
		XIAOMISDK.getInstance().loginSDK();
	}

	@Override
	public void logout() {
		XIAOMISDK.getInstance().logoutSDK();

	}

	@Override
	public void exit() {
		XIAOMISDK.getInstance().exitSDK();
	}

	@Override
	public void submitExtraData(GRUserExtraData extraData) {
		XIAOMISDK.getInstance().submitExtraDataSDK(extraData);
	}

	@Override
	public boolean isSupportMethod(String method) {
		return GRArrays.contain(supportedMethods, method);
	}
}
