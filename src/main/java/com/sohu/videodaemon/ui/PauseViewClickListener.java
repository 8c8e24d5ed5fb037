/*
 * Clicks are ignored unless the pause view is GONE (INVISIBLE does not pass) and a player exists,
 * so a missing player is never called.
 */
package com.sohu.videodaemon.ui;

import android.view.View;

/**
 * 暂停视图隐藏时点击切换播放/暂停
 *
 */
final class PauseViewClickListener implements View.OnClickListener {
	private PlayActivity activity;
	PauseViewClickListener(PlayActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		if (activity.mPauseView.getVisibility() == View.GONE) {
			if (activity.mPlayer != null) {
				activity.mPlayer.pauseOrStart();
			}
		}
	}

}
