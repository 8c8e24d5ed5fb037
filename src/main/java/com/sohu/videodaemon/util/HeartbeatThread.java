/*
 * Watches one client's liveness. The thread wakes every five seconds and raises a miss counter,
 * and reset() sets it back to zero. While the counter stays below five, each tick broadcasts the
 * connect action. After five ticks with no reset, about 25 seconds, the client is removed from the
 * TaskManager task map by its address. If no clients remain, the disconnect action is broadcast,
 * and the thread ends.
 */
package com.sohu.videodaemon.util;

import android.content.Context;
import android.content.Intent;

import com.sohu.videodaemon.action.Actions;

public final class HeartbeatThread extends Thread {
	private Context context = null;
	private String clientAddress = null;
	private volatile boolean running = false;
	private volatile int count = 0;

	public HeartbeatThread(Context context, String clientAddress) {
		this.context = context;
		this.clientAddress = clientAddress;
		this.running = true;
	}

	public final void reset() {
		this.running = true;
		this.count = 0;
	}

	@Override
	public final void run() {
		while (running) {
			count++;

			try {
				Thread.sleep(5 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (count >= 5) {
				try {
					// The short extra sleep gives a reset() that races with the fifth tick one
					// last chance to zero the counter before the client is dropped.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (count >= 5) {
					TaskManager tm = TaskManager.getInstance(context);
					tm.tasks.remove(clientAddress);
					// Last client gone: announce the disconnect
					if (tm.tasks.size() <= 0) {
						tm.context.sendBroadcast(new Intent(Actions.disconnectAction));
					}
					running = false;
				}
			} else {
				Intent intent = new Intent(Actions.connectAction);
				context.sendBroadcast(intent);
			}
		}
		super.run();
	}
}
