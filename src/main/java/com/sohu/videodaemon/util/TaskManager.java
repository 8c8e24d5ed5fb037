/*
 * Lazily created singleton mapping a client IP to its HeartbeatThread, shared by the request
 * handlers and the threads.
 */
package com.sohu.videodaemon.util;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The heartbeat thread of each connected client, by client address.
 */
public final class TaskManager {
	private static TaskManager instance;

	/**
	 * A concurrent map, so it can be read and written from several threads without a lock.
	 * Check-then-put sequences still lock on the TaskManager.
	 */
	public final Map<String, HeartbeatThread> tasks = new ConcurrentHashMap<String, HeartbeatThread>();
	public final Context context;

	private TaskManager(Context context) {
		this.context = context;
	}

	public static synchronized TaskManager getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context, so the passed context is not held.
			instance = new TaskManager(context.getApplicationContext());
		}
		return instance;
	}
}
