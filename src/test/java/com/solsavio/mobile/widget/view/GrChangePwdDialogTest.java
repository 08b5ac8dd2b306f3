/*
 * Changes the password from the personal centre reached through the floating menu. A wrong old
 * password fails and leaves the backend value unchanged. The right one updates both the backend
 * and the locally stored MD5 digest. The test then logs out and logs back in with the new
 * password.
 */
package com.solsavio.mobile.widget.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;

import com.solsavio.mobile.GrAPI;
import com.solsavio.mobile.base.R;
import com.solsavio.mobile.utils.ImageUtils;
import com.solsavio.sdk.net.utilss.MD5;
import com.solsavio.test.SdkTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GrChangePwdDialogTest extends SdkTestCase {

	// 个人中心修改密码：原密码错误失败；正确时修改成功并保存新密码；切换账号后新密码能登录
	@Test
	public void changePasswordInThePersonalCentre() {
		init();
		platformLogin();
		// The account comes from platformLogin, so its password is read from the backend rather
		// than chosen by the test.
		final String account = GrAPI.getInstance().grGetAccount(game);
		String oldPwd = backend.passwordOf(account);
		openFloatMenu().findViewById(R.id.gr_float_menu_homepage).performClick();
		// The personal centre is reached through GrHomeDialog.getInstance(game) rather than as the
		// latest dialog.
		Dialog home = GrHomeDialog.getInstance(game);
		home.findViewById(R.id.gr_personal_center_changepwd_layout).performClick();
		Dialog change = ShadowDialog.getLatestDialog();
		type(change, R.id.gr_changepwd_old, "wrongpw1");
		type(change, R.id.gr_changepwd_new, "newpass9");
		type(change, R.id.gr_changepwd_confirm, "newpass9");
		change.findViewById(R.id.gr_changepwd_btn).performClick();
		waitFor("failure", () -> "密码修改失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(oldPwd, backend.passwordOf(account));

		// Only the old-password field is retyped; the new and confirm fields still hold
		// "newpass9".
		type(change, R.id.gr_changepwd_old, oldPwd);
		change.findViewById(R.id.gr_changepwd_btn).performClick();
		waitFor("success", () -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("newpass9", backend.passwordOf(account));
		assertEquals(MD5.getMD5String("newpass9"), ImageUtils.getStringKeyForValue(game, "solsavio_password"));
		// A successful change closes the change dialog.
		assertFalse(change.isShowing());

		home.findViewById(R.id.gr_logout_account).performClick();
		waitFor("logout", () -> gameGot("onLogoutResult"));
		Dialog login = openPlatformLogin();
		type(login, R.id.gr_account_login_account, account);
		type(login, R.id.gr_account_login_password, "newpass9");
		login.findViewById(R.id.gr_account_login_log).performClick();
		// The last result before this is the logout, so the wait only ends once the new login is
		// reported.
		waitFor("login with the new password", () -> game.results.get(game.results.size() - 1).startsWith("onLoginResult"));
		assertEquals("onLoginResult userID=" + backend.account(account).get("uid") + " username=" + account,
				game.results.get(game.results.size() - 1));
	}
}
