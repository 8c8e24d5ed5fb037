/*
 * Turns remote image-control broadcasts into actions on the image viewer. Zoom and rotate commands
 * are applied to the shown image, and stop or play closes the viewer. Each zoom or rotate command
 * is ignored while the application reports that an image is still loading; stop and play are not.
 */
package com.sohu.videodaemon.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sohu.videodaemon.action.Actions;

final class ImgActionReceiver extends BroadcastReceiver {

	private ImgActivity activity;
	ImgActionReceiver(ImgActivity activity) {
		this.activity = activity;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Actions.zoomInAction)) {
			if (activity.app.isLoadingImg()) {
				return;
			}
			// Zoom is bounded by scale: zoom in only below 3 and only when canBig is set, zoom out
			// only above -3.
			if (activity.canBig && activity.scale < 3) {
				// The drawing cache is enabled just long enough to hand the currently rendered
				// bitmap to big or small, then disabled again.
				activity.img.setDrawingCacheEnabled(true);
				activity.big(activity.img.getDrawingCache());
				activity.img.setDrawingCacheEnabled(false);
			}

		}
		if (intent.getAction().equals(Actions.zoomOutAction)) {
			if (activity.app.isLoadingImg()) {
				return;
			}
			if (activity.scale > -3) {
				activity.img.setDrawingCacheEnabled(true);
				activity.small(activity.img.getDrawingCache());
				activity.img.setDrawingCacheEnabled(false);
			}
		}
		if (intent.getAction().equals(Actions.turnLeftAction)) {
			if (activity.app.isLoadingImg()) {
				return;
			}
			activity.turnLeft();
		}
		if (intent.getAction().equals(Actions.turnRightAction)) {
			if (activity.app.isLoadingImg()) {
				return;
			}
			activity.turnRight();
		}
		if (intent.getAction().equals(Actions.stopAction)
				|| intent.getAction().equals(Actions.playAction)) {
			activity.finish();
		}
	}

}
