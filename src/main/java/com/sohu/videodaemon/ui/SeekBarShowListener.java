/*
 * Runs when the seek bar's show animation ends. It marks the bar as shown and idle, which is the
 * state SeekBarHideRunnable requires before hiding. It then refreshes the bar from the player's
 * current position, the full duration and the screen width.
 */
package com.sohu.videodaemon.ui;

import android.animation.Animator;

import com.sohu.videodaemon.log.LogUtil;

/**
 * 显示进度条的监听器
 *
 */
final class SeekBarShowListener implements Animator.AnimatorListener {

	private PlayActivity activity;
	SeekBarShowListener(PlayActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {

		activity.mSeekBarOut = true;
		activity.mSeekBarOuting = false;
		LogUtil.logVerbose();
		LogUtil.logVerbose();
		activity.mCurrentPoint = activity.mPlayer.getPosition();
		activity.mSeekBar.setPosition(activity.mCurrentPoint, activity.mCompleteDuration, activity.deviceWidth);

	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}

}
