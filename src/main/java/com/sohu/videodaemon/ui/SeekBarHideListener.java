/*
 * Finishes the seek bar hide started by SeekBarHideRunnable. When the slide-out ends, it clears
 * mSeekBarOut and mSeekBarOuting, marking the bar as hidden with no animation running.
 */
package com.sohu.videodaemon.ui;

import android.animation.Animator;

import com.sohu.videodaemon.log.LogUtil;

final class SeekBarHideListener implements Animator.AnimatorListener {
	private SeekBarHideRunnable parent;
	SeekBarHideListener(SeekBarHideRunnable parent) {
		this.parent = parent;
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		LogUtil.logVerbose();
		parent.activity.mSeekBarOut = false;
		parent.activity.mSeekBarOuting = false;
		LogUtil.logVerbose();
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}

}
