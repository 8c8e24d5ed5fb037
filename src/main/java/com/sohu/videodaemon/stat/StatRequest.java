package com.sohu.videodaemon.stat;

import android.content.Context;
import android.net.Uri;

import com.sohu.videodaemon.R;
import com.sohu.videodaemon.util.AppUtils;
import com.sohu.videodaemon.util.DeviceId;
import com.sohu.videodaemon.util.NetworkUtils;

/**
 * One report for StatisticsSender: its URL, whether a failed send is saved for later, and what
 * to do once it is sent.
 */
public abstract class StatRequest {
	public abstract String buildUrl();

	public boolean isEnabled() {
		return true;
	}

	public void onSent() {
	}

	/**
	 * The statistics server's address (the stat_url setting) plus path, with the device's values.
	 */
	static Uri.Builder deviceUrl(Context context, String path) {
		DeviceId.getInstance().initUid(context);
		return Uri.parse(context.getString(R.string.stat_url) + path).buildUpon()
				.appendQueryParameter("ver", AppUtils.getVersionName(context))
				.appendQueryParameter("uid", DeviceId.getInstance().getUid())
				.appendQueryParameter("net", String.valueOf(NetworkUtils.getNetworkType(context)))
				.appendQueryParameter("apn", NetworkUtils.getApnName(context));
	}
}
