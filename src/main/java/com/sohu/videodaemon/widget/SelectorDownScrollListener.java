/*
 * Decrements the Selector's shared animation counter each time an attached animator ends, and
 * calls removeChildEnd only when the count reaches zero, so the last of several overlapping
 * animations does the cleanup.
 */
package com.sohu.videodaemon.widget;

import android.animation.Animator;

final class SelectorDownScrollListener implements Animator.AnimatorListener {

	private Selector selector;

	SelectorDownScrollListener(Selector selector) {
		this.selector = selector;
	}

	@Override
	public final void onAnimationStart(Animator animation) {
		// intentionally empty
	}

	@Override
	public final void onAnimationRepeat(Animator animation) {
		// intentionally empty
	}

	@Override
	public final void onAnimationEnd(Animator animation) {
		selector.mAnimationCount--;
		if (selector.mAnimationCount == 0) {
			selector.removeChildEnd();
		}
	}

	@Override
	public final void onAnimationCancel(Animator animation) {
		// intentionally empty
	}

}
