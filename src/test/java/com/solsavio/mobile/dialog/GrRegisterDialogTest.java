/*
 * Drives the registration dialog opened from the login dialog against the test backend. A password
 * that fails the local check never reaches the backend. An account name the backend already holds
 * is refused with its message and the dialog stays open. A free name is registered, logged in and
 * reported to the game. The register listener records each callback code in a list, so the test
 * can count how many registrations were announced.
 */
package com.solsavio.mobile.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.solsavio.mobile.GrAPI;
import com.solsavio.mobile.SolsaVioCallBackListener;
import com.solsavio.mobile.base.R;
import com.solsavio.mobile.floatView.GrFloatView;
import com.solsavio.mobile.utils.ImageUtils;
import com.solsavio.sdk.net.utilss.MD5;
import com.solsavio.test.SdkTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class GrRegisterDialogTest extends SdkTestCase {

	// 登录框的注册按钮打开注册框：5位密码被拒，后端拒绝时提示其原因；注册成功通知注册回调，经registerSuccess用新账号登录，本地只存密码的MD5
	@Test
	public void registerFromTheLoginDialogLogsTheNewAccountIn() {
		// Receives each code passed to the register listener; it is cleared before the real
		// attempts, so only this dialog's registration is counted.
		final List<Integer> registered = new ArrayList<Integer>();
		GrAPI.getInstance().grSetRegisterListener(new SolsaVioCallBackListener.OnCallbackListener() {

			@Override
			public void callback(int code) {
				registered.add(code);
			}
		});
		// Seeds an existing account, so the second attempt with this name collides in the backend.
		backend.addAccount("taken01", "pass0001", null);
		init();
		Dialog login = openPlatformLogin();
		login.findViewById(R.id.gr_account_login_reg).performClick();
		Dialog reg = ShadowDialog.getLatestDialog();
		assertTrue(reg instanceof GrRegisterDialog && reg.isShowing());
		type(reg, R.id.gr_register_account, "player01");
		type(reg, R.id.gr_register_password, "12345");
		type(reg, R.id.gr_register_password_confirm, "12345");
		reg.findViewById(R.id.gr_register_btn).performClick();
		// The five-character password is refused on the click itself: the toast is already there
		// without any wait.
		assertEquals(game.getString(R.string.gr_password_null), ShadowToast.getTextOfLatestToast());
		settle();
		// After settle() the backend still has no such account, which shows no request was sent.
		assertNull(backend.account("player01"));
		registered.clear(); // 登录框的随机账号也算一次注册

		type(reg, R.id.gr_register_account, "taken01");
		type(reg, R.id.gr_register_password, "123456");
		type(reg, R.id.gr_register_password_confirm, "123456");
		reg.findViewById(R.id.gr_register_btn).performClick();
		waitFor("refusal", () -> "账号已存在".equals(ShadowToast.getTextOfLatestToast()));
		// A backend refusal leaves the dialog open, so the same fields are reused; the password
		// fields keep "123456" and only the name changes.
		assertTrue(reg.isShowing());
		type(reg, R.id.gr_register_account, "player01");
		reg.findViewById(R.id.gr_register_btn).performClick();
		waitFor("login of the new account", () -> gameGot("onLoginResult"));
		assertEquals("123456", backend.passwordOf("player01"));
		// The backend got the plain password (line above), while local storage holds only its MD5
		// digest.
		assertEquals(MD5.getMD5String("123456"), ImageUtils.getStringKeyForValue(game, "solsavio_password"));
		assertEquals("onLoginResult userID=" + backend.account("player01").get("uid") + " username=player01",
				game.results.get(game.results.size() - 1));
		// After the clear, exactly one callback with code 0 arrived.
		assertEquals("[0]", registered.toString());
		assertTrue(GrFloatView.getInstance().isShowing());
		// Login closes every dialog, including whatever dialog was shown last.
		assertFalse(reg.isShowing() || login.isShowing() || ShadowDialog.getLatestDialog().isShowing());
	}
}
