/*
 * Covers the upgrade flow against a local vendor server that answers paths from answers and
 * records each request in requests. The start screen asks /upgrade with its version. For an
 * upgrade value of 1 it finishes and opens UpdateActivity with the url, tip and version as extras.
 * UpdateActivity downloads the file when its button is clicked and finishes after starting an
 * install intent. A failed check or a failed download must leave the current screen open.
 * Dismissing, or having no network, changes only which screen or layout is shown.
 */
package com.sohu.videodaemon.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sohu.videodaemon.DaemonService;
import com.sohu.videodaemon.R;
import com.sohu.videodaemon.TestSupport;
import com.sohu.videodaemon.host.Host;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
	private Application app;
	/**
	 * Maps a request path to its response body; tests fill it before the request is made.
	 */
	private final Map<String, byte[]> answers = new HashMap<String, byte[]>();
	/**
	 * Request paths the server received, with their query, such as /upgrade?ver=1.0.0.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
		app = RuntimeEnvironment.getApplication();
		Host.device(app);
		server = TestSupport.vendorServer(answers, requests);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private void answerUpgrade(int upgrade) throws Exception {
		// The update url points at the same vendor server, so a body put under /app.apk is what
		// gets downloaded.
		answers.put("/upgrade", ("{\"data\":{\"upgrade\":" + upgrade + ",\"updateurl\":\"http://127.0.0.1:15380/app.apk\","
				+ "\"updatetip\":\"Faster start\",\"latestver\":\"2.0.0\"}}").getBytes("UTF-8"));
	}

	@Test
	public void optionalUpgradeOpensUpdateActivity() throws Exception {
		answerUpgrade(1);
		NewbieGuideActivity guide = Robolectric.buildActivity(NewbieGuideActivity.class).setup().get();
		// After the upgrade answer arrives the guide finishes itself, awaited up to 5000.
		assertTrue(Host.waitFor(guide::isFinishing, 5000));
		assertTrue(requests.contains("/upgrade?ver=1.0.0"));
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(UpdateActivity.class.getName(), intent.getComponent().getClassName());
		// The -1 default makes the check fail if the extra is missing.
		assertEquals(1, intent.getIntExtra("mUpgrade", -1));
		assertEquals("http://127.0.0.1:15380/app.apk", intent.getStringExtra("mUrl"));
		assertEquals("Faster start", intent.getStringExtra("mDes"));
		assertEquals("2.0.0", intent.getStringExtra("mVersion"));
	}

	@Test
	public void noUpgradeOrFailedCheckStaysOnStartScreen() throws Exception {
		answerUpgrade(0);
		NewbieGuideActivity guide = Robolectric.buildActivity(NewbieGuideActivity.class).setup().get();
		assertTrue(Host.waitFor(() -> requests.contains("/upgrade?ver=1.0.0"), 5000));
		// The extra 300 gives the guide time to act on an answer of 0 before it is checked to stay
		// open.
		Host.runFor(300);
		assertFalse(guide.isFinishing());
		guide.onBackPressed();
		assertEquals(DaemonService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// With the server stopped the check fails; the guide must neither finish nor start any
		// activity.
		server.stop(0);
		guide = Robolectric.buildActivity(NewbieGuideActivity.class).setup().get();
		Host.runFor(1000);
		assertFalse(guide.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	private Intent updateIntent(int upgrade) {
		return new Intent(app, UpdateActivity.class).putExtra("mUpgrade", upgrade)
				.putExtra("mUrl", "http://127.0.0.1:15380/app.apk").putExtra("mDes", "Faster start")
				.putExtra("mVersion", "2.0.0");
	}

	@Test
	public void upgradeButtonDownloadsThenInstalls() throws Exception {
		byte[] apk = new byte[5000];
		// Bytes 0..255 repeat, so a dropped or misplaced byte changes the content compared at the
		// end.
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) i;
		}
		answers.put("/app.apk", apk);
		UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class, updateIntent(1)).setup().get();
		assertEquals("当前版本：1.0.0", ((TextView) activity.findViewById(R.id.current_version)).getText().toString());
		assertEquals("最新版本：2.0.0", ((TextView) activity.findViewById(R.id.update_version)).getText().toString());
		assertEquals("Faster start", ((TextView) activity.findViewById(R.id.update_des)).getText().toString());

		activity.findViewById(R.id.update_button).performClick();
		assertTrue(Host.waitFor(activity::isFinishing, 5000));
		// The progress label reads 100% once the whole file has been read.
		assertEquals("正在下载：100%", activity.updatePercent.getText().toString());
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent's data path names the downloaded file, which must hold exactly the
		// served bytes.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void downloadWithoutLengthInstallsAndFailedDownloadKeepsScreen() throws Exception {
		byte[] apk = new byte[3000];
		Arrays.fill(apk, (byte) 7);
		server.createContext("/chunked.apk", exchange -> {
			// A length of 0 makes HttpServer send the body chunked with no Content-Length, so the
			// download must work without a known size.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(apk);
			exchange.close();
		});
		UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class,
				updateIntent(1).putExtra("mUrl", "http://127.0.0.1:15380/chunked.apk")).setup().get();
		activity.findViewById(R.id.update_button).performClick();
		assertTrue(Host.waitFor(activity::isFinishing, 5000));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));

		server.stop(0);
		List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// Uncaught exceptions on any thread are collected here, so a download failure that throws
		// off the test thread shows up in the assertion below.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			UpdateActivity failed = Robolectric.buildActivity(UpdateActivity.class, updateIntent(1)).setup().get();
			failed.findViewById(R.id.update_button).performClick();
			Host.runFor(1000);
			assertTrue(crashes.toString(), crashes.isEmpty());
			assertFalse(failed.isFinishing());
			assertNull(shadowOf(app).getNextStartedActivity());
		} finally {
			// The earlier handler is restored so later tests are unaffected.
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}

	@Test
	public void ignoreReturnsToStartScreenAndForcedReturnCloses() throws Exception {
		UpdateActivity optional = Robolectric.buildActivity(UpdateActivity.class, updateIntent(1)).setup().get();
		optional.findViewById(R.id.dismiss_button).performClick();
		assertTrue(optional.isFinishing());
		Intent guide = shadowOf(app).getNextStartedActivity();
		assertEquals(NewbieGuideActivity.class.getName(), guide.getComponent().getClassName());
		// The true default means this passes only if checkupgrade is present and false.
		assertFalse(guide.getBooleanExtra("checkupgrade", true));

		UpdateActivity forced = Robolectric.buildActivity(UpdateActivity.class, updateIntent(2)).setup().get();
		// With 2 as the upgrade value the dismiss button shows a different label. Clicking it
		// finishes without opening the start screen.
		assertEquals("返回", ((TextView) forced.findViewById(R.id.dismiss_button)).getText().toString());
		forced.findViewById(R.id.dismiss_button).performClick();
		assertTrue(forced.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void noNetworkShowsError() throws Exception {
		// No active network means no connection when UpdateActivity starts.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class, updateIntent(1)).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.network_error).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.update_layout).getVisibility());
	}
}
