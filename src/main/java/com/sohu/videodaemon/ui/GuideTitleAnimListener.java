/*
 * First stage of the guide screen's chained animation. When the phone image's animation ends, it
 * reveals the two titles and the state image and fades them in with titleAnimation. It then hands
 * off to GuideContentAnimListener, which runs contentAnimation on the content views.
 */
package com.sohu.videodaemon.ui;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

final class GuideTitleAnimListener implements Animation.AnimationListener {

	private AlphaAnimation titleAnimation;
	/**
	 * Kept package-private because GuideContentAnimListener reads it and activity through its
	 * parent reference.
	 */
	final AlphaAnimation contentAnimation;
	final NewbieGuideActivity activity;
	GuideTitleAnimListener(NewbieGuideActivity activity, AlphaAnimation titleAnimation, AlphaAnimation contentAnimation) {
		this.activity = activity;
		this.titleAnimation = titleAnimation;
		this.contentAnimation = contentAnimation;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {

		activity.imgPhone.clearAnimation();
		activity.txtBigTitle.setVisibility(View.VISIBLE);
		activity.txtSmallTitle.setVisibility(View.VISIBLE);
		activity.imgState.setVisibility(View.VISIBLE);
		// Waits 150 ms before the titles start, leaving a short pause after the phone animation.
		titleAnimation.setStartOffset(150);
		titleAnimation.setAnimationListener(new GuideContentAnimListener(this));
		activity.txtBigTitle.startAnimation(titleAnimation);
		activity.txtSmallTitle.startAnimation(titleAnimation);
		activity.imgState.startAnimation(titleAnimation);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
