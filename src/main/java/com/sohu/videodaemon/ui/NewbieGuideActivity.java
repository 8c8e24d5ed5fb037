/*
 * Home screen shown at startup. It reports startup and player statistics, copies bundled assets,
 * starts DaemonService and shows the connection state. A receiver registered for the connect and
 * disconnect actions runs while the activity lives. connectView and disConnectView swap the title
 * texts and the status image, and onResume reapplies the connected view when deviceConnected is
 * set. onPause and onResume bracket statistics events and a runtime stopwatch, and back press
 * stops the service that onCreate started.
 */
package com.sohu.videodaemon.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.sohu.videodaemon.DaemonService;
import com.sohu.videodaemon.R;
import com.sohu.videodaemon.SohuApplication;
import com.sohu.videodaemon.action.Actions;
import com.sohu.videodaemon.util.AppUtils;
import com.sohu.videodaemon.util.AssetCopier;
import com.sohu.videodaemon.util.Statistics;
import com.sohu.videodaemon.util.StopwatchRegistry;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NewbieGuideActivity extends Activity {
	TextView txtName, txtSearch, txtBigTitle, txtSmallTitle;
	ImageView imgPhone, imgCode, imgState;
	/**
	 * Read in onResume; nothing in this class sets it.
	 */
	boolean deviceConnected;
	private SohuApplication myApp;
	private TextView txtVersion;
	private boolean isBackground = false;

	private void checkUpgrade() {
		// The upgrade check runs on its own thread, off the UI thread.
		Thread thread = new UpgradeCheckThread(this);
		thread.start();
	}

	final void connectView() {
		txtBigTitle.setText("连接成功");
		txtSmallTitle.setText("选择投射内容，大屏观看");
		// The image drawable is cleared so the animated background shows. Calling stop before
		// start restarts the frame animation, because start does nothing while it is already
		// running.
		imgState.setImageDrawable(null);
		imgState.setBackgroundResource(R.drawable.anim_tv_home);
		AnimationDrawable anim = (AnimationDrawable) imgState.getBackground();
		anim.stop();
		anim.start();
	}

	final void disConnectView() {
		txtBigTitle.setText("连接手机");
		txtSmallTitle.setText("同wifi下，手机轻松连接 电视/盒子");
		imgState.setImageDrawable(null);
		// The background is cleared first so the animation drawable set by connectView is dropped
		// before the static image is set.
		imgState.setBackgroundDrawable(null);
		imgState.setBackgroundResource(R.drawable.connect);
	}

	// Returns the first address that is neither loopback nor link-local.
	private String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// There is no address-family filter, so an IPv6 global address may be
					// returned. The method returns null when nothing qualifies or the interface
					// list fails.
					if (!inetAddress.isLoopbackAddress()
							&& (!inetAddress.isLinkLocalAddress())) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	private void initFiles() {
		new AssetCopier(this).copyWfsAssets();
	}

	private void initViews() {
		imgPhone = (ImageView) findViewById(R.id.imgPhone);
		txtName = (TextView) findViewById(R.id.txtName);
		txtVersion = (TextView) findViewById(R.id.textVersion);
		txtSearch = (TextView) findViewById(R.id.txtSearch);
		txtBigTitle = (TextView) findViewById(R.id.txtBigTitle);
		txtSmallTitle = (TextView) findViewById(R.id.txtSmallTitle);
		imgCode = (ImageView) findViewById(R.id.imgCode);
		imgState = (ImageView) findViewById(R.id.imgState);

		// Label text is the version string resource, a space, then the app's version name.
		txtVersion.setText(this.getString(R.string.version) + " " + AppUtils.getVersionName(this));
	}

	private void startAnim() {
		// Slides imgPhone up from one own-height below to its place while fading from 0 to 1, over
		// 1000 ms, set to repeat once. Both inner animations go to GuideTitleAnimListener.
		TranslateAnimation animation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f);

		AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
		AlphaAnimation contentAnimation = new AlphaAnimation(0f, 1f);
		contentAnimation.setDuration(1000);
		contentAnimation.setAnimationListener(new GuideFadeInListener(this));

		AnimationSet set = new AnimationSet(true);
		set.addAnimation(animation);
		set.addAnimation(alphaAnimation);
		animation.setAnimationListener(new GuideTitleAnimListener(this,
				alphaAnimation, contentAnimation));

		set.setDuration(1000);
		set.setRepeatCount(1);
		this.imgPhone.startAnimation(set);

	}

	@Override
	public void onBackPressed() {
		// Stops the same service instance that onCreate started.
		if (intent != null) {
			stopService(intent);
		}
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Statistics.reportFirstStartup(this);
		// commit writes the flag synchronously before the statistics calls that follow.
		this.getSharedPreferences("config", MODE_PRIVATE).edit()
				.putBoolean("first_startup", false).commit();
		Statistics.reportPlayerOn(this);
		// Flags and the no-title feature must come before setContentView.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (getWindow() != null)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.layout_main);
		initViews();
		initFiles();
		// The intent is kept in a field so onBackPressed can stop this service.
		intent = new Intent(this, DaemonService.class);
		startService(intent);

		IntentFilter filter = new IntentFilter();
		filter.addAction(Actions.connectAction);
		filter.addAction(Actions.disconnectAction);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(myBroadcastReceiver, filter);
		startAnim();
		Statistics.reportPlayerOff(this);
		checkUpgrade();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(myBroadcastReceiver);
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		super.onPause();
		Statistics.reportExit(this);
		Statistics.reportVideoStartEvent(this);
		isBackground = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (deviceConnected)
			this.connectView();
		// isBackground is true only after an onPause, so the first resume reports no end event.
		// Later resumes pair it with the start event sent in onPause.
		if (isBackground) {
			Statistics.reportVideoEndEvent(this);
		}
		// The tagged stopwatch is started on every resume; this class never stops it.
		StopwatchRegistry.getStopwatch("com.sohu.app.tag.app_runtime").start();
		isBackground = false;
	}

	Intent intent;

	BroadcastReceiver myBroadcastReceiver = new GuideConnectionReceiver(this);

}
