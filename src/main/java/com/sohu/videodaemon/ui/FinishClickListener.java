/*
 * Click handler that finishes the UpdateActivity it holds, whichever view was clicked.
 */
package com.sohu.videodaemon.ui;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
	
	private UpdateActivity activity;
	
	FinishClickListener(UpdateActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.finish();
	}

}
