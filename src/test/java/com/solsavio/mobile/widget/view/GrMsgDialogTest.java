/*
 * Opens the message list from the floating menu, checks a notice's title and unread marker, and
 * opens it. Opening shows the content in a WebView, sends a read request for that notice and
 * reloads the list. After going back, that row's unread marker is hidden while the first row keeps
 * its own.
 */
package com.solsavio.mobile.widget.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsavio.mobile.base.R;
import com.solsavio.test.SdkTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class GrMsgDialogTest extends SdkTestCase {

	/** 列表的行在布局之后才有，先让主线程走过一帧 */
	private View row(ListView list, int n) {
		// Moves the main looper 100 ms forward, then takes the nth laid-out child, so n counts
		// among visible rows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return list.getChildAt(n);
	}

	/**
	 * Visibility of the unread marker in row n.
	 */
	private int unread(ListView list, int n) {
		return row(list, n).findViewById(R.id.gr_msg_item_unread).getVisibility();
	}

	// 消息列表来自后端；打开一条显示内容并标为已读；返回后列表里这一条不再显示未读
	@Test
	public void openingAMessageShowsItAndMarksItRead() {
		init();
		platformLogin();
		openFloatMenu().findViewById(R.id.gr_float_menu_msg).performClick();
		final Dialog msg = ShadowDialog.getLatestDialog();
		// Waits both for the list view to exist and for it to hold three messages.
		waitFor("message list", () -> msg.findViewById(R.id.gr_listview_fragment_msg) != null
				&& ((ListView) msg.findViewById(R.id.gr_listview_fragment_msg)).getCount() == 3);
		final ListView list = (ListView) msg.findViewById(R.id.gr_listview_fragment_msg);
		assertEquals("停服维护公告", ((TextView) row(list, 1).findViewById(R.id.gr_msg_item_title)).getText());
		assertEquals(View.VISIBLE, unread(list, 1));

		// Clicks row 1, passing its view with position 1 and id 1.
		list.performItemClick(row(list, 1), 1, 1);
		WebView content = (WebView) msg.findViewById(R.id.gr_tv_msg_content_detail);
		assertTrue(content.isShown());
		// The content is loaded with loadDataWithBaseURL, so its data is checked rather than any
		// on-screen text.
		assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("停服维护"));
		// Opening leads to a second notice-list request; the read request must name notice 2 for
		// this row.
		waitFor("read and reloaded", () -> backend.requestCount("/user/sdk_passport.php", "notice") == 2);
		assertEquals("2", backend.lastRequest("/user/sdk_passport.php", "notice_read").get("notice_id"));
		settle();
		// The reload after reading does not take the view away from the open message.
		assertTrue(content.isShown());

		msg.findViewById(R.id.gr_tv_msg_back_detail).performClick();
		waitFor("list again", () -> list.isShown());
		// Only the opened row lost its unread marker; row 0 still shows one.
		assertEquals(View.GONE, unread(list, 1));
		assertEquals(View.VISIBLE, unread(list, 0));
	}
}
