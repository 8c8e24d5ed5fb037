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
		case 0:
			removeMessages(0);
			activity.mTimeView.setText(activity.getCurrentTimeString());
			// 发下一个
			sendEmptyMessageDelayed(0, 30000);
			break;
		case 1: {
			activity.mKeepAlive = activity.mKeepAlive + 120;
			Statistics.reportCalTime(activity, activity.mKeepAlive * 1000L);
			removeMessages(1);
			sendEmptyMessageDelayed(1, 2 * 60 * 1000);
			break;
		}
		case 2:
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
