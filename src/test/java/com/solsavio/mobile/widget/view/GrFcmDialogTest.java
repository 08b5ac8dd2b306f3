/*
 * Covers real-name registration when the backend flags the session. A tip dialog leads to the
 * registration dialog, which refuses bad names locally. A valid name and ID are sent to the
 * backend, and the personal centre then shows the verified status with that row no longer
 * clickable.
 */
package com.solsavio.mobile.widget.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.solsavio.mobile.GrControlCenter;
import com.solsavio.mobile.base.R;
import com.solsavio.mobile.dialog.common.GrTipDialog;
import com.solsavio.mobile.floatView.GrFloatView;
import com.solsavio.test.SdkTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GrFcmDialogTest extends SdkTestCase {

	/**
	 * Identity number submitted with the form; the backend must store it unchanged.
	 */
	private static final String ID = "11010119900307123X";

	private Dialog latest() {
		return ShadowDialog.getLatestDialog();
	}

	// 需要实名的会话：提示框→登记框；姓名只有1个字或不是中文时拒绝；合格后提交，个人中心显示已认证
	@Test
	public void realNameTipLeadsToRegistrationShownInHome() {
		// Turns on the backend mode in which the logged-in session needs real-name registration.
		backend.setCheckVerified(1);
		init();
		platformLogin();
		String account = GrControlCenter.getInstance().getAccount(game);
		waitFor("tip dialog", () -> latest() instanceof GrTipDialog);
		assertEquals("按照国家的相关规则，请登记您的真实信息",
				((TextView) latest().findViewById(R.id.gr_tip_dialogfragment_msg)).getText().toString());
		latest().findViewById(R.id.gr_tip_dialogfragment_confirm_btn).performClick();
		settle();
		Dialog fcm = latest();
		assertTrue(fcm instanceof GrFcmDialog && fcm.isShowing());

		EditText name = fcm.findViewById(R.id.gr_realname_edit);
		((EditText) fcm.findViewById(R.id.gr_idCard)).setText(ID);
		// A single character and a Latin name both fail the same local check and show the same
		// toast.
		for (String wrong : new String[] { "张", "Zhang San" }) {
			name.setText(wrong);
			fcm.findViewById(R.id.gr_fcm_confirm_btn).performClick();
			assertEquals("真实姓名必须为中文字符，并且只能为2-6个字符", ShadowToast.getTextOfLatestToast());
		}
		settle();
		// The backend flag is still "0", so neither refused attempt was sent.
		assertEquals("0", backend.account(account).get("fcm"));

		name.setText("张三");
		fcm.findViewById(R.id.gr_fcm_confirm_btn).performClick();
		// Acceptance is signalled by the dialog closing.
		waitFor("registration accepted", () -> !fcm.isShowing());
		assertEquals("1", backend.account(account).get("fcm"));
		assertEquals(ID, backend.account(account).get("idcard"));

		// Opens the menu by clicking the ball directly, then reads the menu as the latest dialog.
		GrFloatView.getInstance().getContentView().findViewById(R.id.img_floatwindows).performClick();
		settle();
		latest().findViewById(R.id.gr_float_menu_homepage).performClick();
		settle();
		Dialog home = GrHomeDialog.getInstance(game);
		assertTrue(home.isShowing());
		assertEquals("已认证", ((TextView) home.findViewById(R.id.gr_personal_center_fcm_status)).getText().toString());
		// Once verified, the real-name row no longer takes clicks.
		assertFalse(home.findViewById(R.id.gr_personal_center_fcm_layout).isClickable());
	}
}
