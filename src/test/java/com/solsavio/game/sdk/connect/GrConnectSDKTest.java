/*
 * Drives the connect SDK through GrAPI against the SdkTestCase backend stub, covering init,
 * channel login, channel and platform payment, role data, logout and exit. Each test calls init()
 * first, and most then log in through the channel with channelLogin(). Outcomes are read from the
 * strings the test game records in game.results and from the requests the stub received; waitFor
 * polls for asynchronous results. Login state lives in a singleton, so it carries from one test to
 * the next, and one test logs out first for that reason.
 */
package com.solsavio.game.sdk.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Process;
import android.widget.TextView;

import com.solsavio.game.sdk.GRPayParams;
import com.solsavio.game.sdk.GRUserExtraData;
import com.solsavio.mobile.GrAPI;
import com.solsavio.mobile.base.R;
import com.solsavio.mobile.dialog.GrPayDialog;
import com.solsavio.mobile.dialog.common.GrExitDialog;
import com.solsavio.mobile.dialog.common.GrInterceptDialog;
import com.solsavio.mobile.floatView.GrFloatView;
import com.solsavio.mobile.status.GrBaseInfo;
import com.solsavio.test.SdkTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

public class GrConnectSDKTest extends SdkTestCase {

	private final GrAPI api = GrAPI.getInstance();

	/**
	 * Returns only after the game has recorded a login result, so callers can rely on the login
	 * having finished.
	 */
	private void channelLogin() {
		api.grLogin(game);
		waitFor("channel login", () -> gameGot("onLoginResult"));
	}

	/**
	 * Builds a fresh order with no order id; the pay flow writes the backend's id into it, as
	 * channelPayTakesTheBackendOrderId checks.
	 */
	private GRPayParams order() {
		GRPayParams params = new GRPayParams();
		params.setPrice(6);
		params.setProductName("60钻石");
		params.setRoleName("勇者");
		return params;
	}

	// 权限都有：-280，初始化成功；GrBaseInfo有游戏的id，R已解析
	@Test
	public void initReportsPermissionsAndInitAndFillsBaseInfo() {
		init();
		// These two results, in this order, show that nothing else reached the game during init.
		assertEquals(Arrays.asList("onPermissionsResult -280", "onInitResult 1"), game.results);
		assertEquals("1001", GrBaseInfo.gAppId);
		assertEquals("grvdf0p9e3d1q2r2p9108t3d4", GrBaseInfo.gAppKey);
		assertEquals("67", GrBaseInfo.gChannelId);
		// R ids are polled until the layout id is nonzero and matches the runtime lookup by name.
		waitFor("R", () -> R.layout.gr_login == game.getResources().getIdentifier("gr_login", "layout",
				game.getPackageName()) && R.layout.gr_login != 0);
	}

	// 后台选渠道登录：小米账号换来后台token，进度框关闭；uid和session属于平台自己的账号，渠道登录没有
	@Test
	public void channelLoginReportsTheBackendToken() {
		init();
		channelLogin();
		// The uid the stub stored for the channel account is the one the game must receive.
		String uid = backend.account("mi_mi_2882303761517000001").get("uid");
		// The third result, after the permissions and init results, is used as the failure
		// message.
		assertTrue(game.results.get(2), gameGot("onLoginResult userID=" + uid + " "));
		// The token request carries the channel's openid inside its extension JSON.
		assertTrue(backend.lastRequest("/user/getToken/").get("extension").contains("\"openid2\":\"mi_2882303761517000001\""));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(api.grIsLogined(game));
		assertNull(api.grGetUid());
		assertNull(api.grGetSessionId(game));
	}

	@Test
	public void loginWithoutNetworkOnlyShowsTheToast() {
		init();
		// The network-error string id must be resolved before it can be compared with the toast.
		waitFor("R", () -> R.string.gr_network_error != 0);
		// Clearing the active network makes the device look offline.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		api.grLogin(game);
		settle();
		assertEquals(game.getString(R.string.gr_network_error), ShadowToast.getTextOfLatestToast());
		// No version-check request proves the login stopped before it reached the backend.
		assertEquals(0, backend.requestCount("/user/version_update.php", null));
		assertNull(ShadowDialog.getLatestDialog());
		// Only the two init results remain, so no login result was reported.
		assertEquals(2, game.results.size());
	}

