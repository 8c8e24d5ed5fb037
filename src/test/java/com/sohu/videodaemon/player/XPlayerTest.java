/*
 * Drives the XPlayer singleton over Robolectric's shadow media player. The tests check what
 * happens when reset, release or a second play arrives while a source is still preparing, and when
 * the data source cannot be set. Each test reaches PREPARING through prepare, which calls play and
 * then surfaceCreated. Host.runFor or Host.waitFor then lets the pending preparation finish.
 * TestSupport.resetStatics runs before XPlayer.getInstance in every test.
 */
package com.sohu.videodaemon.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.sohu.videodaemon.TestSupport;
import com.sohu.videodaemon.host.Host;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class XPlayerTest {
	private XPlayer player;
	private SurfaceHolder holder;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
		Application app = RuntimeEnvironment.getApplication();
		Host.playAnyUrlFor(60000);
		player = XPlayer.getInstance(app);
		// As on a device, a call in the wrong state throws.
		shadowOf(player.mPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		holder = new SurfaceView(app).getHolder();
		player.setHolder(holder);
	}

	/**
	 * Starts a play at the given position, then creates the surface. Each test that uses this
	 * checks for PREPARING here before it acts.
	 */
	private void prepare(String url, int position) {
		player.play(url, position);
		player.surfaceCreated(holder);
		assertEquals(XPlayer.PREPARING, player.getState());
	}

	@Test
	public void resetWhilePreparingRunsAfterPrepared() throws Exception {
		prepare("a", 0);
		// reset during PREPARING leaves the state unchanged at first. IDLE is only seen after
		// Host.runFor, once preparation has finished.
		player.reset();
		assertEquals(XPlayer.PREPARING, player.getState());
		Host.runFor(400);
		assertEquals(XPlayer.IDLE, player.getState());
		assertFalse(player.mPlayer.isPlaying());
	}

	@Test
	public void releaseWhilePreparingRunsAfterPrepared() throws Exception {
		prepare("a", 0);
		player.release();
		assertTrue(player.mReleaseAfterPrepared);
		Host.runFor(400);
		assertEquals(XPlayer.IDLE, player.getState());
		// The flag is cleared once the deferred release has run, so the prepare below starts with
		// no release pending.
		assertFalse(player.mReleaseAfterPrepared);

		// A released player is not used again: the next play gets a new one.
		prepare("a", 0);
		assertTrue(Host.waitFor(() -> player.getState() == XPlayer.STARTED, 2000));
	}

	@Test
	public void playWhilePreparingReplaysTheLastRequest() throws Exception {
		// A replay of the source being prepared (a, a) only seeks; of another (c, b) it prepares that
		// one: both then play from 5000.
		for (String[] urls : new String[][] { { "a", "a" }, { "c", "b" } }) {
			String url = urls[1];
			prepare(urls[0], 0);
			// A second play to position 5000 arrives while the first source is still preparing.
			// mPostPlay shows this request was held.
			player.play(url, 5000);
			player.surfaceCreated(holder);
			assertTrue(player.mPostPlay);
			// Waits up to 2000 for STARTED at 5000 or later. The url is the message, so a failure
			// names the pair.
			assertTrue(url, Host.waitFor(() -> player.getState() == XPlayer.STARTED && player.getPosition() >= 5000, 2000));
			assertEquals(url, player.mUrl);
		}
	}

	@Test
	public void sourceThatCannotBeSetIsNotPrepared() throws Exception {
		// Robolectric's addException makes setDataSource throw this IOException for the "missing"
		// source, so the player must stay IDLE.
		ShadowMediaPlayer.addException(DataSource.toDataSource("missing"), new IOException("unreachable"));
		player.play("missing", 0);
		player.surfaceCreated(holder);
		assertEquals(XPlayer.IDLE, player.getState());
	}
}
