/*
 * Toggles on every click with no null check, so mPlayer must be set before this view can be
 * clicked.
 */
package com.sohu.videodaemon.ui;

import android.view.View;

/**
 * 点击切换播放/暂停
 *
 */
final class PlayToggleClickListener implements View.OnClickListener {

	private PlayActivity activity;
	PlayToggleClickListener(PlayActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		activity.mPlayer.pauseOrStart();
	}

}
