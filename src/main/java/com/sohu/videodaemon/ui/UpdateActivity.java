/*
 * Shows the outcome of an upgrade check passed in through the launching intent. onCreate builds
 * the views, then either shows a network error and stops, or starts the spinner and calls
 * parseIntent. parseIntent dispatches on mUpgrade to onNoUpdate, onUpdate, onForceUpdate or
 * onUnknownResult. The no-update and unknown cases close this screen and open the guide with
 * checkupgrade false. The two upgrade cases fill the version panel and wire its buttons. upgrade
 * hides that panel, starts a DownloadThread and shows the progress views.
 */
package com.sohu.videodaemon.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sohu.videodaemon.R;
import com.sohu.videodaemon.SohuApplication;
import com.sohu.videodaemon.util.AppUtils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * 更新界面
 */
public class UpdateActivity extends Activity {
	TextView updatePercent;
	ImageView updateDot;
	View progressView;
	View updateView;
	/**
	 * Pixel width of the progress bar, read from update_progress_bar_width in onCreate.
	 */
	int progressLength;
	String filePath;
	URLConnection connection;
	/** 输入流 */
	InputStream inputStream;
	OutputStream outputStream;
	int fileLength;
	int downloadedLength;
	File apk;
	private ImageView mProgress;
	/**
	 * Stays -1 when the intent carries no mUpgrade extra, which sends parseIntent to
	 * onUnknownResult.
	 */
	int mUpgrade = -1;
	String mUrl = null;
	String mDes = null;
	String mVersion = null;

	private void changeColor(View view) {
		view.setOnFocusChangeListener(new FocusColorListener(this, view));
	}

	/**
	 * 打开文件
	 */
	final void openFile() {
		// ACTION_VIEW on the apk file with the package-archive MIME type asks the system to
		// install it, so apk must already point at the downloaded file.
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	
      private void parseIntent(){
        // Reads the four extras that UpgradeCheckThread puts on the intent.
        Intent intent = getIntent();
        mUpgrade = intent.getIntExtra("mUpgrade", -1);
        mUrl = intent.getStringExtra("mUrl");
        mDes = intent.getStringExtra("mDes");
        mVersion = intent.getStringExtra("mVersion");
        // 0：无需升级，1：可升级，2：强制升级
        if (mUpgrade == 0) {
			
			onNoUpdate();
		} else if (mUpgrade == 1) {
			onUpdate(mUrl, mVersion ,mDes);
		} else if (mUpgrade == 2) {
			onForceUpdate(mUrl, mVersion ,mDes);
		} else {

			onUnknownResult();
		}
      }
      
      /**
       * Returns true only when a non-null context has an active network that reports itself
       * available; a null context or no active network gives false.
       */
      public boolean isNetworkConnected(Context context) {  
          if (context != null) {  
              ConnectivityManager mConnectivityManager = (ConnectivityManager) context  
                      .getSystemService(Context.CONNECTIVITY_SERVICE);  
              NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();  
              if (mNetworkInfo != null) {  
                  return mNetworkInfo.isAvailable();  
              }  
          }  
          return false;  
      } 
	  
	  @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Marks the application as showing this screen for the activity's lifetime; onDestroy
		// clears the flag.
		SohuApplication.getInstance().setImageShowing(true);

		// Must run before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.setContentView(R.layout.update_activity);
		if (mProgress == null) {
			mProgress = (ImageView) findViewById(R.id.progress_update_loading);
			mProgress.setBackgroundResource(R.anim.progress_loading);
		}
		updateView = findViewById(R.id.update_layout);
		progressView = findViewById(R.id.update_progress_layout);
		progressLength = getResources().getDimensionPixelSize(
				R.dimen.update_progress_bar_width);
		
		TextView networkerror = (TextView) findViewById(R.id.network_error);
		// Offline, the error text stays up and the method returns early, so the spinner never
		// starts and parseIntent is never called.
		if(!isNetworkConnected(this)){
			networkerror.setVisibility(View.VISIBLE);
			return;
		}
		
		networkerror.setVisibility(View.INVISIBLE);
		if (mProgress != null) {
			mProgress.setVisibility(View.VISIBLE);
			AnimationDrawable drawable = (AnimationDrawable) mProgress
					.getBackground();
			// start() does nothing on an already running AnimationDrawable, so the drawable is
			// stopped first to restart it.
			if (drawable.isRunning()) {
				drawable.stop();
			}
			drawable.start();
		}
		parseIntent();
	}

	/**
	 * Created as a field initializer, so it exists from construction onward.
	 */
	Handler handler = new UpdateHandler(this);


	@Override
	protected void onDestroy() {
		super.onDestroy();

		SohuApplication.getInstance().setImageShowing(false);
	}

