/*
 * Holds the server addresses and the sign key template that the service subclasses share. It also
 * has two helpers they call around each request. One RSA-encrypts and Base64-encodes the device id
 * for a request parameter. The other turns a non-200 call result into an exception before the body
 * is parsed.
 */
package com.solsavio.sdk.net.service;

import com.solsavio.game.sdk.GRSDK;
import com.solsavio.sdk.net.HttpCallResult;
import com.solsavio.sdk.net.HttpUtility;
import com.solsavio.sdk.net.context.ApplicationContext;
import com.solsavio.sdk.net.exception.NetworkException;
import com.solsavio.sdk.net.exception.TimeoutException;
import com.solsavio.sdk.net.utilss.Base64;
import com.solsavio.sdk.net.utilss.RuntimeContext;
import com.solsavio.sdk.net.utilss.StringHelper;

import javax.crypto.Cipher;

public class BaseService extends HttpUtility {
    /**
     * Format template with one %s slot. Callers fill the slot with the app id, append the
     * millisecond time, and MD5 the whole string to make the sign parameter.
     */
    public static final String KEY = "YOUR_SIGN_KEY_PREFIX#%s#YOUR_SIGN_KEY_SUFFIX";
    /**
     * These static finals are built once, when the class is initialized, from the SDK domain. The
     * domain must therefore be set before this class is first used, and later changes are not
     * seen. DATAS_URL and BASE_URL resolve to the same address.
     */
    protected static final String DATAS_URL = GRSDK.getInstance().getDomain() + "/user/sdk_passport.php";
	protected static final String BASE_URL = GRSDK.getInstance().getDomain() + "/user/sdk_passport.php";
	protected static final String UPDATE_URL = GRSDK.getInstance().getDomain() + "/user/version_update.php";
	protected static final String BASE_PAY_URL = GRSDK.getInstance().getDomain() + "/pay/sdk/index.php";
	public static final String BASE_PAY_CALLBACK_URL = GRSDK.getInstance().getDomain() + "/api/get_order_state.php";
	protected static final String BASE_DATAUP_URL = GRSDK.getInstance().getDomainMsdk() + "/getUserInfo.php";
	protected static final String BASE_PLATFORMSTATE = GRSDK.getInstance().getDomain() + "/user/state.php";
	protected static final String PAY_WFT_WAY = GRSDK.getInstance().getDomain() + "/user/p_change.php";
	protected static final String GETORDER_URL = GRSDK.getInstance().getDomain() + "/pay/sdk/getOrderID.php";
	protected static final String KF_ADDRESS_URL = GRSDK.getInstance().getDomain() + "/api/kf.php";

	
	protected String encryptUDID() throws Exception {
		if(ApplicationContext.shareContext().privateKey == null)
			throw new IllegalArgumentException("私钥不能为空");
		if(StringHelper.isBlank(ApplicationContext.shareContext().UDID))
			throw new IllegalArgumentException("UDID不能为空");
		
		// PKCS#1 v1.5 padding caps the input at the key length minus 11 bytes, e.g. 245 bytes for
		// a 2048-bit key. A longer UDID makes doFinal throw.
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.ENCRYPT_MODE, ApplicationContext.shareContext().privateKey);
		byte[] encrypted = c.doFinal(ApplicationContext.shareContext().UDID.getBytes());
		RuntimeContext.writeDebugMsg("SolsavioSDK", new String(encrypted));
		String encryptedUDIDStringValue = Base64.encode(encrypted);
		RuntimeContext.writeDebugMsg("SolsavioSDK", "encrypted:" + encryptedUDIDStringValue);
		return encryptedUDIDStringValue;
	}
	
	/**
	 * Status 200 passes silently and 408 raises TimeoutException. Any other code, e.g. 500, raises
	 * NetworkException, whose message carries the code and the response body.
	 */
	protected void transformsException(HttpCallResult result) throws Exception {
		if(result.state != 200)		
		{
			if(result.state == 408)
				throw new TimeoutException();
			else
				throw new NetworkException("服务器异常:" + result.state + "|result:" + result.result);
		}
	}
	
}
