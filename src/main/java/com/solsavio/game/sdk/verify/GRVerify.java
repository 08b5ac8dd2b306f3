/*
 * Fetches a login token from the server and hands it to a callback. auth builds the request
 * parameters and signs them with a lowercase MD5 over fixed-order fields plus the app key. It
 * calls the getToken endpoint and turns the reply into a GRToken through parseAuthResult. That
 * token goes to GrRequestSend.doGrRequestFinished together with the shared main-looper Handler
 * from getMainLoopHandler. Any exception on that path is caught, and an empty GRToken is delivered
 * instead.
 */
package com.solsavio.game.sdk.verify;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.solsavio.game.sdk.GRSDK;
import com.solsavio.game.sdk.utils.GREncryptUtils;
import com.solsavio.game.sdk.utils.GRHttpUtils;
import com.solsavio.mobile.log.Log;
import com.solsavio.mobile.utils.ImageUtils;
import com.solsavio.sdk.net.GrRequestCallback;
import com.solsavio.sdk.net.utilss.GrRequestSend;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GRVerify {

	/** 主线程Handler */
	private static Handler mMainLoopHandler = null;

	public static void auth(final Activity activity, final String extension,
			final String requestId, final GrRequestCallback grRequestCallback) {
		try {
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("appID",  GRHttpUtils.getIntFromMateData(activity, "SOLSAVIO_GAME_ID") + "");
			map.put("channelID", ImageUtils.getIntKeyForValue(activity, "solsavio_login_platformType") + "");
			map.put("extension", extension);
			map.put("sdkVersionCode", GRSDK.getInstance().getSDKVersionCode());
			//sign生成规则  appID=value1channelID=value2extension=value3 + appKey
			StringBuilder sb = new StringBuilder();
			// The signature input joins keys and values with no separators, then appends the app
			// key: appID 10, channelID 67, extension "abc" and key K give
			// "appID=10channelID=67extension=abcK". sdkVersionCode is sent but not signed.
			sb.append("appID=");
			sb.append(GRHttpUtils.getIntFromMateData(activity, "SOLSAVIO_GAME_ID") + "");
			sb.append("channelID=");
			sb.append(ImageUtils.getIntKeyForValue(activity, "solsavio_login_platformType") + "");
			sb.append("extension=");
			sb.append(extension);
			sb.append(GRHttpUtils.getStringFromMateData(activity,"SOLSAVIO_APP_KEY"));
			String sign = GREncryptUtils.md5(sb.toString()).toLowerCase();
			map.put("sign",sign);
			String s = GRHttpUtils.httpGet(GRSDK.getInstance().getDomain()
					+ "/user/getToken/", map);
			
			GrRequestSend.doGrRequestFinished(requestId, parseAuthResult(s), grRequestCallback,getMainLoopHandler());
			// Returning here keeps the empty-token fallback below for the exception path only.
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
		GrRequestSend.doGrRequestFinished(requestId, new GRToken(), grRequestCallback,getMainLoopHandler());
	}

	/**
	 * A null or empty reply, a non-JSON reply, or JSON missing any field read here yields a
	 * default GRToken. A ret other than 1 yields a GRToken carrying the server's msg, and a ret of
	 * 1 builds the token from seven fields of data.
	 */
	private static GRToken parseAuthResult(String s) {
		GRToken grToken = null;
		if (s == null || TextUtils.isEmpty(s)) {
			return new GRToken();
		}

		try {
			JSONObject jsonObject = new JSONObject(s);
			int ret = jsonObject.getInt("ret");
			if (ret != 1) {
				String msg = jsonObject.getString("msg");
				Log.d("solsavio", "auth failed. the state is " + ret);
				grToken = new GRToken(msg);
			} else {
				JSONObject data = jsonObject.getJSONObject("data");
				grToken = new GRToken(
						data.getInt("userID"),
						data.getString("sdkUserID"),
						data.getString("username"),
						data.getString("sdkUserName"),
						data.getString("token"),
						data.getString("extension"),
						data.getString("channelID"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
			grToken = new GRToken();
		}

		return grToken;
	}

	/**
	 * 获取主线程Handler
	 *
	 * @return 主线程Handler
	 */
	public static Handler getMainLoopHandler() {
		// The Handler is created on first use and reused afterwards; because it is bound to the
		// main looper, anything posted to it runs on the UI thread.
		if (mMainLoopHandler == null) {
			mMainLoopHandler = new Handler(Looper.getMainLooper());
		}
		return mMainLoopHandler;
	}
}
