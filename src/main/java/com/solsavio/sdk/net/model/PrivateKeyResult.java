package com.solsavio.sdk.net.model;

/**
 * 私钥（do=getprivkey），pri_k2 为 PKCS#8 DER 的 Base64
 */
public class PrivateKeyResult {
	private String pri_k2;

	public String getPri_k2() {
		return pri_k2;
	}
}
