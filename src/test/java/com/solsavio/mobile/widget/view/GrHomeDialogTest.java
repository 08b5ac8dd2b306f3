/*
 * Binds a phone from the personal centre, first with a wrong SMS code and then with the right one,
 * and checks the status row and the backend. It then logs out from the personal centre, logs in as
 * a second account and checks that the personal centre and the reused bind dialog show nothing of
 * the first account.
 */
package com.solsavio.mobile.widget.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.solsavio.mobile.GrAPI;
import com.solsavio.mobile.base.R;
import com.solsavio.mobile.floatView.GrFloatView;
import com.solsavio.mobile.status.GrBaseInfo;
import com.solsavio.sdk.net.model.LoginReturn;
import com.solsavio.test.SdkTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GrHomeDialogTest extends SdkTestCase {

	/**
	 * Reads the text of a TextView inside the given dialog.
	 */
	private String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	// 个人中心绑定手机（错误验证码被拒）后该行显示已绑定；切换账号登出（-81）、关掉悬浮球，再登录的账号在个人中心显示为新账号，绑定手机框不留上一个账号的号码
	@Test
	public void bindPhoneThenSwitchAccount() {
		// Second account, used after the logout.
		backend.addAccount("player03", "pass0003", null);
		init();
		platformLogin();
		String account = GrAPI.getInstance().grGetAccount(game);
		openFloatMenu().findViewById(R.id.gr_float_menu_homepage).performClick();
		final Dialog home = GrHomeDialog.getInstance(game);
		// The personal centre fills in the bind status after loading; the test waits until it
		// reads unbound.
		waitFor("home", () -> text(home, R.id.gr_personal_center_changebindphone_status).equals("未绑定"));
		home.findViewById(R.id.gr_personal_center_changebindphone_layout).performClick();
		Dialog bind = ShadowDialog.getLatestDialog();
		type(bind, R.id.gr_bindphone_phone, "13900139000");
		bind.findViewById(R.id.gr_bindphone_getcode).performClick();
		waitFor("sms code", () -> backend.lastSmsCode("13900139000") != null);
		String code = backend.lastSmsCode("13900139000");
		// Same choice as elsewhere: "111111" if the real code is "000000", otherwise "000000".
		type(bind, R.id.gr_bindphone_code, code.equals("000000") ? "111111" : "000000");
		bind.findViewById(R.id.gr_bindphone_btn).performClick();
		waitFor("wrong code", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong code leaves the status unchanged.
		assertEquals("未绑定", text(home, R.id.gr_personal_center_changebindphone_status));
		type(bind, R.id.gr_bindphone_code, code);
		bind.findViewById(R.id.gr_bindphone_btn).performClick();
		waitFor("bound", () -> text(home, R.id.gr_personal_center_changebindphone_status).equals("已绑定"));
		assertEquals("13900139000", backend.account(account).get("phone"));
		assertFalse(bind.isShowing());

		// Keeps the session before logout, so the backend can be asked whether it was ended.
		LoginReturn session = GrBaseInfo.gSessionObj;
		home.findViewById(R.id.gr_logout_account).performClick();
		waitFor("logout", () -> gameGot("onLogoutResult"));
		// The logout reports code -81 to the game.
		assertEquals("onLogoutResult -81", game.results.get(game.results.size() - 1));
		assertFalse(GrFloatView.getInstance().isShowing() || home.isShowing());
		assertFalse(backend.isSessionLive(session.getSessionid()));

		Dialog login = openPlatformLogin();
		type(login, R.id.gr_account_login_account, "player03");
		type(login, R.id.gr_account_login_password, "pass0003");
		login.findViewById(R.id.gr_account_login_log).performClick();
		// Waits until the latest result names the second account.
		waitFor("second login", () -> game.results.get(game.results.size() - 1).contains("username=player03"));
		assertTrue(GrFloatView.getInstance().isShowing());
		openFloatMenu().findViewById(R.id.gr_float_menu_homepage).performClick();
		final Dialog home2 = GrHomeDialog.getInstance(game);
		waitFor("home", () -> home2.isShowing());
		assertEquals("player03", text(home2, R.id.gr_current_account));
		assertEquals("未绑定", text(home2, R.id.gr_personal_center_changebindphone_status));
		home2.findViewById(R.id.gr_personal_center_changebindphone_layout).performClick();
		// The same bind dialog object is shown again, but its phone field must be empty.
		assertSame(bind, ShadowDialog.getLatestDialog());
		assertEquals("", text(bind, R.id.gr_bindphone_phone));
	}
}
