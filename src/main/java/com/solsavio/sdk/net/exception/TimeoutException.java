/*
 * Checked exception without a message; distinct from java.util.concurrent.TimeoutException.
 */
package com.solsavio.sdk.net.exception;

/**
 * 请求超时（状态 408）
 */
public class TimeoutException extends Exception {
	private static final long serialVersionUID = 1L;

	public TimeoutException() {
		super();
	}
}
