/*
 * Two constants, no and md5, naming how a password is encoded.
 */
package com.solsavio.sdk.net.model;

/**
 * 密码编码方式
 */
public enum EncryptType {
	no, md5
}
