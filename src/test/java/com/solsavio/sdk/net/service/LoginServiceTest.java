/*
 * Logs in from the platform login dialog against the test backend. A wrong password shows the
 * server's message. A password with form-reserved characters must arrive unchanged, while only its
 * MD5 digest is stored locally. The uuid sent at login must decrypt to the device id with the
 * public half of the issued private key. After a logout the next login dialog must prefill the
 * last account.
 */
package com.solsavio.sdk.net.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.util.Base64;
import android.widget.EditText;

import com.solsavio.mobile.GrAPI;
import com.solsavio.mobile.base.R;
import com.solsavio.mobile.dialog.GrLoginDialog;
import com.solsavio.mobile.utils.ImageUtils;
import com.solsavio.sdk.net.context.ApplicationContext;
import com.solsavio.sdk.net.utilss.MD5;
import com.solsavio.test.SdkTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class LoginServiceTest extends SdkTestCase {

	// 密码错误时提示服务器的msg；带&=%的密码原样送到，本地只存它的MD5；uuid是用下发的私钥加密的设备id；同一设备再登录时历史里是上次的账号
	@Test
	public void wrongPasswordIsRefusedAndTheDeviceRemembersTheAccount() throws Exception {
		// The password contains &, = and %, which would corrupt a form-encoded body if not
		// escaped.
		String uid = backend.addAccount("player01", "se&c=1%", null);
		init();
		Dialog login = openPlatformLogin();
		((EditText) login.findViewById(R.id.gr_account_login_account)).setText("player01");
		EditText password = login.findViewById(R.id.gr_account_login_password);
		password.setText("wrong1");
		login.findViewById(R.id.gr_account_login_log).performClick();
		waitFor("refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused login reports nothing to the game.
		assertFalse(gameGot("onLoginResult"));
		password.setText("se&c=1%");
		login.findViewById(R.id.gr_account_login_log).performClick();
		waitFor("login", () -> gameGot("onLoginResult userID=" + uid + " username=player01"));
		assertEquals(MD5.getMD5String("se&c=1%"), ImageUtils.getStringKeyForValue(game, "solsavio_password"));
		// Coin info is loaded after login; the test waits until its stored name appears.
		waitFor("coin info (GET)", () -> "元宝".equals(ImageUtils.getStringKeyForValue(game, "solsavio_coin_name")));

		// Rebuilds the public key from the CRT key's modulus and public exponent, so decrypting
		// with it reverses encryption done with the private key.
		RSAPrivateCrtKey key = (RSAPrivateCrtKey) ApplicationContext.shareContext().privateKey;
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
				.generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent())));
		// The uuid from the latest login request, Base64-decoded with flags 0.
		String uuid = backend.lastRequest("/user/sdk_passport.php", "login").get("uuid");
		assertEquals(ApplicationContext.shareContext().UDID, new String(rsa.doFinal(Base64.decode(uuid, 0))));

		GrAPI.getInstance().grLogout(game);
		waitFor("logout", () -> gameGot("onLogoutResult"));
		GrAPI.getInstance().grLogin(game);
		// Waits for a new login dialog, different from the first, whose account field has been
		// filled.
		waitFor("second login dialog", () -> ShadowDialog.getLatestDialog() instanceof GrLoginDialog
				&& ShadowDialog.getLatestDialog() != login
				&& ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.gr_account_login_account)).length() > 0);
		assertEquals("player01", ((EditText) ShadowDialog.getLatestDialog()
				.findViewById(R.id.gr_account_login_account)).getText().toString());
	}
}
