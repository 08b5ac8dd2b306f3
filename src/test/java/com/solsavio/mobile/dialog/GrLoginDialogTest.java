/*
 * Tests the platform login dialog: first use with a quick-registered account, a later login with
 * account history and a server error message, and a login tried while the backend is down. Each
 * test inits the SDK and opens the dialog through SdkTestCase, then clicks views by id and checks
 * toasts, stub requests and what the game recorded.
 */
package com.solsavio.mobile.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solsavio.game.sdk.GRSDK;
import com.solsavio.mobile.GrAPI;
import com.solsavio.mobile.SolsaVioCallBackListener;
import com.solsavio.mobile.base.R;
import com.solsavio.mobile.floatView.GrFloatView;
import com.solsavio.test.SdkTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class GrLoginDialogTest extends SdkTestCase {

	/**
	 * Passport endpoint; its login action is counted to check whether a login request was sent.
	 */
	private static final String LOGIN = "/user/sdk_passport.php";

	private void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	// 首次登录：快速注册的账号填入并截图存到相册、注册监听收到0；账号太短只提示；登录后出现悬浮球，游戏拿到token
	@Test
	public void firstLoginFillsQuickAccountAndLogsIn() {
		final List<Integer> registered = new ArrayList<Integer>();
		GrAPI.getInstance().grSetRegisterListener(new SolsaVioCallBackListener.OnCallbackListener() {
			@Override
			public void callback(int code) {
				registered.add(code);
			}
		});
		init();
		Dialog login = openPlatformLogin();
		// The register listener fires once for the quick registration.
		waitFor("register listener", () -> registered.size() == 1);
		assertEquals(0, (int) registered.get(0));
		EditText account = login.findViewById(R.id.gr_account_login_account);
		EditText password = login.findViewById(R.id.gr_account_login_password);
		String name = account.getText().toString();
		// The prefilled password is the one the stub holds for the generated account.
		assertEquals(backend.passwordOf(name), password.getText().toString());
		// 截图里要看得见密码
		assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		// Exactly one screenshot is saved to the pictures directory.
		assertEquals(1, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).list().length);

		// The check happens before any request, so the login count at the passport endpoint stays
		// 0.
		account.setText("abc");
		click(login, R.id.gr_account_login_log);
		settle();
		assertEquals(game.getString(R.string.gr_grAcount_check), ShadowToast.getTextOfLatestToast());
		assertEquals(0, backend.requestCount(LOGIN, "login"));

		// Restoring the generated name lets the same dialog log in.
		account.setText(name);
		click(login, R.id.gr_account_login_log);
		waitFor("login result", () -> gameGot("onLoginResult"));
		assertTrue(game.results.toString(), gameGot("onLoginResult userID=" + backend.account(name).get("uid") + " username=" + name));
		// GRSDK holds a nonempty token after the login.
		assertFalse(GRSDK.getInstance().getUToken().getToken().isEmpty());
		assertFalse(login.isShowing());
		assertTrue(GrFloatView.getInstance().isShowing());
	}

	// 再次登录：上次的账号已填入，下拉框列出历史账号；密码错误时显示服务器的提示
	@Test
	public void laterLoginOffersHistoryAndShowsServerMessage() {
		init();
		platformLogin();
		// Reads the account name from the dialog that platformLogin left behind.
		final Dialog first = ShadowDialog.getLatestDialog();
		String last = ((TextView) first.findViewById(R.id.gr_account_login_account)).getText().toString();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // 防连点间隔
		GrAPI.getInstance().grLogin(game);
		waitFor("second login dialog", () -> ShadowDialog.getLatestDialog() instanceof GrLoginDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog login = ShadowDialog.getLatestDialog();
		// A new dialog instance is shown, not the one from the first login.
		assertNotSame(first, login);
		assertEquals(last, ((TextView) login.findViewById(R.id.gr_account_login_account)).getText().toString());

		click(login, R.id.gr_account_login_more);
		// The history popup and the row's text view are private fields, so they are read by
		// reflection.
		PopupWindow pop = ReflectionHelpers.getField(login, "pop");
		assertTrue(pop.isShowing());
		ListView list = (ListView) pop.getContentView();
		// Only one account has logged in so far, so the history lists a single row.
		assertEquals(1, list.getAdapter().getCount());
		TextView row = ReflectionHelpers.getField(list.getAdapter().getView(0, null, list).getTag(), "view");
		assertEquals(last, row.getText().toString());

		((EditText) login.findViewById(R.id.gr_account_login_password)).setText("wrong-password");
		click(login, R.id.gr_account_login_log);
		waitFor("server message", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(login.isShowing());
		// Only the first login's result is recorded; the failed attempt adds none.
		assertEquals(1, game.results.stream().filter(r -> r.startsWith("onLoginResult")).count());
		login.dismiss();
	}

	// 登录时连不上服务器：提示网络错误，遮罩收起，可以再点登录
	@Test
	public void loginWithoutServerShowsNetworkError() {
		init();
		Dialog login = openPlatformLogin();
		// The stub is stopped after the dialog opens, so only the login request fails.
		backend.stop();
		click(login, R.id.gr_account_login_log);
		waitFor("network error", () -> game.getString(R.string.gr_network_error).equals(ShadowToast.getTextOfLatestToast()));
		// The progress overlay is hidden again after the failure, so login can be retried.
		assertEquals(View.GONE, login.findViewById(R.id.gr_login_progress).getVisibility());
		assertTrue(login.isShowing());
		assertFalse(gameGot("onLoginResult"));
		login.dismiss();
	}
}
