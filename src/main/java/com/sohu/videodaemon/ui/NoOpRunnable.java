/*
 * Can be passed wherever a Runnable is required but no work should happen; it holds no state.
 */
package com.sohu.videodaemon.ui;

/**
 * 不做任何事的Runnable
 *
 */
final class NoOpRunnable implements Runnable {

	@Override
	public void run() {
	}
}
