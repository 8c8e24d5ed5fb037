package com.sohu.videodaemon.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.sohu.videodaemon.TestSupport;
import com.sohu.videodaemon.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		holder = new SurfaceView(app).getHolder();
		player.setHolder(holder);
	}

	private void prepare(String url, int position) {
		player.play(url, position);
		player.surfaceCreated(holder);
		assertEquals(XPlayer.PREPARING, player.getState());
	}

	@Test
	public void resetWhilePreparingRunsAfterPrepared() throws Exception {
		prepare("a", 0);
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
		assertFalse(player.mReleaseAfterPrepared);
	}

	@Test
	public void playWhilePreparingReplaysTheLastRequest() throws Exception {
		prepare("a", 0);
		player.play("b", 5000);
		player.surfaceCreated(holder);
		assertTrue(player.mPostPlay);
		assertTrue(Host.waitFor(() -> player.getState() == XPlayer.STARTED && player.getPosition() >= 5000, 2000));
		assertEquals("b", player.mUrl);
	}
}
