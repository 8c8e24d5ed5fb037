package com.sohu.videodaemon;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.robolectric.util.ReflectionHelpers;

/**
 * Resets the app's static state between tests, hands requests to the app's handlers, and serves
 * the vendor's servers on the loopback address the settings name.
 */
public final class TestSupport {
	public static void resetStatics() {
		ReflectionHelpers.setStaticField(com.sohu.videodaemon.player.XPlayer.class, "instance", null);
		ReflectionHelpers.setStaticField(com.sohu.videodaemon.player.XPlayer.class, "isMute", false);
		ReflectionHelpers.setStaticField(com.sohu.videodaemon.util.TaskManager.class, "instance", null);
		ReflectionHelpers.setStaticField(com.sohu.videodaemon.util.Statistics.class, "sessionId", null);
	}

	/** Hands the request to the handler as the server does, with a 200 response to fill; returns it. */
	public static HttpResponse handle(HttpRequestHandler handler, HttpRequest request, HttpContext context)
			throws Exception {
		HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		handler.handle(request, response, context);
		return response;
	}

	/** A GET of uri, handed to the handler without a connection. */
	public static HttpResponse get(HttpRequestHandler handler, String uri) throws Exception {
		return handle(handler, new BasicHttpRequest("GET", uri), new BasicHttpContext());
	}

	/** Answers each path in answers with its body (204 for others) and records each request. */
	public static HttpServer vendorServer(final Map<String, byte[]> answers, final List<String> requests)
			throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 15380), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			byte[] body = answers.get(exchange.getRequestURI().getPath());
			exchange.sendResponseHeaders(body == null ? 204 : 200, body == null ? -1 : body.length);
			if (body != null) {
				OutputStream os = exchange.getResponseBody();
				os.write(body);
				os.close();
			}
			exchange.close();
		});
		server.start();
		return server;
	}
}
