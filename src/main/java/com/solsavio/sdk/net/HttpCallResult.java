package com.solsavio.sdk.net;

/**
 * 一次 HTTP 请求的结果：state 为 HTTP 状态码，result 为服务器返回的原始内容
 */
public class HttpCallResult {
	public int state;
	public String result = "";
}
