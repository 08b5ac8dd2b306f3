/*
 * Goes through the gift dialog reached from the floating menu. It checks the list and both tabs,
 * opens a gift's details and returns, then claims a code. The code must be shown in its own dialog
 * and copied to the clipboard, and afterwards the gift counts as claimed in the list and in the
 * claimed tab. Rows are read through the adapter, so they reflect the adapter's data rather than
 * what is laid out on screen.
 */
package com.solsavio.mobile.widget.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solsavio.mobile.base.R;
import com.solsavio.mobile.dialog.common.GrGetGiftCodeDialog;
import com.solsavio.test.SdkTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GrGiftDialogTest extends SdkTestCase {

	/**
	 * Builds a fresh row with getView and a null convertView and returns its button label, so the
	 * label follows the adapter's current data.
	 */
	private String button(ListView list, int row) {
		return ((Button) list.getAdapter().getView(row, null, list).findViewById(R.id.gr_gift_item_btn)).getText().toString();
	}

	// 礼包：全部/已领两个标签、礼包详情；领取后显示礼包码并复制到剪贴板，礼包随后算作已领
	@Test
	public void claimAGiftCode() {
		init();
		platformLogin();
		openFloatMenu().findViewById(R.id.gr_float_menu_gift).performClick();
		final Dialog gift = ShadowDialog.getLatestDialog();
		// The list view is added after loading, so it is waited for before it is used.
		waitFor("gift list", () -> gift.findViewById(R.id.gr_listview_fragment_gift) != null);
		final ListView list = (ListView) gift.findViewById(R.id.gr_listview_fragment_gift);
		waitFor("gift list", () -> list.isShown() && list.getAdapter().getCount() == 2);
		gift.findViewById(R.id.gr_rbtn_gift_alreadygift).performClick();
		// Before any claim, the claimed tab is empty.
		waitFor("no claimed gift", () -> list.getAdapter().getCount() == 0 && list.isShown());
		gift.findViewById(R.id.gr_rbtn_gift_allgift).performClick();
		waitFor("all gifts", () -> list.getAdapter().getCount() == 2 && list.isShown());

		// Clicks position 0 with no view, which opens the first gift's detail page.
		list.performItemClick(null, 0, 0);
		TextView name = (TextView) gift.findViewById(R.id.gr_tv_gift_name_detail);
		assertTrue(name.isShown());
		assertEquals("新手礼包", name.getText().toString());
		gift.findViewById(R.id.gr_tv_back_detail).performClick();
		waitFor("back to the list", () -> list.isShown());

		assertEquals("领取", button(list, 0));
		// Clicking the button on a row built by getView must open the code dialog.
		list.getAdapter().getView(0, null, list).findViewById(R.id.gr_gift_item_btn).performClick();
		final Dialog code = ShadowDialog.getLatestDialog();
		assertTrue(code instanceof GrGetGiftCodeDialog);
		// The code is filled in after a backend reply, so the test waits until the text is not
		// empty.
		waitFor("gift code", () -> ((TextView) code.findViewById(R.id.gr_tv_giftcode)).length() > 0);
		assertEquals("XS101-0001", ((TextView) code.findViewById(R.id.gr_tv_giftcode)).getText().toString());
		code.findViewById(R.id.gr_getgiftcode_copy).performClick();
		ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copying puts the code in the first item of the primary clip.
		assertEquals("XS101-0001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("复制成功！", ShadowToast.getTextOfLatestToast());
		// After the claim the first row's button changes label while the second stays unclaimed.
		waitFor("claimed", () -> button(list, 0).equals("查看"));
		assertEquals("领取", button(list, 1));
		gift.findViewById(R.id.gr_rbtn_gift_alreadygift).performClick();
		// The claimed tab now holds exactly the claimed gift.
		waitFor("one claimed gift", () -> list.getAdapter().getCount() == 1 && list.isShown());
		assertEquals("新手礼包", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.gr_gift_item_name)).getText());
	}
}
