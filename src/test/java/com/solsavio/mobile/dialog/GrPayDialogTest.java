/*
 * Tests the platform pay dialog after a platform login: its product, role and price text, the H5
 * pay page opened for each pay method with the backend's address, the order result reported when
 * that page closes, a refusal chosen by the backend switch, and the order released after a refused
 * or closed pay.
 */
package com.solsavio.mobile.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.solsavio.game.sdk.GRPayParams;
import com.solsavio.mobile.GrAPI;
import com.solsavio.mobile.activity.GrWebReActivity;
import com.solsavio.mobile.base.R;
import com.solsavio.mobile.dialog.common.GrInterceptDialog;
import com.solsavio.test.SdkTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class GrPayDialogTest extends SdkTestCase {

	/**
	 * Builds an order with the given id, then waits until grPay shows a dialog other than the one
	 * that was latest before the call; that new dialog is returned, whatever its kind.
	 */
	private Dialog pay(String orderId) {
		GRPayParams params = new GRPayParams();
		params.setOrderID(orderId);
		params.setPrice(6);
		params.setProductName("60钻石");
		params.setServerId("1");
		params.setRoleName("勇者");
		Dialog before = ShadowDialog.getLatestDialog();
		GrAPI.getInstance().grPay(game, params);
		// Comparing with the dialog from before the call tells a new dialog from a stale one.
		waitFor("pay screen", () -> ShadowDialog.getLatestDialog() != before);
		return ShadowDialog.getLatestDialog();
	}

	private String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	// 选一种支付方式后从后端取H5地址打开支付页；关闭支付页时查单：未付-61，付了-62
	@Test
	public void platformPayOpensTheH5PageAndReportsTheOrderState() {
		init();
		platformLogin();
		backend.setPaySwitch(1, "");
		Dialog dialog = pay("o-1");
		// The price is shown with the yuan suffix: 6 becomes 6元.
		assertEquals("60钻石|勇者|6元", text(dialog, R.id.gr_pay_product_name) + "|" + text(dialog, R.id.gr_pay_role_name)
				+ "|" + text(dialog, R.id.gr_pay_price));
		dialog.findViewById(R.id.gr_pay_alipay).performClick();
		// Picking a method fetches the page address from the backend first, so the test waits for
		// the activity start.
		waitFor("pay page", () -> shadowOf(game).peekNextStartedActivity() != null);
		Intent page = shadowOf(game).getNextStartedActivity();
		assertFalse(dialog.isShowing());
		// The bg extra names the chosen method, and the stub holds the order at 6 and unpaid.
		assertEquals("alipay o-1 6 0", page.getStringExtra("bg") + " " + page.getStringExtra("order_id") + " "
				+ backend.order("o-1").get("paymoney") + " " + backend.order("o-1").get("paid"));
		assertEquals(domain + "/h5/pay?orderid=o-1", page.getStringExtra("pay_url"));
		// Closing the page with its close button triggers the order query.
		Robolectric.buildActivity(GrWebReActivity.class, page).setup().get()
				.findViewById(R.id.gr_web_recharge_close).performClick();
		waitFor("unpaid result", () -> gameGot("onPayResult -61"));

		pay("o-2").findViewById(R.id.gr_pay_wechat).performClick();
		waitFor("pay page", () -> shadowOf(game).peekNextStartedActivity() != null);
		page = shadowOf(game).getNextStartedActivity();
		// The other method button sends a different bg value.
		assertEquals("wei", page.getStringExtra("bg"));
		// Marking the order paid before closing makes the query report it as paid.
		backend.markOrderPaid("o-2");
		// The back key closes the page the same way as the close button.
		Robolectric.buildActivity(GrWebReActivity.class, page).setup().get().onBackPressed();
		waitFor("paid result", () -> gameGot("onPayResult -62"));
	}

	// 后端拒绝支付（开关2）只显示它的提示；关掉的支付框也结束下单，之后的grPay照常受理
	@Test
	public void refusedOrClosedPayLetsTheNextPayThrough() {
		init();
		platformLogin();
		backend.setPaySwitch(2, "本游戏暂停充值");
		Dialog refused = pay("o-3");
		// The exact class, not a subclass, shows that the backend switch chose the refusal dialog.
		assertEquals(GrInterceptDialog.class, refused.getClass());
		assertEquals("本游戏暂停充值", text(refused, R.id.gr_pay_intercept_msg));
		backend.setPaySwitch(1, "");
		// Closing the pay dialog with its right title button must still end the order, so that the
		// next grPay opens a new dialog.
		pay("o-3").findViewById(R.id.gr_dialog_title_bar_button_right).performClick();
		assertEquals(GrPayDialog.class, pay("o-3").getClass());
		// No backend order was created; the dialogs were only shown.
		assertNull(backend.lastOrderId());
		assertFalse(gameGot("onPayResult"));
	}

	// 查单时后端不认这个订单，关闭支付页也告诉游戏未确认（-61）
	@Test
	public void unknownOrderStillReportsToTheGame() {
		init();
		// Opens the pay page directly, without logging in, for an order the stub never created.
		Intent page = new Intent(game, GrWebReActivity.class).putExtra("bg", "alipay").putExtra("order_id", "o-9")
				.putExtra("pay_url", domain + "/h5/pay?orderid=o-9");
		Robolectric.buildActivity(GrWebReActivity.class, page).setup().get().onBackPressed();
		waitFor("unconfirmed result", () -> gameGot("onPayResult -61"));
	}
}
