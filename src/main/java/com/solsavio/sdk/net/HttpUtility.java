/*
 * Performs one blocking GET or POST over HttpURLConnection and folds every outcome into an
 * HttpCallResult. That result holds the HTTP status and body text, 408 for a socket timeout, or -1
 * for any other exception. The charset name is resolved once and used both to encode POST
 * parameters and to decode the reply.
 */
package com.solsavio.sdk.net;

import com.solsavio.sdk.net.utilss.RuntimeContext;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * 同步 HTTP 请求（只能在工作线程中调用）
 */
public class HttpUtility {
	private static final String TAG = "SolsavioSDK";
	/**
	 * 15 seconds for connecting and for each read; exceeding either throws SocketTimeoutException,
	 * which maps to 408.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 15000;
	/** 超时时返回的状态码 */
	private static final int STATE_TIMEOUT = 408;
	/** 其它网络错误时返回的状态码 */
	private static final int STATE_ERROR = -1;

	public enum HttpMethod {
		GET, POST
	}

	public HttpUtility() {
	}

	/**
	 * 发送请求并返回结果，不抛出异常，也不返回 null
	 * @param url 地址
	 * @param charset 参数与返回内容的编码
	 * @param params 已拼接好的参数 k=v&k=v，POST 时原样作为请求体，GET 时拼到地址后（可为 null）
	 * @param method GET / POST
	 */
	public HttpCallResult callHttpRequestAndResponse(String url, String charset, String params, HttpMethod method) {
		HttpCallResult callResult = new HttpCallResult();
		HttpURLConnection conn = null;
		try {
			Charset cs = toCharset(charset);
			String requestUrl = url;
			// GET appends params with ? or &, e.g. url a?x=1 with params y=2 becomes a?x=1&y=2;
			// POST leaves the URL unchanged.
			if (method == HttpMethod.GET && params != null && params.length() > 0)
				requestUrl += (url.indexOf('?') < 0 ? "?" : "&") + params;
			conn = (HttpURLConnection) new URL(requestUrl).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			if (method == HttpMethod.POST) {
				byte[] body = (params == null ? "" : params).getBytes(cs);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// Fixed-length mode sends a Content-Length equal to the encoded body size instead
				// of buffering the whole body.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			} else {
				conn.setRequestMethod("GET");
			}
			int state = conn.getResponseCode();
			// Statuses of 400 and up read the error stream, so server error text still reaches
			// result; that stream can be null, leaving result empty.
			InputStream in = state >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String result = "";
			if (in != null) {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				int n;
				while ((n = in.read(b)) != -1)
					buffer.write(b, 0, n);
				in.close();
				result = new String(buffer.toByteArray(), cs);
			}
			callResult.state = state;
			callResult.result = result;
		} catch (SocketTimeoutException e) {
			RuntimeContext.writeDebugMsg(TAG, "request timeout: " + url);
			callResult.state = STATE_TIMEOUT;
			callResult.result = "";
		} catch (Exception e) {
			RuntimeContext.writeDebugMsg(TAG, "request failed: " + url + " " + e);
			callResult.state = STATE_ERROR;
			callResult.result = "";
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return callResult;
	}

	/**
	 * Unknown, unsupported or null names fall back to UTF-8 instead of failing the request.
	 */
	private static Charset toCharset(String charset) {
		try {
			return Charset.forName(charset);
		} catch (Exception e) {
			return StandardCharsets.UTF_8;
		}
	}
}
