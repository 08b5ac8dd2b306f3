package com.solsavio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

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
		String uid = backend.addAccount("player02", "secret02", null);
		ImageUtils.setSharePreferences(game, "solsavio_login", true);
		ImageUtils.setSharePreferences(game, "solsavio_account", "player02");
		ImageUtils.setSharePreferences(game, "solsavio_password", "secret02");
		init();
		backend.setLoginSwitch(1);
		GrAPI.getInstance().grLogin(game);
		waitFor("login result", () -> gameGot("onLoginResult"));
		assertTrue(game.results.toString(), gameGot("onLoginResult userID=" + uid + " username=player02"));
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
}
