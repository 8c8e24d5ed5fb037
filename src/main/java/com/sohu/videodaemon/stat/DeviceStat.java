/*
 * Report of the device model and OS release, built once at construction.
 */
package com.sohu.videodaemon.stat;

import android.content.Context;
import android.os.Build;

/**
 * The device's model and system version.
 */
public final class DeviceStat extends StatRequest {
	private final String url;

	public DeviceStat(Context context) {
		// Build values are fixed for the process, so computing the URL eagerly loses nothing.
		url = deviceUrl(context, "/device").appendQueryParameter("model", Build.MODEL)
				.appendQueryParameter("os", Build.VERSION.RELEASE).build().toString();
	}

	@Override
	public String buildUrl() {
		return url;
	}
}
