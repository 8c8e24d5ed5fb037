/*
 * Reads the app's own version name from the package manager, and checks whether one of the two
 * player screens sits on top of the current task using the activity manager's running-task list.
 * Both helpers are static and keep no state.
 */
package com.sohu.videodaemon.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.sohu.videodaemon.ui.ImgActivity;
import com.sohu.videodaemon.ui.PlayActivity;

import java.util.List;

@SuppressWarnings("deprecation")
public final class AppUtils {
	public static String getVersionName(Context context) {
		// Any failure in the package lookup is printed and leaves this empty-string result.
		String versionName = "";
		try {
			String pkName = context.getPackageName();
			PackageInfo packInfo = context.getPackageManager().getPackageInfo(pkName, 0);
			versionName = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * True only when the top activity of the top task is PlayActivity or ImgActivity; false with no
	 * task.
	 */
	public static boolean isPlayerForeground(Context context) {
		boolean ret = false;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		if (am != null) {
			// Asks for one task only, the one on top. This call is deprecated, which is why the
			// class suppresses deprecation warnings.
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
			String topClassName = tasks.isEmpty() ? null : tasks.get(0).topActivity.getClassName();

			if ((topClassName != null)
					&& ((topClassName.equals(PlayActivity.class.getCanonicalName()))
							|| (topClassName.equals(ImgActivity.class.getCanonicalName())))) {
				ret = true;
			}
		}

		return ret;
	}
}
