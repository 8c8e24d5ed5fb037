/*
 * Checks that AppUtils.isPlayerForeground reports false in a plain Robolectric application.
 */
package com.sohu.videodaemon.util;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

	@Test
	public void noRunningTaskIsNoPlayerInFront() {
		assertFalse(AppUtils.isPlayerForeground(RuntimeEnvironment.getApplication()));
	}
}
