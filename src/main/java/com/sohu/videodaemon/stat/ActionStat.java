/*
 * Report of an app event, tagged with the app run time read when it is constructed. The memo can
 * be set later, before the URL is built.
 */
package com.sohu.videodaemon.stat;

import android.content.Context;

import com.sohu.videodaemon.util.StopwatchRegistry;

/**
 * An app event, with its memo and the app's run time.
 */
public final class ActionStat extends StatRequest {
	private final String baseUrl;
	private String memo = "";

	public ActionStat(Context context, String event) {
		// The run time is frozen at construction, not at send time.
		baseUrl = deviceUrl(context, "/action").appendQueryParameter("event", event)
				.appendQueryParameter("runtime",
						String.valueOf(StopwatchRegistry.getStopwatch("com.sohu.app.tag.app_runtime").elapsed()))
				.build().toString();
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	@Override
	public String buildUrl() {
		// The memo is appended as given after the built query. Left empty, it yields a trailing
		// "&memo=".
		return baseUrl + "&memo=" + memo;
	}
}
