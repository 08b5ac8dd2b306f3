/*
 * Tests the permission page that grInitSDK opens when the phone-state permission is missing: it
 * requests only that permission and finishes with the user's answer, and that result, fed back
 * through the game, either starts init or closes the game.
 */
package com.solsavio.mobile.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.solsavio.mobile.GrAPI;
import com.solsavio.test.SdkTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

public class GrCheckPermissionsActivityTest extends SdkTestCase {

	/**
	 * Shadow of the application, used to deny and grant permissions for the whole test.
	 */
	private final ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());

	// 缺少电话权限时grInitSDK打开权限页，它只申请缺少的权限，用户的答复经游戏的onActivityResult回到GrAPI
	private GrCheckPermissionsActivity askPhonePermission(int answer) {
		// Denying before init makes grInitSDK open the page instead of initialising directly.
		app.denyPermissions(Manifest.permission.READ_PHONE_STATE);
		GrAPI.getInstance().grInitSDK(game, game);
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(10027, started.requestCode);
		// Robolectric does not launch the started activity, so the test builds it from the
		// captured intent and sets it up by hand.
		GrCheckPermissionsActivity page = Robolectric.buildActivity(GrCheckPermissionsActivity.class, started.intent)
				.setup().get();
		ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
		assertArrayEquals(new String[] { Manifest.permission.READ_PHONE_STATE }, request.requestedPermissions);
		if (answer == PackageManager.PERMISSION_GRANTED) {
			// Granting on the shadow as well keeps any later permission check in line with the
			// answer.
			app.grantPermissions(Manifest.permission.READ_PHONE_STATE);
		}
		page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { answer });
		assertTrue(page.isFinishing());
		// Hands the page's result code back to the game, as the system would after the page
		// finishes.
		shadowOf(game).receiveResult(started.intent, shadowOf(page).getResultCode(), null);
		return page;
	}

	// 允许：-270后初始化；权限页按grSetScreenOrientation设置的方向显示
	@Test
	public void grantedPermissionInitsTheSdk() {
		GrAPI.getInstance().grSetScreenOrientation(GrAPI.SCREEN_ORIENTATION_LANDSCAPE);
		GrCheckPermissionsActivity page = askPhonePermission(PackageManager.PERMISSION_GRANTED);
		// The orientation was set before init, so the page took it from GrAPI when it was created.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
		waitFor("init", () -> gameGot("onInitResult 1"));
		// -270 comes first, before the init result.
		assertEquals("onPermissionsResult -270", game.results.get(0));
	}

	// 拒绝：游戏界面关闭，不初始化
	@Test
	public void deniedPermissionClosesTheGame() {
		askPhonePermission(PackageManager.PERMISSION_DENIED);
		settle();
		assertTrue(game.isFinishing());
		// No result at all reached the game, neither for permissions nor for init.
		assertTrue(game.results.isEmpty());
	}
}
