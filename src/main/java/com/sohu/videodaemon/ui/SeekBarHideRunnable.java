/*
 * Hides the bars by sliding the title bar up and the seek bar down by their heights. It acts only
 * when the bar is shown and not already moving, setting mSeekBarOuting to block reentry until
 * SeekBarHideListener clears both flags.
 */
package com.sohu.videodaemon.ui;

import com.sohu.videodaemon.log.LogUtil;

final class SeekBarHideRunnable implements Runnable {

	final PlayActivity activity;
	SeekBarHideRunnable(PlayActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		if (activity.mSeekBarOut && !activity.mSeekBarOuting) {
			activity.mSeekBarOuting = true;
			LogUtil.logVerbose();
			LogUtil.logVerbose();
			activity.mTitleView.animate().yBy(-activity.mTitlebarHeight);
			activity.mSeekBar.animate().yBy(activity.mSeekbarHeight);

			activity.mSeekBar.animate().setListener(
					new SeekBarHideListener(this));
		}
	}
}
