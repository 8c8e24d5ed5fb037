/*
 * Applies DownloadThread's message codes to the UpdateActivity UI: 1 updates the percent label and
 * widens updateDot in proportion to the bytes read, and 2 opens the downloaded file and finishes
 * the activity.
 */
package com.sohu.videodaemon.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import com.sohu.videodaemon.R;

final class UpdateHandler extends Handler {
	private UpdateActivity activity;
	
	UpdateHandler(UpdateActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		if (!Thread.currentThread().isInterrupted()) {
			switch (msg.what) {
			case 1:
				if (activity.fileLength > 0) {
					// Example: 512 of 1024 bytes gives 0.5, so the label shows 50% and the dot is
					// half of progressLength wide.
					float percent    = (float) activity.downloadedLength / activity.fileLength;
					if (activity.updatePercent != null)
						activity.updatePercent.setText(activity.getResources().getString(R.string.updating) + Math.round(100*percent) + "%");
					if (activity.updateDot != null) {
						RelativeLayout.LayoutParams layoutParams =(RelativeLayout.LayoutParams) activity.updateDot.getLayoutParams();
						layoutParams.width = (int) (percent * activity.progressLength);  
						activity.updateDot.setLayoutParams(layoutParams);
					}
				}
				break;
			case 2:
				activity.openFile();		
				activity.finish();
				break;
			}
		}
	}
}
