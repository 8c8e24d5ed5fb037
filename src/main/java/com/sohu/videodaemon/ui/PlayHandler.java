/*
 * Runs three self-rescheduling jobs for the play activity: a clock label refreshed every 30000 ms,
 * a keep-alive report every two minutes, and deferred seeks queued by PlayControlReceiver.
 */
package com.sohu.videodaemon.ui;

import android.os.Handler;
import android.os.Message;

import com.sohu.videodaemon.util.Statistics;

final class PlayHandler extends Handler {

	private PlayActivity activity;
	PlayHandler(PlayActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case PlayActivity.MSG_SHOW_TIME:
			// Dropping pending copies first keeps a single refresh loop even if the message was
			// sent twice.
			removeMessages(PlayActivity.MSG_SHOW_TIME);
			activity.mTimeView.setText(activity.getCurrentTimeString());
			// 发下一个
			sendEmptyMessageDelayed(PlayActivity.MSG_SHOW_TIME, 30000);
			break;
		case PlayActivity.MSG_CAL_TIME: {
			// Adds 120 per two-minute tick and reports it times 1000; after three ticks that is
			// 360, reported as 360000.
			activity.mKeepAlive = activity.mKeepAlive + 120;
			Statistics.reportCalTime(activity, activity.mKeepAlive * 1000L);
			removeMessages(PlayActivity.MSG_CAL_TIME);
			sendEmptyMessageDelayed(PlayActivity.MSG_CAL_TIME, 2 * 60 * 1000);
			break;
		}
		case PlayActivity.MSG_SEEK:
			// A seek starts only when none is running and the target is above zero. It resumes
			// paused playback and schedules the seek bar hide 4000 ms later.
			if (!activity.mIsSeeking) {
				if (activity.mNextSeekPoint > 0) {
					activity.mIsSeeking = true;
					synchronized (activity) {
						activity.mPlayer.seek(activity.mNextSeekPoint);
					}
					activity.nHandler
							.postDelayed(activity.mHideSeekbarRunnable, 4000);
					if (!activity.mPlayer.isPlaying()) {
						activity.mPlayer.pauseOrStart();
					}
				}
			}
			break;
		default:
			break;
		}
	}

}
