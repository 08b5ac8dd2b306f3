/*
 * Exercises GrAPI after a platform login: the account, uid, session, agent id and version queries,
 * the register listener, the restart-on-switch flag, the platform type read from manifest
 * meta-data, and hiding the float ball on pause and showing it on resume.
 */
package com.solsavio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;

import com.solsavio.mobile.floatView.GrFloatView;
import com.solsavio.test.SdkTestCase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GrAPITest extends SdkTestCase {

	private final GrAPI api = GrAPI.getInstance();

	// 平台自己登录（新账号快速注册）之后的查询；平台类型来自SOLSAVIO_CHANNELID，没有时为67
	@Test
	public void queriesAndSettingsAfterPlatformLogin() throws Exception {
		// Collects register callback codes; the quick registration of a new account should report
		// a single 0.
		final List<Integer> registered = new ArrayList<Integer>();
		api.grSetRegisterListener(new SolsaVioCallBackListener.OnCallbackListener() {

			@Override
			public void callback(int code) {
				registered.add(code);
			}
		});
		// Set before init, and read back later through GrControlCenter.
		api.grSetRestartWhenSwitchAccount(true);
		init();
		platformLogin();
		String account = api.grGetAccount(game);
		assertEquals(Arrays.asList(0), registered);
		assertEquals(account, api.grGetAccountName(game));
		assertEquals(backend.account(account).get("uid"), api.grGetUid());
		assertTrue(backend.isSessionLive(api.grGetSessionId(game)));
		assertEquals("100", api.grGetAgentId(game));
		assertEquals("1.7.0", api.getVersion());
		assertTrue(GrControlCenter.getInstance().isRestartSwitchAccount());
		// Edits the meta-data bundle that the shadow package manager serves, so grSavePlatformType
		// reads the changed value.
		Bundle meta = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
				.applicationInfo.metaData;
		meta.putInt("SOLSAVIO_CHANNELID", 12);
		api.grSavePlatformType(game);
		assertEquals("12", api.grGetPlatformType(game));
		meta.remove("SOLSAVIO_CHANNELID");
		api.grSavePlatformType(game);
		assertEquals("67", api.grGetPlatformType(game));
		// Restores 67 so tests that run after this one read the usual value.
		meta.putInt("SOLSAVIO_CHANNELID", 67);
	}

	@Test
	public void pauseHidesAndResumeShowsTheFloatBall() {
		init();
		platformLogin();
		View ball = GrFloatView.getInstance().getContentView();
		assertEquals(View.VISIBLE, ball.getVisibility());
		api.grOnPause();
		// Pause and resume are checked by polling because the visibility change need not be
		// immediate.
		waitFor("hidden", () -> ball.getVisibility() == View.GONE);
		api.grOnResume();
		waitFor("shown", () -> ball.getVisibility() == View.VISIBLE);
	}
}
