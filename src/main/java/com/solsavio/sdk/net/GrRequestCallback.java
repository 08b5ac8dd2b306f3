/*
 * Callback run by GrRequestSend on the handler's thread with the request tag.
 */
package com.solsavio.sdk.net;

/**
 * 异步请求结果回调，tag 由调用方指定，用于区分不同的请求
 */
public interface GrRequestCallback {
	public void onGrRequestFinished(String tag, Object result);
}
