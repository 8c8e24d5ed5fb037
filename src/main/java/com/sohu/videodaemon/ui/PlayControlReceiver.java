/*
 * Routes remote playback broadcasts to the play activity, and each branch returns so only the
 * first match runs. Stop and image actions end playback: they clear the media info, cancel
 * keep-alive reporting, report watched time, then stop the player and finish. Seeks are skipped
 * for live content and deferred to PlayHandler via MSG_SEEK. Volume, mute and pause go straight to
 * the player, and play-list advances to the next item.
 */
package com.sohu.videodaemon.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sohu.videodaemon.SohuApplication;
import com.sohu.videodaemon.action.Actions;
import com.sohu.videodaemon.util.Statistics;
import com.sohu.videodaemon.util.StopwatchRegistry;

final class PlayControlReceiver extends BroadcastReceiver {

	private PlayActivity activity;
	PlayControlReceiver(PlayActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Actions.stopAction)
				|| action.equals(Actions.imgAction)) {
			SohuApplication.getInstance().setMediaInfo(null, "broadcast");
			activity.mHandler.removeMessages(PlayActivity.MSG_CAL_TIME);
			// Watched time is now minus mLastTime, minus paused time. For example, mLastTime
			// 10000, now 70000 and 5000 paused gives 55000.
			activity.mPlayTime = StopwatchRegistry.now() - activity.mLastTime;
			activity.mPlayTime = activity.mPlayTime - activity.mPausedDuration;
			Statistics.reportVideoClose(activity, activity.mPlayTime);
			if (activity.mPlayer != null) {
				activity.mStopByUser = true;
				activity.mPlayer.stopByUser();
				activity.finish();
			}
			return;
		}
		if (action.equals(Actions.pauseAction)) {
			if (activity.mPlayer != null) {
				activity.mPlayer.pauseOrStart();
			}
			return;
		}
		if (action.equals(Actions.seekFfAction)) {
			if (!activity.mType.equals(PlayActivity.LIVE_TYPE)) {
				activity.seekvideo(false);
				// The actual seek runs 3000 later in PlayHandler; nothing is queued while a seek
				// is already in progress.
				if (!activity.mIsSeeking) {
					activity.mHandler.sendEmptyMessageDelayed(PlayActivity.MSG_SEEK, 3000);
				}
			}
			return;
		}
		if (action.equals(Actions.seekFrAction)) {
			if (!activity.mType.equals(PlayActivity.LIVE_TYPE)) {
				activity.seekvideo(true);
				if (!activity.mIsSeeking) {
					activity.mHandler.sendEmptyMessageDelayed(PlayActivity.MSG_SEEK, 3000);
				}
			}

			return;
		}
		if (action.equals(Actions.increaseVolumeAction)) {
			if (activity.mPlayer != null) {
				activity.mPlayer.increaseVolume();
			}
			return;
		}
		if (action.equals(Actions.decreaseVolumeAction)) {
			if (activity.mPlayer != null) {
				activity.mPlayer.decreaseVolume();
			}
			return;
		}
		if (action.equals(Actions.muteAction)) {
			if (activity.mPlayer != null) {
				activity.mPlayer.mute();
			}
			return;
		}

		if (action.equals(Actions.playListAction)) {
			activity.autoPlayNext("brocast");
		}
	}
	
}
