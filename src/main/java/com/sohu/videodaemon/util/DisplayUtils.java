/*
 * Two static display helpers: the default display's width in pixels, and a seconds count shown as
 * a zero-padded minutes:seconds string.
 */
package com.sohu.videodaemon.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.util.Formatter;
import java.util.Locale;

public final class DisplayUtils {
	public static float getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		return metrics.widthPixels;
	}

	/**
	 * total is in seconds, and minutes are never wrapped into hours: 3725 gives 62 minutes and 5
	 * seconds, so "62:05", and 59 gives "00:59".
	 */
	public static String formatTime(int total) {
		int seconds = total % 60;
		int minutes = total / 60;

		StringBuilder builder = new StringBuilder();
		Formatter formatter = new Formatter(builder, Locale.getDefault());
		builder.setLength(0);

		String ret = formatter.format("%02d:%02d", minutes, seconds)
				.toString();
		formatter.close();

		return ret;
	}
}
