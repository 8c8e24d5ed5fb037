/*
 * Checks the start screen. On setup it starts DaemonService and shows the version, the name and
 * the big title. Connect and disconnect broadcasts switch the big title, and connect also starts
 * the state animation. A full back key press stops the service and finishes the activity.
 */
package com.sohu.videodaemon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.sohu.videodaemon.DaemonService;
import com.sohu.videodaemon.R;
import com.sohu.videodaemon.action.Actions;
import com.sohu.videodaemon.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewbieGuideActivityTest {

	@Test
	public void startScreenStartsServiceAndFollowsConnection() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Host.device(app);
		NewbieGuideActivity activity = Robolectric.buildActivity(NewbieGuideActivity.class).setup().get();

		assertEquals(DaemonService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals("Version 1.0.0", ((TextView) activity.findViewById(R.id.textVersion)).getText().toString());
		// The name and title are checked only after a wait of up to 8000, not right after setup.
		assertTrue(Host.waitFor(() -> activity.txtName.getVisibility() == View.VISIBLE
				&& activity.txtBigTitle.getVisibility() == View.VISIBLE, 8000));

		// Host.runFor(50) after each broadcast lets the receiver update the title before it is
		// read.
		app.sendBroadcast(new Intent(Actions.connectAction));
		Host.runFor(50);
		assertEquals("连接成功", activity.txtBigTitle.getText().toString());
		// After connect, the state image's background is an AnimationDrawable that is already
		// running.
		assertTrue(((AnimationDrawable) activity.imgState.getBackground()).isRunning());

		app.sendBroadcast(new Intent(Actions.disconnectAction));
		Host.runFor(50);
		assertEquals("连接手机", activity.txtBigTitle.getText().toString());

		// Both down and up are sent, as a real key press delivers them.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(DaemonService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
