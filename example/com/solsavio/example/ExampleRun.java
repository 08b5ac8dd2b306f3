/*
 * Runs the example game under Robolectric against a local backend stub, with no device needed. It
 * grants every permission the manifest requests and reads the SOLSAVIO_DOMAIN meta-data to choose
 * the stub's port. It then builds GameActivity and clicks each button in BUTTONS order, letting
 * the main looper run between clicks so results posted from worker threads reach the game. The
 * stub is stopped in the finally block even when a click throws.
 */
package com.solsavio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.solsavio.stub.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;

/**
 * 在Robolectric（宿主）里运行示例游戏：按SOLSAVIO_DOMAIN的端口启动后台替身，依次按下各按钮，打印游戏收到的回调。
 * mvn -q test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void pressTheButtonsInOrder() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		// 玩家在系统对话框里允许了清单里的权限
		shadowOf(app).grantPermissions(
				pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		String domain = pm.getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData
				.getString("SOLSAVIO_DOMAIN");
		// Only the port of the domain URI is used, so the stub listens where the SDK will send its
		// requests; a URI without an explicit port gives -1.
		BackendStub backend = new BackendStub().start(URI.create(domain).getPort());
		try {
			GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
			// The content view's first child is the vertical LinearLayout built in
			// GameActivity.onCreate. Child i there is the button for BUTTONS[i], because the
			// buttons are added in array order before the log TextView.
			ViewGroup buttons = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
			for (int i = 0; i < GameActivity.BUTTONS.length; i++) {
				System.out.println("> " + GameActivity.BUTTONS[i]);
				buttons.getChildAt(i).performClick();
				settle();
			}
		} finally {
			backend.stop();
		}
	}

	// 让主线程处理后台线程送回的结果，约3秒
	private static void settle() throws InterruptedException {
		// The toast count is taken before waiting, so a higher count afterwards means this click
		// produced a new toast, and only then is its text printed.
		int toasts = ShadowToast.shownToastCount();
		// 60 rounds of idle plus a 50 ms sleep give worker threads about 3 seconds: idle runs what
		// is already queued, and the sleep lets background work finish and post more.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		if (ShadowToast.shownToastCount() > toasts) {
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
	}
}
