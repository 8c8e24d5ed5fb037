/*
 * Stops playback if the activity is still paused 500 ms after this thread starts. Each thread
 * takes the next number from the shared currentThread counter. Only the thread holding the latest
 * number acts, so a newer thread supersedes any earlier one.
 */
package com.sohu.videodaemon.ui;

import com.sohu.videodaemon.util.Statistics;

final class StopByPauseThread extends Thread {

	private PlayActivity activity;
	StopByPauseThread(PlayActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		int threadNumber;
		synchronized (activity) {
			threadNumber = ++activity.currentThread;
		}

		try {
			sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (threadNumber == activity.currentThread) {
			if (activity.isPause) {
				activity.mPlayer.stopByUser();
				Statistics.reportVideoClose(activity, activity.mPlayTime);
				activity.mStopByUser = true;
			}
		}
	}

}
