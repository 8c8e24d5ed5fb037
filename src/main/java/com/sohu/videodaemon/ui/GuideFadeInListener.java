/*
 * Makes the code image, search text and name text visible once the attached animation finishes.
 * Until that animation has run to its end, those views keep whatever visibility they had before.
 */
package com.sohu.videodaemon.ui;

import android.view.View;
import android.view.animation.Animation;

final class GuideFadeInListener implements Animation.AnimationListener {

	private NewbieGuideActivity activity;
	GuideFadeInListener(NewbieGuideActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		activity.imgCode.setVisibility(View.VISIBLE);
		activity.txtSearch.setVisibility(View.VISIBLE);
		activity.txtName.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
