/*
 * Sorts the active connection into the integer codes listed above getNetworkType, and reads the
 * mobile network's extra-info string as an APN name. Mobile generations come from
 * TelephonyManager's network type, and LTE is found with a reflective field lookup.
 */
package com.sohu.videodaemon.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Field;

public final class NetworkUtils {
	// -1 unknown, 0 no network, 1 wifi, 2 other mobile, 3 2G, 4 3G, 5 LTE
	public static int getNetworkType(Context context) {
		int type = -1;

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();

		// No active network, or one that is not available, gives 0. An active network whose type
		// name is neither wifi nor mobile keeps -1.
		if ((info != null) && (info.isAvailable())) {
			if (info.getTypeName().toLowerCase().equals("wifi")) {
				type = 1;
			} else if (info.getTypeName().toLowerCase().equals("mobile")) {
				TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				int mobileNetworkType = manager.getNetworkType();

				// Fallback for mobile types not matched below: 2 for a known type, -1 when the
				// radio reports unknown.
				int mobileType = (mobileNetworkType == TelephonyManager.NETWORK_TYPE_UNKNOWN) ? -1 : 2;

				if ((mobileNetworkType == TelephonyManager.NETWORK_TYPE_GPRS)
						|| (mobileNetworkType == TelephonyManager.NETWORK_TYPE_EDGE)
						|| (mobileNetworkType == TelephonyManager.NETWORK_TYPE_CDMA)) {
					type = 3;

				} else if ((mobileNetworkType == TelephonyManager.NETWORK_TYPE_EVDO_A)
						|| (mobileNetworkType == TelephonyManager.NETWORK_TYPE_HSDPA)
						|| (mobileNetworkType == TelephonyManager.NETWORK_TYPE_UMTS)) {
					type = 4;
				} else {
					// From API 16, LTE is found by reflection and compared by string form. Any
					// other type gets the fallback above, and an exception falls back to -1. Below
					// 16, the fallback above applies.
					if (Build.VERSION.SDK_INT >= 16) {
						try {
							Class<?> tm = Class.forName("android.telephony.TelephonyManager");
							Field field = tm.getField("NETWORK_TYPE_LTE");

							if ((field != null)
									&& (field.get(null) != null)
									&& (String.valueOf(mobileNetworkType).equals(field.get(null).toString()))) {
								return 5;
							}
							// Not LTE: the fallback above
							return mobileType;
						} catch (Exception e) {
							e.printStackTrace();
							mobileType = -1;
						}
					}
					type = mobileType;
				}
			}
		} else {
			type = 0;
		}

		return type;
	}

	public static String getApnName(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager != null) {
			// Reads the mobile network's info, not the active network's.
			NetworkInfo activeInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			if (activeInfo != null) {
				String extraInfo = activeInfo.getExtraInfo();

				// Null or empty extra info falls through to the empty string; otherwise it is
				// lower-cased, so "Internet" becomes "internet".
				if (!TextUtils.isEmpty(extraInfo)) {
					return extraInfo.toLowerCase();
				}
			}
		}

		return "";
	}
}
