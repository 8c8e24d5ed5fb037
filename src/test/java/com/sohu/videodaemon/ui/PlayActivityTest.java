/*
 * Tests PlayActivity end to end through VideoRequestHandler. playRequest sends the /video play
 * request a phone sends and takes the PlayActivity intent it starts. play builds the activity from
 * that intent and waits until XPlayer is STARTED at or past the requested position. Tests then
 * drive playback by remote keys, by further /video requests (status, pause, seek, volume, stop,
 * play list) or by calling seekvideo directly. Where vendor reports matter, a local vendor server
 * records request strings, which are matched by type and vid.
 */
package com.sohu.videodaemon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sohu.videodaemon.R;
import com.sohu.videodaemon.SohuApplication;
import com.sohu.videodaemon.TestSupport;
import com.sohu.videodaemon.host.Host;
import com.sohu.videodaemon.http.ImageRequestHandler;
import com.sohu.videodaemon.http.VideoRequestHandler;
import com.sohu.videodaemon.player.XPlayer;
import com.sun.net.httpserver.HttpServer;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
	/**
	 * Sent both as url and as highURL in every play request.
	 */
	private static final String HIGH = "http://127.0.0.1/sea-high.mp4";
	private Application app;
	private VideoRequestHandler handler;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
		app = RuntimeEnvironment.getApplication();
		Host.device(app);
		Host.playAnyUrlFor(600000);
		handler = new VideoRequestHandler(app, SohuApplication.getInstance());
	}

	/**
	 * Each request is followed by Host.runFor(30), so its effect on the activity is in place
	 * before the caller asserts.
	 */
	private HttpResponse request(String uri) throws Exception {
		HttpResponse response = TestSupport.get(handler, uri);
		Host.runFor(30);
		return response;
	}

	private String answer(String uri) throws Exception {
		HttpResponse response = request(uri);
		// A request that answers with no entity gives an empty string here rather than failing.
		return response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity());
	}

	/** Sends a /video play request, as the phone does; returns the intent it starts PlayActivity with. */
	private Intent playRequest(String type, String position) throws Exception {
		// Only type and position vary. Duration 600000 is fixed, and the end-of-video and
		// seek-clamping numbers below depend on it.
		String content = "{\"url\":\"" + HIGH + "\",\"title\":\"Sea\",\"vid\":\"42\",\"aid\":\"7\",\"duration\":\"600000\","
				+ "\"type\":\"" + type + "\",\"position\":\"" + position + "\",\"superURL\":\"\",\"highURL\":\"" + HIGH
				+ "\",\"normalURL\":\"http://127.0.0.1/sea.mp4\"}";
		request("/video?action=play&content=" + URLEncoder.encode(content, "utf-8"));
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Plays the video through a /video play request; waits until it plays. */
	private PlayActivity play(String type, String position) throws Exception {
		PlayActivity activity = Robolectric.buildActivity(PlayActivity.class, playRequest(type, position)).setup().get();
		// An empty position, as the live test sends, counts as start 0.
		int start = position.isEmpty() ? 0 : Integer.parseInt(position);
		assertTrue(Host.waitFor(() -> activity.mPlayer.getState() == XPlayer.STARTED
				&& activity.mPlayer.getPosition() >= start, 3000));
		return activity;
	}

	private void key(PlayActivity activity, int code) throws Exception {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		// After each key press Host runs for 600 before the tests read the seek point or state.
		Host.runFor(600);
	}

	@Test
	public void playRequestPlaysFromPositionAndReportsSession() throws Exception {
		// A CopyOnWriteArrayList lets this test read the recorded requests while the server is
		// adding to them.
		List<String> requests = new CopyOnWriteArrayList<String>();
		HttpServer server = TestSupport.vendorServer(new HashMap<String, byte[]>(), requests);
		try {
			PlayActivity activity = play("100", "60000");
			// play has already waited for at least 60000. Staying under 62000 shows playback began
			// near the requested point.
			assertTrue(activity.mPlayer.getPosition() < 62000);
			assertEquals("Sea", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
			assertEquals(View.VISIBLE, activity.mSeekBar.getVisibility());
			assertEquals("PLAYING", answer("/video?action=status"));
			// The videoStart report for vid 42 is awaited. playCount is checked only once
			// videoStart has been seen.
			assertTrue(Host.waitFor(() -> requests.toString().contains("type=videoStart&vid=42"), 3000));
			assertTrue(requests.toString().contains("type=playCount&vid=42"));

			// Centre pauses; the status then reads PAUSED_PLAYBACK and a breakoff report follows.
			key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
			assertEquals("PAUSED_PLAYBACK", answer("/video?action=status"));
			assertTrue(Host.waitFor(() -> requests.toString().contains("type=breakoff&vid=42"), 3000));
			// Resume, then seek to 599700, 300 short of the 600000 duration, so the end comes
			// quickly. Reaching it reports videoends, finishes the activity and makes isPlayEnd
			// answer 200.
			activity.mPlayer.pauseOrStart();
			activity.mPlayer.seek(599700);
			assertTrue(Host.waitFor(() -> requests.toString().contains("type=videoends&vid=42"), 3000));
			assertTrue(activity.isFinishing());
			assertEquals(200, request("/video?action=isPlayEnd").getStatusLine().getStatusCode());
		} finally {
			// Stopped in finally so the server is closed even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void newPlayRequestSeeksFromItsOwnStart() throws Exception {
		// Starting at 100000, one right press sets a seek point near 130000. The new play request
		// at position 0 must replace that base.
		PlayActivity activity = play("100", "100000");
		key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
		activity.onNewIntent(playRequest("100", "0"));
		assertTrue(Host.waitFor(() -> activity.mPlayer.getState() == XPlayer.STARTED, 3000));
		key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
		// With the base reset to 0, one 30000 step lands in 30000..33000 instead of near 160000.
		assertTrue("" + activity.mNextSeekPoint, activity.mNextSeekPoint >= 30000 && activity.mNextSeekPoint < 33000);
	}

	@Test
	@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
	public void videoFitsLandscapeScreen() throws Exception {
		PlayActivity activity = play("100", "0");
		// Runs on a 1280x720 landscape television screen. The first child of the container must
		// get a positive height no larger than 720.
		int height = ((ViewGroup) activity.findViewById(R.id.layout_container)).getChildAt(0).getLayoutParams().height;
		assertTrue("" + height, height > 0 && height <= 720);
	}

	@Test
	public void liveTypeHidesSeekBar() throws Exception {
		// Type 101 with an empty position plays with the seek bar gone, whereas type 100 shows it.
		assertEquals(View.GONE, play("101", "").mSeekBar.getVisibility());
	}

	@Test
	public void controlsOverHttp() throws Exception {
		PlayActivity activity = play("100", "0");
		request("/video?action=pause");
		assertEquals("PAUSED_PLAYBACK", answer("/video?action=status"));
		// While paused the duration query answers -1. After resuming it is the 600000 sent in the
		// play request.
		assertEquals("-1", answer("/video?action=duration"));
		// A second pause request resumes, so pause toggles.
		request("/video?action=pause");
		assertEquals("PLAYING", answer("/video?action=status"));
		assertEquals("600000", answer("/video?action=duration"));

		request("/video?action=seekTo&position=300000");
		// After another 100 the reported position must lie within one second past 300000.
		Host.runFor(100);
		int position = Integer.parseInt(answer("/video?action=position"));
		assertTrue("" + position, position >= 300000 && position < 301000);
		Host.runFor(400);
		// seekFF moves at least 30000 forward from about 300000, awaited for up to 4500.
		request("/video?action=seekFF");
		assertTrue(Host.waitFor(() -> activity.mPlayer.getPosition() >= 330000, 4500));

		// Volume moves in steps of one: set to 5, up to 6, down to 5.
		request("/video?action=setVolume&value=5");
		assertEquals("5", answer("/video?action=volume"));
		request("/video?action=increaseVolume");
		assertEquals("6", answer("/video?action=volume"));
		request("/video?action=decreaseVolume");
		assertEquals("5", answer("/video?action=volume"));
		request("/video?action=mute");
		assertTrue(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isStreamMute(AudioManager.STREAM_MUSIC));

		// 420 answers no: the video has not ended and was not stopped by the user. After the stop
		// request, isStopByUser answers 200 and the status is NO_MEDIA_PRESENT.
		assertEquals(420, request("/video?action=isPlayEnd").getStatusLine().getStatusCode());
		assertEquals(420, request("/video?action=isStopByUser").getStatusLine().getStatusCode());
		request("/video?action=stop");
		assertTrue(activity.isFinishing());
		assertEquals(200, request("/video?action=isStopByUser").getStatusLine().getStatusCode());
		assertEquals("NO_MEDIA_PRESENT", answer("/video?action=status"));
	}

	@Test
	public void remoteKeysSeekPauseAndStop() throws Exception {
		PlayActivity activity = play("100", "100000");
		key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
		key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
		// Two right presses from 100000 add 30000 each, giving 160000..162000. Meanwhile the
		// player is still before 150000, so presses move only the seek point, and the player
		// catches up afterwards.
		assertTrue(activity.mNextSeekPoint >= 160000 && activity.mNextSeekPoint < 162000);
		assertTrue(activity.mPlayer.getPosition() < 150000);
		assertTrue(Host.waitFor(() -> activity.mPlayer.getPosition() >= 160000, 4000));
		// Waits for seeking to end plus 600 more, so the left press starts from 160000 and gives
		// 130000..133000.
		assertTrue(Host.waitFor(() -> !activity.mIsSeeking, 2000));
		Host.runFor(600);
		key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
		assertTrue(activity.mNextSeekPoint >= 130000 && activity.mNextSeekPoint < 133000);

		// The centre key toggles between PAUSED and STARTED.
		key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(XPlayer.PAUSED, activity.mPlayer.getState());
		key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(XPlayer.STARTED, activity.mPlayer.getState());

		// Back finishes the activity and marks the stop as by the user.
		key(activity, KeyEvent.KEYCODE_BACK);
		assertTrue(activity.mPlayer.isStopByUser());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void seekDirectionLockAndClamping() throws Exception {
		PlayActivity activity = play("100", "100000");
		// false seeks forward and sets isSeekingFF; Host then runs for 600.
		activity.seekvideo(false);
		Host.runFor(600);
		assertTrue(activity.isSeekingFF);
		// A backward call right after takes the point back to about 100000 without setting
		// isSeekingFR.
		activity.seekvideo(true);
		assertTrue(activity.mNextSeekPoint >= 100000 && activity.mNextSeekPoint < 102000);
		assertFalse(activity.isSeekingFR);
		// Five more backward steps would go 50000 below zero (100000 - 150000), so the point is
		// clamped at 0.
		for (int i = 0; i < 5; i++) {
			activity.seekvideo(true);
		}
		assertEquals(0, activity.mNextSeekPoint);
		// Twenty-one forward steps from 0 would reach 630000. The point stops at 597000, 3000
		// short of the 600000 duration.
		for (int i = 0; i < 21; i++) {
			activity.seekvideo(false);
		}
		assertEquals(597000, activity.mNextSeekPoint);
	}

	@Test
	public void playListPlaysNextOnRequestAndAtEnd() throws Exception {
		List<String> requests = new CopyOnWriteArrayList<String>();
		HttpServer server = TestSupport.vendorServer(new HashMap<String, byte[]>(), requests);
		try {
			PlayActivity activity = play("100", "60000");
			// A pause in the first item does not count against the next one.
			key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
			// The first item stays paused for 1500 before resuming.
			Host.runFor(1500);
			key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
			// Each item has distinct normal, high and super urls, so the url the player takes
			// shows which one was chosen.
			String list = "[{\"vid\":\"42\",\"title\":\"Sea\",\"duration\":\"600\",\"normalURL\":\"n42\",\"highURL\":\"h42\",\"superURL\":\"s42\"},"
					+ "{\"vid\":\"43\",\"title\":\"Lake\",\"duration\":\"600\",\"normalURL\":\"n43\",\"highURL\":\"h43\",\"superURL\":\"s43\"},"
					+ "{\"vid\":\"44\",\"title\":\"River\",\"duration\":\"600\",\"normalURL\":\"n44\",\"highURL\":\"h44\",\"superURL\":\"s44\"}]";
			BasicHttpEntityEnclosingRequest post = new BasicHttpEntityEnclosingRequest("POST", "/video?action=PlayList");
			byte[] json = list.getBytes("UTF-8");
			byte[] body = new byte[json.length + 1];
			// The body is a single 0x02 byte followed by the UTF-8 JSON of the list.
			body[0] = 0x02;
			System.arraycopy(json, 0, body, 1, json.length);
			post.setEntity(new ByteArrayEntity(body));
			TestSupport.handle(handler, post, new BasicHttpContext());

			request("/video?action=PlayNext");
			// PlayNext moves to the second item and plays its highURL h43. It starts from the
			// beginning (under 2000), not from the first item's 60000, and shows the second item's
			// title.
			assertTrue(Host.waitFor(() -> "h43".equals(ReflectionHelpers.getField(activity.mPlayer, "mUrl")), 3000));
			assertTrue(Host.waitFor(() -> activity.mPlayer.getState() == XPlayer.STARTED, 3000));
			assertTrue(activity.mPlayer.getPosition() < 2000);
			assertEquals("Lake", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());

			// Seeking near the end of item 43 moves on to h44 with no further request.
			activity.mPlayer.seek(599700);
			assertTrue(Host.waitFor(() -> "h44".equals(ReflectionHelpers.getField(activity.mPlayer, "mUrl"))
					&& activity.mPlayer.getState() == XPlayer.STARTED, 4000));
			assertEquals("River", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
			assertTrue(Host.waitFor(() -> requests.toString().contains("type=videoends&vid=43"), 3000));
			// The pattern accepts a minus sign, so a negative time still matches and is caught by
			// the assertion below.
			Matcher time = Pattern.compile("type=videoends&vid=43&time=(-?\\d+)").matcher(requests.toString());
			assertTrue(time.find());
			assertTrue(time.group(1), Long.parseLong(time.group(1)) >= 0);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void photoRequestClosesVideo() throws Exception {
		PlayActivity activity = play("100", "0");
		// An /image show request, even with url x, finishes the playing video.
		TestSupport.get(new ImageRequestHandler(app, SohuApplication.getInstance()), "/image?action=show&url=x");
		Host.runFor(50);
		assertTrue(activity.isFinishing());
	}
}
