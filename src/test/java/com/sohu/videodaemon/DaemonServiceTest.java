/*
 * Robolectric test that creates DaemonService and checks three things: the HTTP server answers the
 * status query, the mDNS service is registered with the device name, port and device id, and
 * destroying the service withdraws it.
 */
package com.sohu.videodaemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.sohu.videodaemon.host.Host;
import com.sohu.videodaemon.util.DeviceId;
import com.sohu.videodaemon.util.HttpClient;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;
import javax.jmdns.impl.JmDNSImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DaemonServiceTest {

	@Test
	public void servesHttpAndAnnouncesDevice() throws Exception {
		TestSupport.resetStatics();
		Application app = RuntimeEnvironment.getApplication();
		Host.device(app);
		// The value under the dk_device_name setting is expected back as the mDNS service name.
		Settings.System.putString(app.getContentResolver(), "dk_device_name", "Living Room");
		ServiceController<DaemonService> controller = Robolectric.buildService(DaemonService.class).create();

		String[] status = new String[1];
		// Polls for up to 5 seconds, since the server thread starts asynchronously; null means the
		// request failed.
		assertTrue(Host.waitFor(() -> (status[0] = HttpClient.request("http://127.0.0.1:15316/video?action=status", "")) != null, 5000));
		assertEquals("NO_MEDIA_PRESENT", status[0]);

		// jmdns is set on the executor thread, so the test polls the private field by reflection.
		assertTrue(Host.waitFor(() -> ReflectionHelpers.getField(controller.get(), "jmdns") != null, 5000));
		JmDNS jmdns = ReflectionHelpers.getField(controller.get(), "jmdns");
		// The Wi-Fi address the test environment reports is turned into loopback by the byte
		// shifts in onCreate.
		assertEquals("127.0.0.1", jmdns.getInetAddress().getHostAddress());
		assertTrue(Host.waitFor(() -> !((JmDNSImpl) jmdns).getServices().isEmpty(), 5000));
		ServiceInfo info = ((JmDNSImpl) jmdns).getServices().values().iterator().next();
		assertEquals("Living Room", info.getName());
		// The mDNS service advertises the HTTP port the status request used.
		assertEquals(15316, info.getPort());
		DeviceId.getInstance().initUid(app);
		assertNotNull(DeviceId.getInstance().getUid());
		// initUid returns the stored id if present, so it must equal the id published in the TXT
		// record.
		assertEquals(DeviceId.getInstance().getUid(), info.getPropertyString("deviceid"));

		controller.destroy();
		// Withdrawal runs on the executor after destroy returns, so the test waits up to 10
		// seconds for it.
		assertTrue(Host.waitFor(() -> ((JmDNSImpl) jmdns).getServices().isEmpty(), 10000));
	}
}
