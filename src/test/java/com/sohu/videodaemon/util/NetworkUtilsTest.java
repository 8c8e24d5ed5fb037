/*
 * Checks the codes NetworkUtils.getNetworkType returns. It gives 1 for the network Host.device
 * sets up and 0 with no active network. On a mobile network it gives one code per telephony type.
 * getApnName is checked to return the extra info in lower case.
 */
package com.sohu.videodaemon.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.sohu.videodaemon.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

	@Test
	public void typeCodes() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Host.device(app);
		assertEquals(1, NetworkUtils.getNetworkType(app));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(0, NetworkUtils.getNetworkType(app));

		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		// ShadowNetworkInfo.newInstance takes no type name, so the field is written directly.
		ReflectionHelpers.setField(mobile, "mTypeName", "mobile");
		shadowOf(cm).setActiveNetworkInfo(mobile);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Each pair is a telephony network type and the code expected for it, while the same
		// mobile info stays active.
		int[][] codes = { { TelephonyManager.NETWORK_TYPE_EDGE, 3 }, { TelephonyManager.NETWORK_TYPE_HSDPA, 4 },
				{ TelephonyManager.NETWORK_TYPE_LTE, 5 }, { TelephonyManager.NETWORK_TYPE_1xRTT, 2 } };
		for (int[] code : codes) {
			shadowOf(tm).setNetworkType(code[0]);
			assertEquals(code[1], NetworkUtils.getNetworkType(app));
		}

		shadowOf(mobile).setExtraInfo("CMNET");
		// The same info is also registered for TYPE_MOBILE, so a lookup by type finds the CMNET
		// extra.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		assertEquals("cmnet", NetworkUtils.getApnName(app));
	}
}
