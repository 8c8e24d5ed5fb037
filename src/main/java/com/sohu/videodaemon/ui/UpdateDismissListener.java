/*
 * Handles declining an optional upgrade. It closes the update screen and opens the guide with
 * checkupgrade false, so UpgradeCheckThread there does not offer the optional upgrade again.
 */
package com.sohu.videodaemon.ui;

import android.content.Intent;
import android.view.View;

final class UpdateDismissListener implements View.OnClickListener {

	private UpdateActivity activity;
	UpdateDismissListener(UpdateActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
		Intent intent = new Intent(activity, NewbieGuideActivity.class);
		intent.putExtra("checkupgrade", false);
		activity.startActivity(intent);
	}

}
