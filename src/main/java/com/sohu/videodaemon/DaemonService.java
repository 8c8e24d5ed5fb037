/*
 * Starts the HTTP server thread and announces this device over mDNS on its Wi-Fi address, holding
 * a multicast lock while the service lives. onCreate starts the server, takes the lock and queues
 * the announcement on a single-thread executor. onDestroy queues the withdrawal and shuts the
 * executor down, so the two network tasks run in submission order on one thread. The jmdns field
 * is written and read only on that thread.
 */
package com.sohu.videodaemon;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import com.sohu.videodaemon.http.ServerThread;
import com.sohu.videodaemon.util.ServiceInfoFactory;
import com.sohu.videodaemon.util.Statistics;

import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.jmdns.JmDNS;

/**
 * Runs the HTTP server the phone talks to and announces the device by mDNS on the Wi-Fi address.
 */
public class DaemonService extends Service {
	/**
	 * Started in onCreate with the application state that its handlers share.
	 */
	private ServerThread serverThread;
	/**
	 * Acquired in onCreate and released in onDestroy.
	 */
	private WifiManager.MulticastLock multicastLock;
	/**
	 * Set by the announce task; it stays null if JmDNS creation threw.
	 */
	private JmDNS jmdns;
	/** Announcing and withdrawing use the network, so they run off the main thread, in order. */
	private final ExecutorService mdnsExecutor = Executors.newSingleThreadExecutor();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		serverThread = new ServerThread(this, SohuApplication.getInstance());
		serverThread.start();

		final WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		multicastLock = wifi.createMulticastLock("DaemonService");
		multicastLock.acquire();
		mdnsExecutor.execute(new Runnable() {
			@Override
			public void run() {
				int ip = wifi.getConnectionInfo().getIpAddress();
				try {
					InetAddress address = InetAddress.getByAddress(new byte[] { (byte) ip, (byte) (ip >> 8),
							(byte) (ip >> 16), (byte) (ip >> 24) });
					jmdns = JmDNS.create(address);
					jmdns.registerService(ServiceInfoFactory.createServiceInfo(DaemonService.this));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		Statistics.reportDeviceInfo(this);
	}

	@Override
	public void onDestroy() {
		mdnsExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// The announce task always runs before this one on the same thread, so null here
				// means creation failed.
				if (jmdns != null) {
					jmdns.unregisterAllServices();
					try {
						jmdns.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
		// shutdown still runs the withdrawal task queued just above, but it accepts no further
		// work.
		mdnsExecutor.shutdown();
		multicastLock.release();
		super.onDestroy();
	}
}
