/*
 * Tests GrControlCenter's login paths against the backend stub: an automatic login from remembered
 * credentials, the coin name and rate saved at login, and the login dialog still appearing when
 * the device id cannot be read or the history lookup fails.
 */
package com.solsavio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.solsavio.mobile.dialog.GrLoginDialog;
import com.solsavio.mobile.floatView.GrFloatView;
import com.solsavio.mobile.utils.ImageUtils;
import com.solsavio.test.SdkTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class GrControlCenterTest extends SdkTestCase {

	// 记住登录（solsavio_login）时不弹登录框，直接用保存的账号密码登录
	@Test
	public void rememberedLoginRunsWithoutDialog() {
		// Creates the account on the stub first; its uid is what the game should get back.
		String uid = backend.addAccount("player02", "secret02", null);
		// The preferences are written before init, so the remembered flag and credentials are in
		// place when login runs.
		ImageUtils.setSharePreferences(game, "solsavio_login", true);
		ImageUtils.setSharePreferences(game, "solsavio_account", "player02");
		ImageUtils.setSharePreferences(game, "solsavio_password", "secret02");
		init();
		backend.setLoginSwitch(1);
		GrAPI.getInstance().grLogin(game);
		waitFor("login result", () -> gameGot("onLoginResult"));
		assertTrue(game.results.toString(), gameGot("onLoginResult userID=" + uid + " username=player02"));
		// No login dialog may appear at any point, not only at the end.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog instanceof GrLoginDialog);
		}
		assertTrue(GrFloatView.getInstance().isShowing());
	}

	// 登录时取到的游戏币名称和比例存进配置
	@Test
	public void coinRateFetchedAtLoginIsStored() {
		init();
		openPlatformLogin().dismiss();
		waitFor("coin rate", () -> ImageUtils.getStringKeyForValue(game, "solsavio_coin_rate").equals("10"));
		assertEquals("元宝", ImageUtils.getStringKeyForValue(game, "solsavio_coin_name"));
	}

	// 读不到设备号（新系统上抛SecurityException）也照常查历史账号、弹登录框；查历史账号失败时关掉检测框，弹登录框
	@Test
	public void loginDialogShowsWhenDeviceIdOrHistoryFails() {
		// Denying the phone-state permission makes the device id lookup fail.
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		init();
		openPlatformLogin().dismiss();
		// The history lookup still ran exactly once despite the device id failure.
		assertEquals(1, backend.requestCount("/user/sdk_passport.php", "getuuid"));

		// Stopping the stub makes the next history lookup fail.
		backend.stop();
		// Calls GrControlCenter.login directly to run the platform login again against the stopped
		// backend.
		GrControlCenter.getInstance().login(game, true, "");
		waitFor("login dialog", () -> ShadowDialog.getLatestDialog() instanceof GrLoginDialog
				&& ShadowDialog.getLatestDialog().isShowing());
	}
}
