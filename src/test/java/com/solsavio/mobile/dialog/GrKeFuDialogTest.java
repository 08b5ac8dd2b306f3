/*
 * Walks through the customer service dialog opened from the float menu: the contact phone and
 * address saved by grSetGamePlayerInfo, dialling, the online service web page, the prompt when the
 * chat app is missing, and the placeholder toast after the backend clears both contacts. Reopening
 * shows the same dialog again, now with the empty phone.
 */
package com.solsavio.mobile.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.solsavio.mobile.GrAPI;
import com.solsavio.mobile.base.R;
import com.solsavio.mobile.utils.ImageUtils;
import com.solsavio.mobile.widget.view.GrOnlineServiceDialog;
import com.solsavio.test.SdkTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GrKeFuDialogTest extends SdkTestCase {

	/**
	 * Reads a saved preference string by key.
	 */
	private String pref(String key) {
		return ImageUtils.getStringKeyForValue(game, key);
	}

	// 客服：grSetGamePlayerInfo保存后端给的电话和地址；电话行拨号，在线客服显示地址（为空时都是敬请期待），没装QQ时提示；再次打开时显示最新的电话
	@Test
	public void customerServiceUsesTheSavedContact() {
		backend.setKfAddress("400-800-1234", domain + "/h5/kf");
		init();
		platformLogin();
		GrAPI.getInstance().grSetGamePlayerInfo(game, "1001", "勇者", "1");
		// The contact is saved asynchronously, so the test waits for the address before checking
		// the phone.
		waitFor("contact saved", () -> pref("solsavio_kfaddress_url").equals(domain + "/h5/kf"));
		assertEquals("400-800-1234", pref("solsavio_kfaddress_phonenum"));
		openFloatMenu().findViewById(R.id.gr_float_menu_kf).performClick();
		Dialog kefu = ShadowDialog.getLatestDialog();
		assertEquals("400-800-1234", ((TextView) kefu.findViewById(R.id.gr_kefu_phone_tv_dialog)).getText().toString());
		kefu.findViewById(R.id.gr_kefu_phone_layout_dialog).performClick();
		// The phone row starts a dial intent with the number as a tel: URI.
		Intent dial = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-800-1234", dial.getDataString());

		kefu.findViewById(R.id.gr_kefu_online_layout_dialog).performClick();
		Dialog online = ShadowDialog.getLatestDialog();
		assertTrue(online instanceof GrOnlineServiceDialog && online.isShowing());
		assertEquals(domain + "/h5/kf",
				shadowOf((WebView) online.findViewById(R.id.gr_online_service_webview)).getLastLoadedUrl());
		// The left title button closes the online dialog and leaves the service dialog open.
		online.findViewById(R.id.gr_dialog_title_bar_button_left).performClick();
		kefu.findViewById(R.id.gr_kefu_qqonline_layout_dialog).performClick();
		// No chat app is installed under Robolectric, so this row only shows the install prompt.
		assertEquals("请安装QQ", ShadowToast.getTextOfLatestToast());

		backend.setKfAddress("", "");
		GrAPI.getInstance().grSetGamePlayerInfo(game, "1001", "勇者", "1");
		// Waits until the emptied address has been saved.
		waitFor("empty contact saved", () -> pref("solsavio_kfaddress_url").isEmpty());
		kefu.findViewById(R.id.gr_kefu_phone_layout_dialog).performClick();
		assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
		// With an empty phone, no dial intent is started.
		assertNull(shadowOf(game).getNextStartedActivity());
		// Resetting the toasts ensures that the next assertion sees a toast from the online row,
		// not the earlier one from the phone row.
		ShadowToast.reset();
		kefu.findViewById(R.id.gr_kefu_online_layout_dialog).performClick();
		assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
		// No new online dialog is created when the address is empty.
		assertSame(online, ShadowDialog.getLatestDialog());
		// Closes the service dialog; reopening must show it again with the emptied phone.
		kefu.findViewById(R.id.gr_dialog_title_bar_button_right).performClick();
		openFloatMenu().findViewById(R.id.gr_float_menu_kf).performClick();
		assertTrue(kefu.isShowing());
		assertEquals("", ((TextView) kefu.findViewById(R.id.gr_kefu_phone_tv_dialog)).getText().toString());
	}
}
