/*
 * Sends statistics reports; each one builds a stat request and starts a new StatisticsSender
 * thread for it. Play reports share a static session. reportPlayCount opens it by saving the
 * video's id, counts and channel. The time-based reports reuse those saved values and are dropped
 * while no session is open. reportVideoClose and reportVideoEnd send their report and then close
 * the session. Action reports carry only a code and an optional memo, and they ignore the session.
 */
package com.sohu.videodaemon.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sohu.videodaemon.log.LogUtil;
import com.sohu.videodaemon.stat.ActionStat;
import com.sohu.videodaemon.stat.DeviceStat;
import com.sohu.videodaemon.stat.PlayStat;

public final class Statistics {
	/**
	 * A non-null value marks an open play session. It holds the video id as a string, but it is
	 * only ever tested for null.
	 */
	private static String sessionId = null;
	private static long videoId = 0;
	private static long cumulativeTime = 0;
	private static int playCount = 0;
	private static long channelId = 0;

	public static void reportDeviceInfo(Context context) {
		DeviceStat stat = new DeviceStat(context);
		StatisticsSender sender = new StatisticsSender(stat, context);
		sender.start();
	}

	public static void reportCalTime(Context context, long time) {
		if (sessionId != null) {
			// Carries the time argument plus the values saved by the last reportPlayCount. After
			// reportPlayCount(ctx, 42, 0, 300, 3, 7), a caltime of 10 reports video 42, cumulative
			// 300, count 3 and channel 7.
			PlayStat stat = new PlayStat(context, "caltime", videoId, time, cumulativeTime, playCount, channelId);
			StatisticsSender sender = new StatisticsSender(stat, context);
			sender.start();
		}
	}

	public static void reportPlayCount(Context context, long videoId, long time, long cumulativeTime, int playCount, long channelId) {
		PlayStat stat = new PlayStat(context, "playCount", videoId, time, cumulativeTime, playCount, channelId);
		// Opening a session here replaces any session still open, and no close report is sent for
		// the old one.
		sessionId = String.valueOf(videoId);

		Statistics.videoId = videoId;
		Statistics.cumulativeTime = cumulativeTime;
		Statistics.playCount = playCount;
		Statistics.channelId = channelId;

		StatisticsSender sender = new StatisticsSender(stat, context);
		sender.start();
	}

	public static void reportFirstStartup(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		// A missing flag counts as a first startup. This method only reads the flag, and it sends
		// the action stat only when the flag is true.
		boolean isFirst = prefs.getBoolean("first_startup", true);

		LogUtil.logVerbose();

		if (isFirst) {
			ActionStat stat = new ActionStat(context, "1001");
			StatisticsSender sender = new StatisticsSender(stat, context);
			sender.start();
		}
	}

	public static void reportVideoStart(Context context, long time) {
		if (sessionId != null) {
			PlayStat stat = new PlayStat(context, "videoStart", videoId, time, cumulativeTime, playCount, channelId);
			StatisticsSender sender = new StatisticsSender(stat, context);
			sender.start();
		}
	}

	public static void reportPlayerOn(Context context) {
		ActionStat stat = new ActionStat(context, "1002");
		// Player on and player off share action code 1002 and differ only in the memo: 0 here, 1
		// in reportPlayerOff.
		stat.setMemo("0");

		StatisticsSender sender = new StatisticsSender(stat, context);
		sender.start();
	}

	public static void reportBreakoff(Context context, long time) {
		if (sessionId != null) {
			PlayStat stat = new PlayStat(context, "breakoff", videoId, time, cumulativeTime, playCount, channelId);
			StatisticsSender sender = new StatisticsSender(stat, context);
			sender.start();
		}
	}

	public static void reportPlayerOff(Context context) {
		ActionStat stat = new ActionStat(context, "1002");
		stat.setMemo("1");

		StatisticsSender sender = new StatisticsSender(stat, context);
		sender.start();
	}

	public static void reportVideoClose(Context context, long time) {
		if (sessionId != null) {
			PlayStat stat = new PlayStat(context, "vclose", videoId, time, cumulativeTime, playCount, channelId);
			StatisticsSender sender = new StatisticsSender(stat, context);
			sender.start();

			// Cleared after the sender starts, so later time-based reports are dropped until
			// reportPlayCount opens a new session.
			sessionId = null;
		}
	}

	public static void reportVideoStartEvent(Context context) {
		ActionStat stat = new ActionStat(context, "2001");
		stat.setMemo("2001");

		StatisticsSender sender = new StatisticsSender(stat, context);
		sender.start();
	}

	public static void reportVideoEnd(Context context, long time) {
		if (sessionId != null) {
			PlayStat stat = new PlayStat(context, "videoends", videoId, time, cumulativeTime, playCount, channelId);
			StatisticsSender sender = new StatisticsSender(stat, context);
			sender.start();

			sessionId = null;
		}
	}

	public static void reportVideoEndEvent(Context context) {
		ActionStat stat = new ActionStat(context, "2002");
		stat.setMemo("2002");

		StatisticsSender sender = new StatisticsSender(stat, context);
		sender.start();
	}

	public static void reportExit(Context context) {
		ActionStat stat = new ActionStat(context, "4001");

		StatisticsSender sender = new StatisticsSender(stat, context);
		sender.start();
	}
}
