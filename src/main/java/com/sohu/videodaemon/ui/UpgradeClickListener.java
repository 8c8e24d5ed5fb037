/*
 * Click handler that passes the URL fixed at construction to UpdateActivity.upgrade, whichever
 * view was clicked.
 */
package com.sohu.videodaemon.ui;

import android.view.View;

final class UpgradeClickListener implements View.OnClickListener {

	private UpdateActivity activity;
	private String url;
	
	UpgradeClickListener(UpdateActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public final void onClick(View v) {
		activity.upgrade(url);
	}

}
