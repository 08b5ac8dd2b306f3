/*
 * Posts the callback through the given Handler so it runs on that handler's thread. A null
 * callback skips posting; otherwise handler must be non-null.
 */
package com.solsavio.sdk.net.utilss;

import android.os.Handler;

import com.solsavio.sdk.net.GrRequestCallback;

/**
 * 把请求结果投递到 handler 所在线程（主线程）回调
 */
public class GrRequestSend {
	public static void doGrRequestFinished(final String tag, final Object result,
			final GrRequestCallback callback, Handler handler) {
		if (callback == null)
			return;
		handler.post(new Runnable() {

			@Override
			public void run() {
				callback.onGrRequestFinished(tag, result);
			}
		});
	}
}
