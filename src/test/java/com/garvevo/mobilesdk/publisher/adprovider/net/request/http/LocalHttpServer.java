/*
 * Runs an HTTP server for tests from construction until stop, on a free port of the loopback
 * address. A single context at "/" takes every path, and each request is recorded before anything
 * else. A connection is then dropped while drops stays above zero, or answered with the body set
 * for its path.
 */
package com.garvevo.mobilesdk.publisher.adprovider.net.request.http;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** A server on 127.0.0.1 for tests: answers each path as set (else 404) and records every request. */
public class LocalHttpServer {

	public record Request(String method, URI uri, Headers headers, byte[] body) {
	}

	public final List<Request> requests = new CopyOnWriteArrayList<>();
	/** Connections to drop, without an answer, before answering again. */
	public final AtomicInteger drops = new AtomicInteger();
	private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
	private final HttpServer server;

	public LocalHttpServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			requests.add(new Request(exchange.getRequestMethod(), exchange.getRequestURI(), exchange.getRequestHeaders(),
					exchange.getRequestBody().readAllBytes()));
			// getAndDecrement keeps going below zero; only a value above zero drops, so drops of 4
			// closes four connections and answers the fifth.
			if (drops.getAndDecrement() > 0) {
				exchange.close();
				return;
			}
			byte[] body = bodies.get(exchange.getRequestURI().getPath());
			// HEAD, an empty body or an unknown path is sent with length -1 and no body; an
			// unknown path also gets 404.
			boolean empty = body == null || body.length == 0 || exchange.getRequestMethod().equals("HEAD");
			exchange.sendResponseHeaders(body == null ? 404 : 200, empty ? -1 : body.length);
			if (!empty) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
	}

	public void answer(String path, byte[] body) {
		bodies.put(path, body);
	}

	public void answer(String path, String body) {
		answer(path, body.getBytes(StandardCharsets.UTF_8));
	}

	public String host() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public String url(String path) {
		return "http://" + host() + path;
	}

	public void stop() {
		server.stop(0);
	}
}
