/*
 * Replaces the test backend with a server on the same port that answers every request with a
 * chosen status and a four-byte body. With 408 the call must throw TimeoutException; with 500 it
 * must throw NetworkException whose message holds the status and the body.
 */
package com.solsavio.sdk.net.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.solsavio.sdk.net.exception.NetworkException;
import com.solsavio.sdk.net.exception.TimeoutException;
import com.solsavio.test.SdkTestCase;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;

public class BaseServiceTest extends SdkTestCase {

	// 服务器回408时请求抛TimeoutException，回500时抛带状态与内容的NetworkException
	@Test
	public void errorStatusesBecomeExceptions() throws Exception {
		int port = backend.port();
		backend.stop();
		// A one-element array lets the handler lambda see the status changed later.
		int[] status = { 408 };
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", ex -> {
			// Reads the whole request body before answering.
			ex.getRequestBody().readAllBytes();
			// The announced length 4 matches the "busy" body.
			ex.sendResponseHeaders(status[0], 4);
			ex.getResponseBody().write("busy".getBytes());
			ex.close();
		});
		server.start();
		try {
			SystemService service = new SystemService();
			assertThrows(TimeoutException.class, () -> service.getPrivateKey("1001", "67"));
			status[0] = 500;
			// The message joins the status code and the response body.
			assertEquals("服务器异常:500|result:busy",
					assertThrows(NetworkException.class, () -> service.getPrivateKey("1001", "67")).getMessage());
		} finally {
			// Stops the server even when an assertion fails.
			server.stop(0);
		}
	}
}