	/**
	 * 强制升级
	 */
	public void onForceUpdate(final String url, String version, String desc) {
		// Every result handler first stops and hides the loading spinner started in onCreate.
		if (mProgress != null) {
			AnimationDrawable drawable = (AnimationDrawable) mProgress
					.getBackground();
			if (drawable.isRunning()) {
				drawable.stop();
			}
			mProgress.setVisibility(View.INVISIBLE);
		}
		if (updateView != null) {
			updateView.setVisibility(View.VISIBLE);
			TextView currentVersion = (TextView)updateView.findViewById(R.id.current_version);
			// Shows the installed version name beside the latest version reported by the server.
			currentVersion.setText(getResources().getString(R.string.current_ver) + AppUtils.getVersionName(UpdateActivity.this));
			((TextView) updateView.findViewById(R.id.update_version))
					.setText(getResources().getString(R.string.latest_ver) + version);
			((TextView) updateView.findViewById(R.id.update_des)).setText(desc);
			Button dismiss = (Button) updateView.findViewById(R.id.dismiss_button);
			// Unlike onUpdate, the dismiss button here reads return_update and uses
			// FinishClickListener, and upgrade uses UpgradeTapListener.
			dismiss.setText(getResources().getString(R.string.return_update));
			changeColor(dismiss);
			dismiss.setOnClickListener(new FinishClickListener(this));
			Button update = (Button) updateView.findViewById(R.id.update_button);
			changeColor(update);
			// Focus starts on the upgrade button, so the first select press chooses upgrading.
			update.requestFocus();
			update.setOnClickListener(new UpgradeTapListener(this, url));

		}
	}

	/**
	 * 无需升级，直接进入引导界面
	 */
	public void onNoUpdate() {
		if (mProgress != null) {
			AnimationDrawable drawable = (AnimationDrawable) mProgress
					.getBackground();
			if (drawable.isRunning()) {
				drawable.stop();
			}
			mProgress.setVisibility(View.INVISIBLE);
		}
		if (updateView != null) {
			updateView.setVisibility(View.INVISIBLE);
		}
		// finish() only marks this activity to close, so the guide can still be started from it
		// afterwards. Passing checkupgrade false makes UpgradeCheckThread on the guide ignore
		// optional upgrades, and only a forced one can return here.
		finish();
		Intent intent = new Intent(UpdateActivity.this,
				NewbieGuideActivity.class);
		intent.putExtra("checkupgrade", false);
		startActivity(intent);
	}

	/**
	 * 不能获取升级的结果，直接进入引导界面
	 */
	public void onUnknownResult() {
		if (mProgress != null) {
			AnimationDrawable drawable = (AnimationDrawable) mProgress
					.getBackground();
			if (drawable.isRunning()) {
				drawable.stop();
			}
			mProgress.setVisibility(View.INVISIBLE);
		}
		// Takes the same exit as onNoUpdate but leaves updateView untouched.
		finish();
		Intent intent = new Intent(UpdateActivity.this,
				NewbieGuideActivity.class);
		intent.putExtra("checkupgrade", false);
		startActivity(intent);
	}

	/**
	 * 可升级，点击才会升级，否则进入引导界面
	 */
	public void onUpdate(final String url, String version, String desc) {
		if (mProgress != null) {
			AnimationDrawable drawable = (AnimationDrawable) mProgress
					.getBackground();
			if (drawable.isRunning()) {
				drawable.stop();
			}
			mProgress.setVisibility(View.INVISIBLE);
		}
		if (updateView != null) {
			updateView.setVisibility(View.VISIBLE);
			
			TextView currentVersion = (TextView)updateView.findViewById(R.id.current_version);
			currentVersion.setText(getResources().getString(R.string.current_ver) + AppUtils.getVersionName(UpdateActivity.this));
			
			((TextView) updateView.findViewById(R.id.update_version))
					.setText(getResources().getString(R.string.latest_ver) + version);
			((TextView) updateView.findViewById(R.id.update_des))
					.setText(desc);
			Button dismiss = (Button) updateView.findViewById(R.id.dismiss_button);
			// Labelled ignore_update. UpdateDismissListener then opens the guide with checkupgrade
			// false, so this optional upgrade is not offered again there.
			dismiss.setText(getResources().getString(R.string.ignore_update));
			changeColor(dismiss);
			dismiss.setOnClickListener(new UpdateDismissListener(this));
			Button update = (Button) updateView.findViewById(R.id.update_button);
			changeColor(update);
			update.requestFocus();
			update.setOnClickListener(new UpgradeClickListener(this, url));
		}
	}

	/**
	 * 升级
	 */
	protected void upgrade(String url) {
		if (updateView != null) {
			updateView.setVisibility(View.INVISIBLE);
		}
		// The download runs on its own thread while the choice panel is hidden. The progress
		// layout is shown and its percent text and dot image are stored in fields.
		DownloadThread thread = new DownloadThread(this, url);
		thread.start();
		if (progressView != null) {
			progressView.setVisibility(View.VISIBLE);
			updatePercent = (TextView) progressView
					.findViewById(R.id.update_progress_indicator);
			updateDot = (ImageView) progressView
					.findViewById(R.id.update_progress_dot);
		}
	}
}
