/*
 * Checks that the update service keeps only complete downloads. One file comes from the test
 * backend in full, one URL is not served, and one comes from a local server that breaks off
 * mid-body. Only the whole file may be left in the folder.
 */
package com.solsavio.mobile.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.solsavio.test.SdkTestCase;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class GrVersionUpdateServiceTest extends SdkTestCase {

	/**
	 * Passes the folder with a trailing slash as the target and calls onHandleIntent directly on a
	 * new instance, on the test thread, instead of starting the service.
	 */
	private void download(String url, File folder) {
		Intent intent = new Intent(game, GrVersionUpdateService.class);
		intent.putExtra("url", url);
		intent.putExtra("sdCardPath", folder.getPath() + "/");
		new GrVersionUpdateService().onHandleIntent(intent);
	}

	// 只给目录时文件名取自url；404或传到一半断开的下载不留下任何文件（包括临时文件）
	@Test
	public void onlyWholeDownloadsAreKept() throws Exception {
		// Loopback server on a free port (0) that announces 4096 bytes, sends 100 and then closes
		// the exchange.
		HttpServer cut = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		cut.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 4096);
			ex.getResponseBody().write(new byte[100]);
			ex.close();
		});
		cut.start();
		File folder = new File(game.getCacheDir(), "downapp");
		download(domain + "/download/game_2.0.apk", folder);
		download(domain + "/none.apk", folder);
		download("http://" + cut.getAddress().getHostString() + ":" + cut.getAddress().getPort() + "/cut.apk", folder);
		cut.stop(0);
		// Only the complete file is listed: nothing is left from the failed or cut downloads.
		assertArrayEquals(new String[] { "game_2.0.apk" }, folder.list());
		assertEquals(2048, new File(folder, "game_2.0.apk").length());
	}
}
