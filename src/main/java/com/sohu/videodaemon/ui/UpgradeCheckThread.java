/*
 * Checks for a new version off the UI thread, for the guide screen. It requests the update URL and
 * reads upgrade, updateurl, updatetip and latestver from the response's data object. When an
 * upgrade applies, it opens UpdateActivity with them and finishes the guide. A null response or
 * failed parse leaves upgrade at -1, so nothing happens.
 */
package com.sohu.videodaemon.ui;

import android.content.Intent;

import com.sohu.videodaemon.util.Config;
import com.sohu.videodaemon.util.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

final class UpgradeCheckThread extends Thread {

	private NewbieGuideActivity activity;
	UpgradeCheckThread(NewbieGuideActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void run() {
		String updateUrl = Config.getUpdateUrl(activity);
		String result = HttpClient.request(updateUrl, "");
		if (result != null) {
			int upgrade = -1;
			String updateurl = null;
			String updatetip = null;
			String latestver = null;
			try {
				JSONObject json = new JSONObject(result);
				if (json.has("data")) {
					JSONObject data = json.getJSONObject("data");
					if (data.has("upgrade")) {
						// Each field has its own try, so a bad value loses only that field; a
						// missing or non-integer upgrade stays -1.
						try {
							upgrade = data.getInt("upgrade");
						} catch (JSONException e1) {
							upgrade = -1;
							e1.printStackTrace();
						}
					}

					if (data.has("updateurl")) {
						try {
							updateurl = data.getString("updateurl");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					if (data.has("updatetip")) {
						try {
							updatetip = data.getString("updatetip");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					if (data.has("latestver")) {
						try {
							latestver = data.getString("latestver");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Defaults to true, so optional upgrades are honoured unless the caller passes false.
			// For example, upgrade 1 with checkupgrade false opens nothing, while 2 always does.
			boolean checkUpgrade = activity.getIntent().getBooleanExtra("checkupgrade",
					true);
			// 2：强制升级，1：可升级（需要检查升级时）
			if (upgrade == 2
					|| (upgrade == 1 && checkUpgrade)) {

				Intent intent = new Intent(activity, UpdateActivity.class);
				intent.putExtra("mUpgrade", upgrade);
				intent.putExtra("mUrl", updateurl);
				intent.putExtra("mDes", updatetip);
				intent.putExtra("mVersion", latestver);
				activity.startActivity(intent);
				activity.finish();
			}

		}
	}
}
