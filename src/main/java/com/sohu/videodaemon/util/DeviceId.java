/*
 * Process-wide singleton holding a device id that persists in the "config" preferences. The id is
 * generated once as a random UUID and reread thereafter.
 */
package com.sohu.videodaemon.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A stable id for this device: made once, kept in the preferences.
 */
public final class DeviceId {
	private static final DeviceId instance = new DeviceId();
	private String uid;

	public static DeviceId getInstance() {
		return instance;
	}

	/**
	 * Must be called before getUid. It rereads the preference each time and writes only when none
	 * is stored yet.
	 */
	public synchronized void initUid(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		uid = prefs.getString("uid", null);
		if (uid == null) {
			// A UUID without dashes: 32 hex characters.
			uid = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("uid", uid).commit();
		}
	}

	/**
	 * Null until initUid has run.
	 */
	public synchronized String getUid() {
		return uid;
	}
}
