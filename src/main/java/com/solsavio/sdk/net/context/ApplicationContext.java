package com.solsavio.sdk.net.context;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 进程内共享的设备 id 与 RSA 私钥（用于加密 uuid）
 */
public class ApplicationContext {
	private static ApplicationContext mInstance = null;

	/** 设备 id */
	public String UDID;
	/** 服务器下发的 RSA 私钥 */
	public PrivateKey privateKey;

	private ApplicationContext() {
	}

	public static synchronized ApplicationContext shareContext() {
		if (mInstance == null)
			mInstance = new ApplicationContext();
		return mInstance;
	}

	/**
	 * 由服务器下发的字符串（PKCS#8 DER 的 Base64，可带 PEM 头尾）生成私钥
	 */
	public void constructPrivateKey(String key) throws Exception {
		String body = key.replaceAll("-----[^-]*-----", "").replaceAll("\\s", "");
		byte[] der = android.util.Base64.decode(body, android.util.Base64.DEFAULT);
		privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
	}
}