	// 未登录拒绝；登录后订单号来自后台，小米替身答未支付；下单结束后可再次支付
	@Test
	public void channelPayTakesTheBackendOrderId() {
		init();
		api.grLogout(game); // 登录状态在单例里跨测试保留
		waitFor("logout", () -> gameGot("onLogoutResult"));
		api.grPay(game, order());
		assertEquals("未登录", ShadowToast.getTextOfLatestToast());
		channelLogin();
		GRPayParams first = order();
		api.grPay(game, first);
		waitFor("Xiaomi pay result", () -> "取消购买".equals(ShadowToast.getTextOfLatestToast()));
		// The order id written into the params is the one the backend issued last.
		assertEquals(backend.lastOrderId(), first.getOrderID());
		// The product name reaches the backend inside the order's extension JSON.
		assertTrue(backend.order(first.getOrderID()).get("extension").contains("\"productName\":\"60钻石\""));
		GRPayParams second = order();
		api.grPay(game, second);
		// The second order gets an id only if the first pay ended and released the order; a
		// different id shows that a new order was created.
		waitFor("second order", () -> second.getOrderID() != null);
		assertFalse(second.getOrderID().equals(first.getOrderID()));
	}

	// 后台state 2拒绝支付，1走平台自己的支付；两条路结束时都放开下一次支付
	@Test
	public void backendChoosesThePayWay() {
		init();
		channelLogin();
		backend.setPaySwitch(2, "本游戏暂停充值");
		api.grPay(game, order());
		waitFor("refusal", () -> ShadowDialog.getLatestDialog() instanceof GrInterceptDialog);
		Dialog refusal = ShadowDialog.getLatestDialog();
		assertEquals("本游戏暂停充值", ((TextView) refusal.findViewById(R.id.gr_pay_intercept_msg)).getText().toString());
		// The state request sent for paying carries login_flag 0.
		assertEquals("0", backend.lastRequest("/user/state.php", "pay").get("login_flag"));
		refusal.dismiss();
		backend.setPaySwitch(1, "");
		api.grPay(game, order());
		waitFor("own pay dialog", () -> ShadowDialog.getLatestDialog() instanceof GrPayDialog);
		ShadowDialog.getLatestDialog().dismiss();
		// Closing the platform pay dialog leaves the order status at GETORDER_END, so a later
		// grPay is accepted.
		assertEquals(GrAPI.GETORDER_END, GrAPI.GETORDER_STATU);
		// No backend order id was issued on either path.
		assertNull(backend.lastOrderId());
	}

	@Test
	public void submitRoleDataReachesTheBackend() {
		init();
		channelLogin();
		GRUserExtraData data = new GRUserExtraData();
		data.setDataType(3);
		data.setServerID("1");
		data.setServerName("一区");
		data.setRoleID("1001");
		data.setRoleName("勇者");
		data.setRoleLevel("10");
		data.setMoneyNum("100");
		api.grSubmitExtendData(game, data);
		waitFor("role data", () -> backend.roleData("1001") != null);
		Map<String, String> role = backend.roleData("1001");
		// Every submitted field must match what the stub stored for role 1001, and userid must be
		// the channel account's uid.
		assertEquals(Arrays.asList("3", "1", "一区", "勇者", "10", "100", backend.account("mi_mi_2882303761517000001").get("uid")),
				Arrays.asList(role.get("dataType"), role.get("serverID"), role.get("serverName"), role.get("roleName"),
						role.get("roleLevel"), role.get("moneyNum"), role.get("userid")));
	}

	@Test
	public void logoutEndsTheChannelLogin() {
		init();
		channelLogin();
		api.grLogout(game);
		// Logging out reports -81 to the game and clears the logged-in flag.
		waitFor("logout", () -> gameGot("onLogoutResult -81"));
		assertFalse(api.grIsLogined(game));
	}

	@Test
	public void exitAfterChannelLoginTakesXiaomiExit() {
		init();
		channelLogin();
		api.grExit(game);
		// The channel exit kills the process, which the Robolectric shadow records instead of
		// ending the test run.
		waitFor("Xiaomi exit", () -> ShadowProcess.wasKilled(Process.myPid()));
	}

	// 平台自己登录之后：退出框确定后通知退出监听和游戏；登出结束后台会话
	@Test
	public void afterPlatformLoginExitAndLogoutTakeThePlatformWay() {
		init();
		// A one-element array lets the lambda store the exit code.
		final int[] exitCode = new int[1];
		api.grSetOnExitPlatform(code -> exitCode[0] = code);
		platformLogin();
		String session = api.grGetSessionId(game);
		api.grExit(game);
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit instanceof GrExitDialog);
		// The confirm click runs the platform exit synchronously, so the asserts that follow need
		// no wait.
		exit.findViewById(R.id.gr_exit_sure).performClick();
		assertEquals(100001, exitCode[0]);
		assertTrue(gameGot("onExit"));
		// Unlike the channel exit, the platform exit notifies listeners and does not kill the
		// process.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		api.grLogout(game);
		waitFor("logout", () -> gameGot("onLogoutResult -81"));
		assertFalse(api.grIsLogined(game));
		// Logout also ends the session on the backend and hides the float ball.
		assertFalse(backend.isSessionLive(session));
		assertFalse(GrFloatView.getInstance().isShowing());
	}
}
