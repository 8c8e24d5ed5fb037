package com.sohu.videodaemon.log;

import android.util.Log;

public final class LogUtil {
	/**
	 * Logs the calling class and method at verbose level.
	 */
	public static void logVerbose() {
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		Log.v(caller.getClassName(), caller.getMethodName());
	}
}
