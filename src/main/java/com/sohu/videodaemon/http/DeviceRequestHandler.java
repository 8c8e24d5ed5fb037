/*
 * Handles the phone's heartbeat request. It keeps one HeartbeatThread per client IP in the shared
 * TaskManager, starting one on first contact and resetting it afterwards. It answers with the
 * current PlayRecord as JSON, or an empty body.
 */
package com.sohu.videodaemon.http;

import android.content.Context;

import com.google.gson.Gson;
import com.sohu.videodaemon.SohuApplication;
import com.sohu.videodaemon.stat.PlayRecord;
import com.sohu.videodaemon.util.HeartbeatThread;
import com.sohu.videodaemon.util.TaskManager;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpInetConnection;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

/**
 * The phone's heartbeat: keeps one HeartbeatThread per client address and answers the media now
 * playing as JSON, empty when nothing plays.
 */
public final class DeviceRequestHandler implements HttpRequestHandler {

	private Context context;
	private SohuApplication app;

	public DeviceRequestHandler(Context context, SohuApplication app) {
		this.context = context;
		this.app = app;
	}

	public void handle(final HttpRequest request, final HttpResponse response, final HttpContext context) {
		// This needs the context to carry an HttpInetConnection under HTTP_CONNECTION, which is
		// how the client's IP is found.
		HttpInetConnection connection = (HttpInetConnection) context.getAttribute(ExecutionContext.HTTP_CONNECTION);
		String clientAddress = connection.getRemoteAddress().getHostAddress();
		TaskManager tm = TaskManager.getInstance(this.context);
		// Locking on the singleton makes the get-then-put atomic, so two concurrent heartbeats
		// from one address cannot both create threads.
		synchronized (tm) {
			HeartbeatThread thread = tm.tasks.get(clientAddress);
			if (thread == null) {
				thread = new HeartbeatThread(this.context, clientAddress);
				tm.tasks.put(clientAddress, thread);
				thread.start();
			} else {
				// A repeat heartbeat keeps the existing thread. reset is called on it instead of
				// adding another, so the map holds one entry per address.
				thread.reset();
			}
		}
		PlayRecord media = app.takeMediaInfo();
		try {
			// A null record gives an empty string rather than the JSON text "null".
			response.setEntity(new StringEntity(media == null ? "" : new Gson().toJson(media), HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
