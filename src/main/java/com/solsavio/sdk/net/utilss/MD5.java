/*
 * Hashes a string's UTF-8 bytes with MessageDigest and writes each digest byte as two lowercase
 * hex digits taken from HEX.
 */
package com.solsavio.sdk.net.utilss;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 签名
 */
public class MD5 {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * @return 字符串 UTF-8 字节的 MD5，32 位小写十六进制
	 */
	public static String getMD5String(String str) {
		byte[] digest;
		try {
			digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			// MD5 is a required MessageDigest algorithm on Java platforms, so this rethrows
			// unchecked instead of making callers catch it.
			throw new IllegalStateException(e);
		}
		StringBuilder sb = new StringBuilder(32);
		for (byte b : digest) {
			// Shifting then masking to 4 bits keeps negative bytes in range, e.g. byte 0xA3 (-93)
			// gives HEX[10]='a' then HEX[3]='3'.
			sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
		}
		return sb.toString();
	}
}
