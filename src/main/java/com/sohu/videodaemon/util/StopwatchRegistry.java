/*
 * Hands out one Stopwatch per name, created on the first request and kept in a static map. It also
 * supplies the shared clock: milliseconds since boot, including deep sleep.
 */
package com.sohu.videodaemon.util;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public final class StopwatchRegistry {
	private static Map<String, Stopwatch> stopwatches = new HashMap<String, Stopwatch>();

	public static long now() {
		return SystemClock.elapsedRealtime();
	}

	public static Stopwatch getStopwatch(String name) {
		Stopwatch stopwatch = stopwatches.get(name);
		if (stopwatch == null) {
			stopwatch = new Stopwatch();
			stopwatches.put(name, stopwatch);
		}
		return stopwatches.get(name);
	}
}
