/*
 * Builds the jmDNS service record that advertises this device as a _sohuplus._tcp.local. service
 * on port 15316, with weight and priority 0. The visible name is the first non-empty value among a
 * system setting, two system properties, the Bluetooth adapter's name and the device model. The
 * TXT properties carry the device id.
 */
package com.sohu.videodaemon.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.HashMap;

import javax.jmdns.ServiceInfo;

public final class ServiceInfoFactory {
	public static ServiceInfo createServiceInfo(Context context) {
		String name = "";

		if (TextUtils.isEmpty(name)) {
			name = Settings.System.getString(context.getContentResolver(), "dk_device_name");
		}

		if (TextUtils.isEmpty(name)) {
			name = SystemProperties.getProperty("persist.sys.dlna.name");
		}

		if (TextUtils.isEmpty(name)) {
			name = SystemProperties.getProperty("persist.sys.airplay.name");
		}

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

		if ((adapter != null) && (TextUtils.isEmpty(name))) {
			name = adapter.getName();
		}

		if (TextUtils.isEmpty(name)) {
			name = Build.MODEL;
		}

		HashMap<String, byte[]> map = new HashMap<String, byte[]>();

		// initUid runs before getUid on the shared DeviceId instance. When the uid is still null,
		// no deviceid entry is added and the map stays empty.
		DeviceId.getInstance().initUid(context);
		String uid = DeviceId.getInstance().getUid();

		if ((!TextUtils.isEmpty("deviceid")) && (uid != null)) {
			map.put("deviceid", uid.getBytes());
		}

		return ServiceInfo.create("_sohuplus._tcp.local.", name, 15316, 0, 0, true, map);
	}
}
