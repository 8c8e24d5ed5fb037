package com.sohu.videodaemon.util;

import android.content.Context;
import android.net.Uri;

import com.sohu.videodaemon.R;

public final class Config {
	/**
	 * The upgrade server's address (the update_url setting), asked with this app's version.
	 */
	public static String getUpdateUrl(Context context) {
		return Uri.parse(context.getString(R.string.update_url)).buildUpon()
				.appendQueryParameter("ver", AppUtils.getVersionName(context)).build().toString();
	}
}
