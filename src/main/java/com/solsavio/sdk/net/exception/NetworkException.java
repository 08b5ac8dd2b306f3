/*
 * Checked exception whose only state is the message passed in.
 */
package com.solsavio.sdk.net.exception;

/**
 * 服务器返回非 200 状态
 */
public class NetworkException extends Exception {
	private static final long serialVersionUID = 1L;

	public NetworkException(String msg) {
		super(msg);
	}
}
