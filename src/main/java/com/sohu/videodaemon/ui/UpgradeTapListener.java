/*
 * Click handler that sends the URL fixed at construction to UpdateActivity.upgrade; it behaves
 * exactly like UpgradeClickListener.
 */
package com.sohu.videodaemon.ui;

import android.view.View;

final class UpgradeTapListener implements View.OnClickListener {
	
	private UpdateActivity activity;
	private String         url;
	
	UpgradeTapListener(UpdateActivity activity, String url) {
		this.activity = activity;
		this.url      = url;
	}
	
	@Override
	public final void onClick(View v) {
		activity.upgrade(url);
	}
}
