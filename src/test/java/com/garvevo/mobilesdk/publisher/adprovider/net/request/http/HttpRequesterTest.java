/*
 * Tests HttpRequester against LocalHttpServer, which records each request it gets. The tests cover
 * mapping method names to requests and passing headers, a redirect handler kept by each requester
 * although the client is shared, resending after dropped connections, errors from a refused
 * connection, and downloadFile's choice of file name. Each test gets a fresh server and requester,
 * and the server is stopped after every test.
 */
package com.garvevo.mobilesdk.publisher.adprovider.net.request.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final LocalHttpServer server = new LocalHttpServer();
	private final HttpRequester requester = new HttpRequester();

	/**
	 * Declares Exception because the server field's constructor throws IOException.
	 */
	public HttpRequesterTest() throws Exception {
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void performsEachMethodWithHeaders() throws Exception {
		server.answer("/a", "body");
		Map<String, String> headers = Collections.singletonMap("X-Test", "1");
		// Lower-case "post" is still sent as POST, and CONNECT is sent as GET: the expected list
		// has seven entries for these seven, then one GET for performHttpGet.
		String[] methods = { "GET", "post", "PUT", "DELETE", "HEAD", "OPTIONS", "CONNECT" };
		for (String method : methods) {
			HttpResponse response = requester.performHttpRequest(server.url("/a"), method, headers);
			assertEquals(200, response.getStatusLine().getStatusCode());
			// Consuming the entity frees the connection for the next request.
			EntityUtils.consumeQuietly(response.getEntity());
		}
		HttpResponse get = requester.performHttpGet(server.url("/a"), headers);
		assertEquals("body", EntityUtils.toString(get.getEntity()));
		// PATCH is not supported; it returns null and sends no request, so eight requests are
		// recorded, not nine.
		assertNull(requester.performHttpRequest(server.url("/a"), "PATCH", headers));

		String[] seen = { "GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "GET", "GET" };
		assertEquals(seen.length, server.requests.size());
		for (int i = 0; i < seen.length; i++) {
			assertEquals(seen[i], server.requests.get(i).method());
			assertEquals("1", server.requests.get(i).headers().getFirst("X-Test"));
		}
	}

	@Test
	public void aRequesterMadeAfterTheSharedClientKeepsItsRedirectHandler() throws Exception {
		server.answer("/a", "body");
		// This first request makes the shared client exist before a requester with its own
		// redirect handler is built.
		EntityUtils.consumeQuietly(requester.performHttpGet(server.url("/a"), null).getEntity());
		List<String> asked = new ArrayList<>();
		HttpRequester redirecting = new HttpRequester(new DefaultRedirectHandler() {
			@Override
			public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
				asked.add(response.getStatusLine().toString());
				return super.isRedirectRequested(response, context);
			}
		});
		assertEquals("body", EntityUtils.toString(redirecting.performHttpGet(server.url("/a"), null).getEntity()));
		EntityUtils.consumeQuietly(requester.performHttpGet(server.url("/a"), null).getEntity());
		// The handler is asked once, for its own request only; the plain requester's later request
		// does not reach it.
		assertEquals("[HTTP/1.1 200 OK]", asked.toString());
	}

	@Test
	public void retriesOnceThenThrows() throws Exception {
		server.answer("/a", "body");
		// The client itself resends a dropped request 3 times; 4 drops use up the first attempt.
		server.drops.set(4);
		assertEquals("body", EntityUtils.toString(requester.performHttpGet(server.url("/a"), null).getEntity()));
		// Four dropped connections plus the one answered make five recorded requests.
		assertEquals(5, server.requests.size());

		int closedPort;
		// The socket is closed once its port is read, so nothing listens there and the connection
		// is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		try {
			requester.performHttpRequest("http://127.0.0.1:" + closedPort + "/a", "POST", null);
			fail();
		} catch (HttpRequesterException e) {
			// The refused connection comes back as an HttpRequesterException whose cause is the
			// ConnectException.
			assertTrue(e.getCause() instanceof ConnectException);
		}
	}

	@Test
	public void downloadsUnderAFreeName() throws Exception {
		byte[] png = { (byte) 0x89, 'P', 'N', 'G', 0, 1, 2 };
		server.answer("/pic.png", png);
		String dir = folder.getRoot().getPath();
		assertEquals(new File(dir, "pic.png").getPath(), requester.downloadFile(server.url("/pic.png"), dir));
		String second = requester.downloadFile(server.url("/pic.png"), dir);
		// When the name is taken, "_1" is added after the full name, extension included.
		assertEquals(new File(dir, "pic.png_1").getPath(), second);
		assertArrayEquals(png, Files.readAllBytes(new File(second).toPath()));
		try {
			requester.downloadFile(server.url("/missing.png"), dir);
			fail();
		} catch (HttpRequesterException expected) {
		}
		// Two files remain, so the failed download of a 404 leaves no file behind.
		assertEquals(2, folder.getRoot().list().length);
	}
}
