/*
 * Walks the forgotten-password flow: the forget dialog checks the phone format, asks the backend
 * for an SMS code, refuses a wrong code and opens the set-password dialog on the right one. The
 * new password is then checked both in the backend and by a real login. It also checks that
 * reopening the forget dialog reuses the same instance with its code button reset.
 */
package com.solsavio.mobile.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.solsavio.mobile.base.R;
import com.solsavio.test.SdkTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GrSetPwdDialogTest extends SdkTestCase {

	// 忘记密码：账号和绑定手机收到短信验证码，错误的验证码被拒，验证通过后在设置密码框设新密码，新密码能登录；再点忘记密码时获取验证码按钮可用
	@Test
	public void forgottenPasswordIsResetBySmsCode() {
		backend.addAccount("player02", "oldpass1", "13800138000");
		init();
		Dialog login = openPlatformLogin();
		login.findViewById(R.id.gr_login_forget_password).performClick();
		final Dialog forget = ShadowDialog.getLatestDialog();
		assertTrue(forget instanceof GrForgetPwdDialog && forget.isShowing());
		type(forget, R.id.gr_forgetpwd_account_dialog, "player02");
		// Ten digits fail the local phone format check, so the toast appears at click time with no
		// request.
		type(forget, R.id.gr_forgetpwd_phone_dialog, "1380013800");
		forget.findViewById(R.id.gr_getcode_forgetpwd_dialog).performClick();
		assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());

		type(forget, R.id.gr_forgetpwd_phone_dialog, "13800138000");
		forget.findViewById(R.id.gr_getcode_forgetpwd_dialog).performClick();
		waitFor("sms code", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		String code = backend.lastSmsCode("13800138000");
		// Chooses a code that is sure to differ from the real one: if the real code is "000000" it
		// types "111111", otherwise "000000".
		type(forget, R.id.gr_code_forgetpwd_dialog, code.equals("000000") ? "111111" : "000000");
		forget.findViewById(R.id.gr_account_forgetpwd_log_dialog).performClick();
		waitFor("wrong code", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(forget, R.id.gr_code_forgetpwd_dialog, code);
		forget.findViewById(R.id.gr_account_forgetpwd_log_dialog).performClick();
		// Only the correct code opens a new dialog of the set-password type.
		waitFor("set password dialog", () -> ShadowDialog.getLatestDialog() instanceof GrSetPwdDialog);
		Dialog setPwd = ShadowDialog.getLatestDialog();
		type(setPwd, R.id.gr_setpwd_password, "newpass2");
		type(setPwd, R.id.gr_setpwd_password_confirm, "newpass2");
		setPwd.findViewById(R.id.gr_setpwd_btn).performClick();
		waitFor("password reset", () -> "newpass2".equals(backend.passwordOf("player02")));
		// Lets the UI catch up with the backend change before checking which dialogs remain.
		settle();
		assertFalse(setPwd.isShowing() || forget.isShowing());
		assertTrue(login.isShowing());
		// The backend no longer holds a code for this phone once the reset succeeds.
		assertNull(backend.lastSmsCode("13800138000"));
		login.findViewById(R.id.gr_login_forget_password).performClick();
		// Clicking forgot-password again shows the same dialog object; its get-code button must be
		// enabled and back to its initial label.
		assertTrue(forget.isShowing());
		TextView getCode = forget.findViewById(R.id.gr_getcode_forgetpwd_dialog);
		assertTrue(getCode.isEnabled());
		assertEquals("获取验证码", getCode.getText().toString());
		// Closes the forget dialog with the title bar's left button, so the login dialog is used
		// next.
		forget.findViewById(R.id.gr_dialog_title_bar_button_left).performClick();

		type(login, R.id.gr_account_login_account, "player02");
		type(login, R.id.gr_account_login_password, "newpass2");
		login.findViewById(R.id.gr_account_login_log).performClick();
		waitFor("login", () -> gameGot("onLoginResult"));
		assertEquals("onLoginResult userID=" + backend.account("player02").get("uid") + " username=player02",
				game.results.get(game.results.size() - 1));
	}
}
