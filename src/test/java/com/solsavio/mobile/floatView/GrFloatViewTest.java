/*
 * Tests the floating ball's drag, docking, shrinking and menu behaviour by sending raw touch
 * events and reading the window's layout params. The second test rebuilds the game activity and
 * checks that each dialog is tied to the current activity and not to the one before it. The field
 * ball is set inside the first test and used by the at, width, touch and drag helpers, so they
 * only work after it is assigned.
 */
package com.solsavio.mobile.floatView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.solsavio.example.GameActivity;
import com.solsavio.mobile.base.GrSmallDialog;
import com.solsavio.mobile.base.R;
import com.solsavio.mobile.dialog.GrFloatMenuDialog;
import com.solsavio.statistics.util.ScreenUtils;
import com.solsavio.test.SdkTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class GrFloatViewTest extends SdkTestCase {

	/**
	 * The floating image view, looked up after login; every helper below reads or touches it.
	 */
	private View ball;

	/**
	 * The ball's window position: x and y are offsets from the corner given by gravity.
	 */
	private WindowManager.LayoutParams at() {
		return (WindowManager.LayoutParams) ball.getRootView().getLayoutParams();
	}

	/**
	 * Intrinsic width of the current background drawable; it drops when the ball swaps to its
	 * smaller edge image, so it signals the shrink.
	 */
	private int width() {
		return ball.getBackground().getIntrinsicWidth();
	}

	/** 手指动作之间让主线程跑一轮，窗口按新位置重新布局（真机上帧与帧之间也是这样） */
	private void touch(int action, int x, int y) {
		// Arguments are downTime 0, eventTime 0, the action, x, y and metaState 0.
		ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Presses at (fromX, 10), moves to (toX, toY) and releases there, idling the main looper after
	 * each step.
	 */
	private void drag(int fromX, int toX, int toY) {
		touch(MotionEvent.ACTION_DOWN, fromX, 10);
		touch(MotionEvent.ACTION_MOVE, toX, toY);
		touch(MotionEvent.ACTION_UP, toX, toY);
	}

	// 登录后悬浮球在左上角；拖过屏幕中线贴到右边，约3秒后缩成贴边小图标，一摸就恢复；拖回左半边贴左边；点一下打开菜单
	@Test
	public void ballDocksShrinksGrowsAndOpensMenu() {
		init();
		platformLogin();
		ball = GrFloatView.getInstance().getContentView().findViewById(R.id.img_floatwindows);
		int full = width(), screen = ScreenUtils.getScreenWidth(game);
		assertTrue(GrFloatView.getInstance().isShowing());
		// Right after login the ball sits top-left, with x and y summing to 0.
		assertEquals(Gravity.TOP | Gravity.LEFT, at().gravity);
		assertEquals(0, at().x + at().y);

		// A move from x=10 to three quarters of the width crosses the middle, so the ball docks on
		// the right.
		drag(10, screen * 3 / 4, 100); // 登录后的第一次拖动
		// When docked right, x leaves exactly the ball's height between it and the screen width.
		assertEquals(screen - ball.getHeight(), at().x);
		// The finger went from y=10 to y=100, so the window moved down by 90 from y=0.
		assertEquals(90, at().y);

		long start = System.currentTimeMillis();
		waitFor("shrink", () -> width() < full);
		// At least 2500 ms of wall-clock time passed before the width dropped.
		assertTrue(System.currentTimeMillis() - start >= 2500);
		assertEquals(game.getDrawable(R.drawable.gr_toolbar_normalbtn_left).getIntrinsicWidth(), width());
		// The shrunk ball is pushed partly off screen: with full=162, x is screen - 80.
		assertEquals(screen - full * 80 / 162, at().x);

		// A touch down on the shrunk ball brings back the full width before the finger lifts.
		touch(MotionEvent.ACTION_DOWN, screen - 5, 110);
		assertEquals(full, width());
		touch(MotionEvent.ACTION_UP, screen - 5, 110);

		// Releasing at a third of the width is on the left half, so the ball docks at x=0.
		drag(screen - 20, screen / 3, 10);
		assertEquals(0, at().x);

		// A press and release at one point, with no move, counts as a tap and opens the menu.
		touch(MotionEvent.ACTION_DOWN, 10, 100);
		touch(MotionEvent.ACTION_UP, 10, 100);
		assertTrue(ShadowDialog.getLatestDialog() instanceof GrFloatMenuDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	// 游戏界面重建后在新界面上登录：忘记密码框、悬浮菜单、客服框和消息列表都挂在新界面上，不再用旧界面的
	@Test
	public void dialogsFollowARecreatedGame() {
		// The second pass replaces game with a newly built activity and repeats every check, so
		// each dialog must point at whichever activity is current.
		for (int i = 0; i < 2; i++) {
			if (i == 1) {
				game = Robolectric.buildActivity(GameActivity.class).setup().get();
			}
			init();
			Dialog login = openPlatformLogin();
			login.findViewById(R.id.gr_login_forget_password).performClick();
			// The forget-password dialog must belong to the current activity.
			assertSame(game, ((GrSmallDialog) ShadowDialog.getLatestDialog()).getActivity());
			ShadowDialog.getLatestDialog().dismiss();
			login.findViewById(R.id.gr_account_login_log).performClick();
			waitFor("login result", () -> gameGot("onLoginResult"));
			GrSmallDialog menu = (GrSmallDialog) openFloatMenu();
			assertSame(game, menu.getActivity());
			menu.findViewById(R.id.gr_float_menu_kf).performClick();
			assertSame(game, ((GrSmallDialog) ShadowDialog.getLatestDialog()).getActivity());
			ShadowDialog.getLatestDialog().dismiss();
			openFloatMenu().findViewById(R.id.gr_float_menu_msg).performClick();
			Dialog msg = ShadowDialog.getLatestDialog();
			// The message list view appears only after loading; its context must be the new
			// activity too.
			waitFor("message list", () -> msg.findViewById(R.id.gr_listview_fragment_msg) != null);
			assertSame(game, msg.findViewById(R.id.gr_listview_fragment_msg).getContext());
			msg.dismiss();
		}
	}
}
