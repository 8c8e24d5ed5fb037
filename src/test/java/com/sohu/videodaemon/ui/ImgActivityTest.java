/*
 * Exercises ImgActivity the way remote /image requests reach it through ImageRequestHandler. A
 * show request starts the activity with the photo url, and later zoom, turn and stop requests act
 * on the shown activity. show waits until the image is a BitmapDrawable and the application
 * reports no image loading, so later requests find the photo in place. A /video play request is
 * also checked to close the photo.
 */
package com.sohu.videodaemon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

import com.sohu.videodaemon.R;
import com.sohu.videodaemon.SohuApplication;
import com.sohu.videodaemon.TestSupport;
import com.sohu.videodaemon.host.Host;
import com.sohu.videodaemon.http.ImageRequestHandler;
import com.sohu.videodaemon.http.VideoRequestHandler;

import java.io.File;
import java.net.URLEncoder;

import org.apache.http.protocol.HttpRequestHandler;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ImgActivityTest {
	/**
	 * A file url to an image in the project resources, so loading it needs no network.
	 */
	private static final String PHOTO = "file://" + new File("src/main/res/drawable/connect.png").getAbsolutePath();
	private Application app;
	private ImageRequestHandler handler;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
		app = RuntimeEnvironment.getApplication();
		Host.device(app);
		handler = new ImageRequestHandler(app, SohuApplication.getInstance());
	}

	/**
	 * Each request is followed by Host.runFor(30), so its effect reaches the activity before the
	 * next request or assertion.
	 */
	private void request(HttpRequestHandler handler, String uri, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			TestSupport.get(handler, uri);
			Host.runFor(30);
		}
	}

	private ActivityController<ImgActivity> show() throws Exception {
		request(handler, "/image?action=show&url=" + URLEncoder.encode(PHOTO, "utf-8"), 1);
		Intent intent = shadowOf(app).getNextStartedActivity();
		// The url arrives URL-encoded in the query but must reach the activity decoded, as the
		// "url" extra.
		assertEquals(PHOTO, intent.getStringExtra("url"));
		ActivityController<ImgActivity> controller = Robolectric.buildActivity(ImgActivity.class, intent).setup();
		ImgActivity activity = controller.get();
		assertTrue(Host.waitFor(() -> activity.img.getDrawable() instanceof BitmapDrawable
				&& !SohuApplication.getInstance().isLoadingImg(), 5000));
		return controller;
	}

	@Test
	public void photoZoomsWithinLimitsTurnsAndCloses() throws Exception {
		ActivityController<ImgActivity> controller = show();
		ImgActivity activity = controller.get();
		request(handler, "/image?action=zoomIn", 4);
		// Four zoomIn requests from 0 yield only 3, so scale stops at 3. Seven zoomOut from 3
		// would reach -4 but stop at -3.
		assertEquals(3, activity.scale);
		request(handler, "/image?action=zoomOut", 7);
		assertEquals(-3, activity.scale);
		request(handler, "/image?action=turnLeft", 1);
		// Rotation moves in 90-degree steps: one left from 0 gives -90, then two rights give 90.
		assertEquals(-90f, activity.findViewById(R.id.root).getRotation(), 0f);
		request(handler, "/image?action=turnRight", 2);
		assertEquals(90f, activity.findViewById(R.id.root).getRotation(), 0f);

		controller.newIntent(new Intent(app, ImgActivity.class).putExtra("url", PHOTO));
		// A new intent with a url resets both zoom and rotation to 0.
		assertEquals(0, activity.scale);
		assertEquals(0, activity.currentRotate);
		assertTrue(Host.waitFor(() -> activity.img.getDrawable() instanceof BitmapDrawable, 5000));
		// Turned without a zoom, then a new url: shown upright.
		request(handler, "/image?action=turnRight", 1);
		controller.newIntent(new Intent(app, ImgActivity.class).putExtra("url", PHOTO));
		assertEquals(0f, activity.findViewById(R.id.root).getRotation(), 0f);

		request(handler, "/image?action=stop", 1);
		assertTrue(activity.isFinishing());
		controller.destroy();
		request(handler, "/image?action=turnLeft", 1);
		// Once the activity is destroyed, a turn request no longer changes currentRotate.
		assertEquals(0, activity.currentRotate);
	}

	@Test
	public void videoPlayClosesPhoto() throws Exception {
		ImgActivity activity = show().get();
		// A play request with placeholder fields. Only its effect on the photo screen is checked.
		String content = "{\"url\":\"u\",\"title\":\"t\",\"vid\":\"1\",\"aid\":\"1\",\"duration\":\"0\",\"type\":\"100\","
				+ "\"position\":\"0\",\"superURL\":\"\",\"highURL\":\"\",\"normalURL\":\"\"}";
		request(new VideoRequestHandler(app, SohuApplication.getInstance()),
				"/video?action=play&content=" + URLEncoder.encode(content, "utf-8"), 1);
		assertTrue(activity.isFinishing());
	}
}
