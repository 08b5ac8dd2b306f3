package com.solsavio.game.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	/**
	 * 阻塞的GET请求，参数经URL编码后拼在地址后面，返回响应内容
	 */
	public static String httpGet(String url, Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder(url);
		if (params != null && !params.isEmpty()) {
			sb.append(url.contains("?") ? "&" : "?");
			boolean first = true;
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (!first) {
					sb.append("&");
				}
				first = false;
				// null按"null"发送，与签名里拼接的一致
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
		try {
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
