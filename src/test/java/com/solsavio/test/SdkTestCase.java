package com.solsavio.test;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import com.solsavio.example.GameActivity;
import com.solsavio.mobile.GrAPI;
import com.solsavio.mobile.base.R;
import com.solsavio.mobile.dialog.GrFloatMenuDialog;
import com.solsavio.mobile.dialog.GrLoginDialog;
import com.solsavio.mobile.floatView.GrFloatView;
import com.solsavio.stub.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.util.function.BooleanSupplier;

/**
 * The example game under Robolectric with the backend stand-in on the configured port; each test
 * drives the SDK as the game does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

	/**
	 * Each test gets a fresh backend, so no accounts, sessions or orders carry over between tests.
	 */
	protected BackendStub backend;
	protected GameActivity game;
	/** The backend's address, the manifest's SOLSAVIO_DOMAIN */
	protected String domain;

	@Before
	public void startGame() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		shadowOf(app).grantPermissions(
				pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		domain = pm.getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData
				.getString("SOLSAVIO_DOMAIN");
		// The domain must name its port: URI.getPort gives -1 otherwise, and the server's socket
		// address rejects -1.
		backend = new BackendStub().start(URI.create(domain).getPort());
		// The backend is listening before setup(), so any request made while the activity is
		// created gets an answer.
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	@After
	public void stopBackend() {
		// Every test binds the same port, so the next start fails if this one is not stopped.
		backend.stop();
	}

	/** Runs the main looper while the SDK's worker threads go on, until the condition holds. */
	protected void waitFor(String what, BooleanSupplier condition) {
		// Gives up after 10 s and checks about every 10 ms.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// The condition is checked only after the main looper has run what the worker threads
			// posted to it.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting for " + what + "; game got " + game.results);
	}

	/** Runs the main looper for a while, for things that must not happen. */
	protected void settle() {
		// Always runs the full 1.5 s, since there is no condition that could end it early.
		long end = System.currentTimeMillis() + 1500;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Scans every result since the game started, so a result left by an earlier step still
	 * matches.
	 */
	protected boolean gameGot(String prefix) {
		for (String result : game.results) {
			if (result.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	protected void init() {
		GrAPI.getInstance().grInitSDK(game, game);
		waitFor("init", () -> gameGot("onInitResult 1"));
	}

	/** The platform's own login: the backend's switch at 1, the login dialog, its login button. */
	protected GrLoginDialog openPlatformLogin() {
		backend.setLoginSwitch(1);
		GrAPI.getInstance().grLogin(game);
		// Waits until the account field is filled as well, not just until the dialog shows.
		waitFor("login dialog with an account", () -> ShadowDialog.getLatestDialog() instanceof GrLoginDialog
				&& ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.gr_account_login_account)).length() > 0);
		return (GrLoginDialog) ShadowDialog.getLatestDialog();
	}

	protected void platformLogin() {
		Dialog login = openPlatformLogin();
		login.findViewById(R.id.gr_account_login_log).performClick();
		waitFor("login result", () -> gameGot("onLoginResult"));
	}

	protected void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	/** After the platform's login: taps the float ball and returns the float menu. */
	protected Dialog openFloatMenu() {
		GrFloatView.getInstance().getContentView().findViewById(R.id.img_floatwindows).performClick();
		waitFor("float menu", () -> ShadowDialog.getLatestDialog() instanceof GrFloatMenuDialog);
		return ShadowDialog.getLatestDialog();
	}
}
