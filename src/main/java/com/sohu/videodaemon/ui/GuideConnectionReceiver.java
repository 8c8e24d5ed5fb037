/*
 * Mirrors device connect and disconnect broadcasts onto the guide screen. A connect action
 * switches the activity to its connected view and sets deviceConnected to true; a disconnect
 * action switches it back and sets the flag to false.
 */
package com.sohu.videodaemon.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sohu.videodaemon.action.Actions;

final class GuideConnectionReceiver extends BroadcastReceiver {

	private NewbieGuideActivity activity;
	GuideConnectionReceiver(NewbieGuideActivity activity) {
		this.activity = activity;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Actions.connectAction)) {
			activity.connectView();
			activity.deviceConnected = true;
		}
		if (intent.getAction().equals(Actions.disconnectAction)) {
			activity.disConnectView();
			activity.deviceConnected = false;
		}
	}

}
