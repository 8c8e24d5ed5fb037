/*
 * Report of one play session, with the URL built once from the arguments in the constructor.
 */
package com.sohu.videodaemon.stat;

import android.content.Context;

/**
 * A play-session report of the given type.
 */
public final class PlayStat extends StatRequest {
	private final String url;

	public PlayStat(Context context, String type, long videoId, long time, long cumulativeTime, int playCount,
			long channelId) {
		// Each number is turned into text with String.valueOf. Uri.Builder encodes type and the
		// other values when building.
		url = deviceUrl(context, "/play").appendQueryParameter("type", type)
				.appendQueryParameter("vid", String.valueOf(videoId))
				.appendQueryParameter("time", String.valueOf(time))
				.appendQueryParameter("cumtime", String.valueOf(cumulativeTime))
				.appendQueryParameter("playcount", String.valueOf(playCount))
				.appendQueryParameter("channel", String.valueOf(channelId)).build().toString();
	}

	@Override
	public String buildUrl() {
		return url;
	}
}
