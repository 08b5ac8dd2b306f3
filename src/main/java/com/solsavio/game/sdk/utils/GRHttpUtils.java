/*
 * Reads application meta-data with null-tolerant conversions and sends blocking GET requests
 * through HttpUtility. Each getter fetches the meta-data from the PackageManager again on every
 * call.
 */
package com.solsavio.game.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.solsavio.sdk.net.HttpUtility;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

public class GRHttpUtils {

	/**
	 * application的meta-data，读不到时为空Bundle
	 */
	public static Bundle getMetaData(Context ctx) {
		try {
			ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				return info.metaData;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// A fresh empty Bundle, so callers can call get on it without a null check.
		return new Bundle();
	}

	/**
	 * 读取字符串配置，没有时返回null；数字型的值(aapt存为Integer/Float)按字符串返回
	 */
	public static String getStringFromMateData(Context ctx, String key) {
		Object value = getMetaData(ctx).get(key);
		return value == null ? null : String.valueOf(value);
	}

	/**
	 * 读取整数配置，没有时返回0
	 */
	public static int getIntFromMateData(Context ctx, String key) {
		Object value = getMetaData(ctx).get(key);
		// A string value such as "42" is not parsed and gives 0.
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	/**
	 * 阻塞的GET请求，参数经URL编码后拼在地址后面，返回响应内容（请求失败时为""）
	 */
	public static String httpGet(String url, Map<String, String> params) throws IOException {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Entries are joined with & in the map's iteration order.
			if (query.length() > 0) {
				query.append("&");
			}
			// null按"null"发送，与签名里拼接的一致
			query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
					.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
		}
		// Only the result field of the response is returned.
		return new HttpUtility().callHttpRequestAndResponse(url, "utf8", query.toString(),
				HttpUtility.HttpMethod.GET).result;
	}
}
