/*
 * Robolectric tests that drive the HTTP handlers directly, without the server. They check
 * broadcasts and started activities through Robolectric shadows, and shared state through
 * SohuApplication and TaskManager. Static singletons are reset before each test so heartbeat
 * threads and players from earlier tests do not leak in.
 */
package com.sohu.videodaemon.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.sohu.videodaemon.SohuApplication;
import com.sohu.videodaemon.TestSupport;
import com.sohu.videodaemon.action.Actions;
import com.sohu.videodaemon.host.Host;
import com.sohu.videodaemon.stat.PlayRecord;
import com.sohu.videodaemon.ui.ImgActivity;
import com.sohu.videodaemon.util.HeartbeatThread;
import com.sohu.videodaemon.util.TaskManager;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestHandlersTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
		app = RuntimeEnvironment.getApplication();
		Host.device(app);
	}

	/**
	 * Searches every broadcast recorded so far, so a match from earlier in the same test also
	 * counts.
	 */
	private boolean broadcast(String action) {
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void photoRequestClosesVideoAndStartsImgActivity() throws Exception {
		// The encoded url holds ? and =; it arrives whole as the second parameter and is decoded
		// once.
		TestSupport.get(new ImageRequestHandler(app, SohuApplication.getInstance()),
				"/image?action=show&url=http%3A%2F%2F127.0.0.1%2Fa.jpg%3Fs%3D1");
		// The handler broadcasts imgAction before starting the activity.
		assertTrue(broadcast(Actions.imgAction));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ImgActivity.class.getName(), started.getComponent().getClassName());
		// Checks the decoded value passed as the "url" extra.
		assertEquals("http://127.0.0.1/a.jpg?s=1", started.getStringExtra("url"));
	}

	@Test
	public void heartbeatConnectsAnswersMediaAndDisconnectsAfterSilence() throws Exception {
		PlayRecord record = new PlayRecord();
		record.setId("Sea Documentary");
		SohuApplication.getInstance().setMediaInfo(record, "test");
		// A real loopback socket pair lets the context carry an HttpInetConnection whose remote
		// address is 127.0.0.1. The handler keys its heartbeat thread by that address.
		ServerSocket serverSocket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Socket client = new Socket("127.0.0.1", serverSocket.getLocalPort());
		DefaultHttpServerConnection connection = new DefaultHttpServerConnection();
		// The server-side socket is bound, so the remote address seen is the client's.
		connection.bind(serverSocket.accept(), new BasicHttpParams());
		HttpContext context = new BasicHttpContext();
		// The handler reads the connection from this attribute to find the client's IP.
		context.setAttribute(ExecutionContext.HTTP_CONNECTION, connection);
		DeviceRequestHandler handler = new DeviceRequestHandler(app, SohuApplication.getInstance());

		BasicHttpRequest heartbeat = new BasicHttpRequest("GET", "/device");
		HttpResponse response = TestSupport.handle(handler, heartbeat, context);
		// Gson writes the record's id field as "id".
		assertTrue(EntityUtils.toString(response.getEntity()).contains("\"id\":\"Sea Documentary\""));
		Map<String, HeartbeatThread> tasks = TaskManager.getInstance(app).tasks;
		HeartbeatThread thread = tasks.get("127.0.0.1");
		assertNotNull(thread);
		// The HeartbeatThread broadcasts connectAction asynchronously; the test allows up to 7
		// seconds.
		assertTrue(Host.waitFor(() -> broadcast(Actions.connectAction), 7000));

		// A second heartbeat from the same address resets the thread instead of adding one, so the
		// map keeps a single entry holding the same object.
		TestSupport.handle(handler, heartbeat, context);
		assertEquals(1, tasks.size());
		assertSame(thread, tasks.get("127.0.0.1"));

		SohuApplication.getInstance().setMediaInfo(null, "test");
		// A null record makes the handler answer an empty body.
		assertEquals("", EntityUtils.toString(TestSupport.handle(handler, heartbeat, context).getEntity()));
		// With no further heartbeats, the thread is expected to broadcast disconnectAction within
		// 35 seconds.
		assertTrue(Host.waitFor(() -> broadcast(Actions.disconnectAction), 35000));
		// After disconnecting, the thread's entry is gone from the shared map.
		assertTrue(tasks.isEmpty());
		// The sockets are closed only after the wait, so the connection stays valid while the
		// thread runs.
		client.close();
		serverSocket.close();
	}

	@Test
	public void appRequestListsLaunchableApps() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.weather";
		info.activityInfo.name = "com.example.weather.Main";
		info.nonLocalizedLabel = "Weather";
		// Registers a launcher activity labelled "Weather" so queryIntentActivities returns it.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, info);

		String body = EntityUtils.toString(TestSupport.get(new AppRequestHandler(app), "/app").getEntity());
		// The body is passed as the message, so a failure shows the actual JSON.
		assertTrue(body, body.contains("\"name\":\"Weather\""));
		assertTrue(body, body.contains("\"package\":\"com.example.weather\""));
	}

	@Test
	public void playRequestWithoutContentFailsAndStartsNothing() throws Exception {
		// A play action with no content to play.
		HttpResponse response = TestSupport.get(new VideoRequestHandler(app, SohuApplication.getInstance()),
				"/video?action=play");
		// The handler answers 500, and no activity is started.
		assertEquals(500, response.getStatusLine().getStatusCode());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * Posts body as the PlayList entity and returns the status code the handler sets.
	 */
	private int postPlayList(byte[] body) throws Exception {
		BasicHttpEntityEnclosingRequest request = new BasicHttpEntityEnclosingRequest("POST", "/video?action=PlayList");
		request.setEntity(new ByteArrayEntity(body));
		return TestSupport.handle(new VideoRequestHandler(app, SohuApplication.getInstance()), request,
				new BasicHttpContext()).getStatusLine().getStatusCode();
	}

	@Test
	public void playListBodyPlainGzipAndUnknownFlag() throws Exception {
		// Two entries, so the test can check order and size after parsing.
		byte[] json = "[{\"vid\":\"7\",\"title\":\"One\"},{\"vid\":\"8\",\"title\":\"Two\"}]".getBytes("UTF-8");
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		// A leading byte of 0x02 marks the rest of the body as plain JSON.
		plain.write(0x02);
		plain.write(json);
		assertEquals(200, postPlayList(plain.toByteArray()));
		List<Map<String, String>> list = SohuApplication.getInstance().getAppList();
		assertEquals(2, list.size());
		assertEquals("Two", list.get(1).get("title"));

		ByteArrayOutputStream gzip = new ByteArrayOutputStream();
		// A leading 0x03 marks gzip. It is written before the GZIPOutputStream wraps the buffer,
		// so only the JSON after it is compressed.
		gzip.write(0x03);
		GZIPOutputStream zipped = new GZIPOutputStream(gzip);
		zipped.write("[{\"vid\":\"9\",\"title\":\"Three\"}]".getBytes("UTF-8"));
		// Closing finishes the gzip trailer; without it the stream would be incomplete.
		zipped.close();
		assertEquals(200, postPlayList(gzip.toByteArray()));
		// The new list replaces the earlier two entries rather than adding to them.
		assertEquals("Three", SohuApplication.getInstance().getAppList().get(0).get("title"));

		// An unknown flag 0x05 gives 500, and the stored list stays as the gzip post left it.
		assertEquals(500, postPlayList(new byte[] { 0x05, '[', ']' }));
		assertEquals("Three", SohuApplication.getInstance().getAppList().get(0).get("title"));
	}
}
