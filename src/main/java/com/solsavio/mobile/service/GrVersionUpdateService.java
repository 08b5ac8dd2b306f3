/*
 * Each intent is handled on the IntentService worker thread, one at a time. onHandleIntent chooses
 * the target file from sdCardPath and url, then download streams the HTTP body into a sibling .tmp
 * file. The byte count is checked against Content-Length before the rename. Every failure path
 * returns false and the finally block deletes the temp file; the name extra is only logged.
 */
package com.solsavio.mobile.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.solsavio.mobile.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 新版本下载（SolsaVioVisionUpdate._91StartUpdate 启动）：在工作线程把 url 下载到 sdCardPath，
 * 先写临时文件，完整下载后才改成正式文件名，完成后服务自行结束。
 * sdCardPath 是完整文件路径，或只是目录（以 / 结尾），此时文件名取自 url。
 */
public class GrVersionUpdateService extends IntentService {

	private static final String TAG = "GrVersionUpdateService";

	// url 取不出文件名时使用
	private static final String DEFAULT_NAME = "update.apk";

	public GrVersionUpdateService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String url = intent.getStringExtra("url");
		String sdCardPath = intent.getStringExtra("sdCardPath");
		Log.i(TAG, "download " + intent.getStringExtra("name") + " : " + url + " -> " + sdCardPath);

		File target;
		// A trailing slash counts as a directory even if it does not exist yet. For example,
		// /sdcard/dl/ with a url ending in game.apk gives /sdcard/dl/game.apk. An existing
		// directory without the slash is handled the same way.
		if (sdCardPath.endsWith("/") || new File(sdCardPath).isDirectory()) {
			target = new File(sdCardPath, getFileName(url));
		} else {
			target = new File(sdCardPath);
		}
		if (download(url, target)) {
			Log.i(TAG, "download finished : " + target.getPath());
		}
	}

	/**
	 * url 路径的最后一段作为文件名
	 */
	private String getFileName(String url) {
		// The last path segment excludes the query string, so a url ending in a.apk?v=2 yields
		// a.apk.
		String name = Uri.parse(url).getLastPathSegment();
		if (name != null) {
			// 去掉解码后可能带出的目录部分
			name = new File(name).getName();
		}
		// "." and ".." also fall back to the default name, so the file always lands inside the
		// chosen directory.
		if (TextUtils.isEmpty(name) || name.equals(".") || name.equals("..")) {
			return DEFAULT_NAME;
		}
		return name;
	}

	private boolean download(String url, File target) {
		File dir = target.getParentFile();
		// The parent directory is created on demand. The download fails here only when the
		// directory is missing and mkdirs fails.
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			Log.i(TAG, "can not create folder : " + dir.getPath());
			return false;
		}
		// The temp file sits beside the target, so the later rename stays within one directory.
		File temp = new File(dir, target.getName() + ".tmp");
		boolean finished = false;
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any status other than 200 ends the download before a temp file is opened.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.i(TAG, "download failed, http code : " + conn.getResponseCode());
				return false;
			}
			// This is -1 when the server sends no length, and in that case the completeness check
			// below is skipped.
			long length = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(temp);
			byte[] buffer = new byte[8192];
			long total = 0;
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				total += count;
			}
			// Closed before the length check and the rename so all bytes are on disk. Setting it
			// to null keeps the finally block from closing it a second time.
			out.close();
			out = null;
			// 长度不符说明连接中途断开，不当作完整文件
			if (length >= 0 && total != length) {
				Log.i(TAG, "download incomplete : " + total + "/" + length);
				return false;
			}
			// Only a successful rename sets finished, which tells the finally block not to delete
			// anything.
			finished = temp.renameTo(target);
			if (!finished) {
				Log.i(TAG, "rename failed : " + target.getPath());
			}
			return finished;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
			// 未完成的临时文件不保留
			if (!finished) {
				temp.delete();
			}
		}
	}
}
