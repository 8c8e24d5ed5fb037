package com.sohu.videodaemon.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.sohu.videodaemon.TestSupport;
import com.sohu.videodaemon.host.Host;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
	private Application app;
	private File statisticsDir;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
		app = RuntimeEnvironment.getApplication();
		Host.device(app);
		statisticsDir = new File(app.getFilesDir(), "statistics");
	}

	@Test
	public void onlineReportIsSentThenOneSavedFileIsResentAndDeleted() throws Exception {
		statisticsDir.mkdirs();
		File saved = new File(statisticsDir, "1");
		Files.write(saved.toPath(), "http://127.0.0.1:15380/stat/saved?n=1".getBytes(StandardCharsets.UTF_8));
		List<String> requests = new CopyOnWriteArrayList<String>();
		HttpServer server = TestSupport.vendorServer(new HashMap<String, byte[]>(), requests);
		try {
			Statistics.reportDeviceInfo(app);
			assertTrue(Host.waitFor(() -> requests.contains("/stat/saved?n=1") && !saved.exists(), 5000));
			String device = requests.get(0);
			DeviceId.getInstance().initUid(app);
			assertTrue(device, device.startsWith("/stat/device?ver=1.0.0&uid=" + DeviceId.getInstance().getUid() + "&net=1&"));
			assertTrue(device, device.contains("&model="));
			Host.runFor(300);
			assertEquals(2, requests.size());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void offlineReportIsSaved() throws Exception {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Statistics.reportPlayerOn(app);
		assertTrue(Host.waitFor(() -> statisticsDir.list() != null && statisticsDir.list().length == 1, 5000));
		String url = new String(Files.readAllBytes(statisticsDir.listFiles()[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(url, url.startsWith("http://127.0.0.1:15380/stat/action?"));
		assertTrue(url, url.contains("net=0") && url.contains("event=1002") && url.endsWith("&memo=0"));
	}

	@Test
	public void failedSendIsSavedAndSessionReportsWaitForASession() throws Exception {
		Statistics.reportVideoStart(app, 10);
		Statistics.reportPlayCount(app, 42, 0, 0, 1, 0);
		assertTrue(Host.waitFor(() -> statisticsDir.list() != null && statisticsDir.list().length == 1, 5000));
		Host.runFor(300);
		String url = new String(Files.readAllBytes(statisticsDir.listFiles()[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(url, url.contains("/stat/play?") && url.contains("type=playCount&vid=42"));
		assertFalse(url.contains("videoStart"));
	}
}
