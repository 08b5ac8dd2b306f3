/*
 * Covers the version check that grLogin runs before logging in, with one test per backend state: 0
 * logs straight in, 1 opens the download address, 2 starts the in-app download service and goes on
 * with login, and 3 opens the address and ends the game. A failed check also leads on to login.
 * pressUpdate drives the steps shared by states 1 to 3.
 */
package com.solsavio.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import com.solsavio.mobile.service.GrVersionUpdateService;
import com.solsavio.stub.BackendStub;
import com.solsavio.test.SdkTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;

public class SolsaVioVisionUpdateTest extends SdkTestCase {


	// grLogin先查版本，后端state非0时弹更新框，点它的确定按钮
	private void pressUpdate(int state) {
		init();
		backend.setVersionState(state, "修复了若干问题");
		GrAPI.getInstance().grLogin(game);
		// The update dialog is a plain AlertDialog, told apart from the SDK's own dialog classes
		// by its exact class.
		waitFor("update dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().getClass() == AlertDialog.class);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Example: for state 3 the negative button must be hidden, so the update cannot be
		// declined; for states 1 and 2 it must be visible.
		assertEquals(state == 3, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() != View.VISIBLE);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the click's effects finish before the caller asserts on them.
		settle();
	}

	// 1：打开新版本的地址
	@Test
	public void updateOpensTheAddress() {
		pressUpdate(1);
		Intent view = shadowOf(game).getNextStartedActivity();
		// Action and data are joined so that a mismatch in either shows both in the failure.
		assertEquals(Intent.ACTION_VIEW + " " + apk(), view.getAction() + " " + view.getDataString());
	}

	// 3：强制更新，打开地址后退出游戏，不再登录
	@Test
	public void forcedUpdateOpensTheAddressAndExits() {
		pressUpdate(3);
		assertEquals(apk(), shadowOf(game).getNextStartedActivity().getDataString());
		assertTrue(game.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// No login state request proves that login stopped after the forced update.
		assertEquals(0, backend.requestCount("/user/state.php", "login"));
	}

	// 2：下载服务把后端的整个文件存进给它的目录，登录继续
	@Test
	public void inAppUpdateDownloadsTheWholeFileAndLoginGoesOn() throws Exception {
		pressUpdate(2);
		// The service intent is taken from the application, not from the activity.
		Intent start = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
		// Robolectric does not run started services, so the test builds the service and calls
		// onStartCommand itself.
		Robolectric.buildIntentService(GrVersionUpdateService.class, start).create().get().onStartCommand(start, 0, 1);
		File apk = new File(start.getStringExtra("sdCardPath"));
		waitFor("download", () -> apk.exists());
		// Compares the downloaded file byte for byte with what the stub serves at the same
		// address.
		try (InputStream in = new URL(apk()).openStream()) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}
		assertTrue(apk.getParent().endsWith("/grcommplatform/downapp"));
		waitFor("login", () -> gameGot("onLoginResult"));
	}

	// 0：已是最新版本，不弹框，直接登录
	@Test
	public void upToDateGameLogsInWithoutDialog() {
		init();
		GrAPI.getInstance().grLogin(game);
		waitFor("login", () -> gameGot("onLoginResult"));
		// Exactly one version check is made per login.
		assertEquals(1, backend.requestCount("/user/version_update.php", null));
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.getClass() == AlertDialog.class));
	}

	// 查版本失败（后端连不上）时也接着登录
	@Test
	public void failedCheckStillLogsIn() throws Exception {
		init();
		backend.stop();
		GrAPI.getInstance().grLogin(game);
		// Loops while the main looper is idle, that is, until the failed check has posted its
		// callback, and only then restarts the stub.
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			Thread.sleep(10);
		}
		// A new stub on the same port lets the login that follows the failed check succeed.
		backend = new BackendStub().start(URI.create(domain).getPort());
		waitFor("login", () -> gameGot("onLoginResult"));
	}

	private String apk() {
		// The address the stub serves the new build from; states 1 and 3 open it and state 2
		// downloads it.
		return domain + "/download/game_2.0.apk";
	}
}
