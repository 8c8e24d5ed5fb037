/*
 * Measures milliseconds since the last start() on the registry's boot-relative clock. Each start()
 * restarts the count, and elapsed() returns 0 until start() is first called.
 */
package com.sohu.videodaemon.util;

public final class Stopwatch {
	private boolean running = false;
	private long startedAt;

	public final void start() {
		running = false;
		startedAt = 0;
		if (!running) {
			running = true;
			startedAt = StopwatchRegistry.now();
		}
	}

	public final long elapsed() {
		long e = 0;
		if (running) {
			e += StopwatchRegistry.now() - startedAt;
		}
		return e;
	}
}
