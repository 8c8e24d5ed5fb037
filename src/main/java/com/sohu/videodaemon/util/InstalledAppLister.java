/*
 * Asks PackageManager for every activity that answers a MAIN/LAUNCHER intent and reports each as a
 * map with "name" and "package".
 */
package com.sohu.videodaemon.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the installed apps that can be launched, by label and package.
 */
public final class InstalledAppLister {
	private Context context;

	public InstalledAppLister(Context context) {
		this.context = context;
	}

	public List<Map<String, String>> getApps() {
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<Map<String, String>> apps = new ArrayList<Map<String, String>>();
		// Flag 0 applies no filter. The result has one entry per launcher activity, so a package
		// with two launchers appears twice.
		for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
			Map<String, String> app = new HashMap<String, String>();
			// loadLabel falls back through the package's labels, so a label set directly on the
			// ResolveInfo is used as is.
			app.put("name", info.loadLabel(pm).toString());
			app.put("package", info.activityInfo.packageName);
			apps.add(app);
		}
		return apps;
	}
}
