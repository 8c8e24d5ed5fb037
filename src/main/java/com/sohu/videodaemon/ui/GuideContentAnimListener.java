/*
 * Second stage of the guide screen's chained fade-in. When the title animation ends, it starts the
 * parent's shared contentAnimation on the code image, search text and name text, so all three fade
 * in together.
 */
package com.sohu.videodaemon.ui;

import android.view.animation.Animation;

final class GuideContentAnimListener implements Animation.AnimationListener {

	private GuideTitleAnimListener parent;
	GuideContentAnimListener(GuideTitleAnimListener parent) {
		this.parent = parent;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		parent.activity.imgCode.startAnimation(parent.contentAnimation);
		parent.activity.txtSearch.startAnimation(parent.contentAnimation);
		parent.activity.txtName.startAnimation(parent.contentAnimation);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
