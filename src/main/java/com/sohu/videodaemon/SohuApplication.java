/*
 * Application singleton holding state that activities and HTTP handler threads share. It holds the
 * play list, the media now playing, the image flags and the display metrics, plus the fonts loaded
 * at start. Every accessor is synchronized on the instance, which guards the references but not
 * the contents of the list or record handed out.
 */
package com.sohu.videodaemon;

import android.app.Application;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;

import com.sohu.videodaemon.stat.PlayRecord;

import java.util.List;
import java.util.Map;

/**
 * State shared by the screens and the HTTP threads: the play list, the media now playing and the
 * image flags.
 */
public class SohuApplication extends Application {
	/**
	 * Null until onCreate runs; getInstance returns it without checking.
	 */
	private static SohuApplication instance;

	/**
	 * The three fonts are loaded from assets once, in onCreate, and are read by anyone through
	 * these static fields.
	 */
	public static Typeface fontEnglish;
	public static Typeface fontEnglishMedium;
	public static Typeface fontEnglishBold;

	/**
	 * Replaced whole by setAppList; getAppList returns this same list object, not a copy.
	 */
	private List<Map<String, String>> appList;
	private PlayRecord mediaInfo;
	private boolean imageShowing = false;
	private boolean loadingImg = false;
	private DisplayMetrics displayMetrics;

	public static SohuApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		fontEnglish = Typeface.createFromAsset(getAssets(), "fonts/English.ttf");
		fontEnglishMedium = Typeface.createFromAsset(getAssets(), "fonts/EnglishMedium.ttf");
		fontEnglishBold = Typeface.createFromAsset(getAssets(), "fonts/EnglishBold.ttf");
	}

	public synchronized List<Map<String, String>> getAppList() {
		return appList;
	}

	public synchronized void setAppList(List<Map<String, String>> appList) {
		this.appList = appList;
	}

	/**
	 * The reason is only logged.
	 */
	public synchronized void setMediaInfo(PlayRecord mediaInfo, String reason) {
		// Logs at verbose level, so the caller's reason appears in logcat for every change,
		// including setting it to null.
		Log.v("SohuApplication", "media info set by " + reason);
		this.mediaInfo = mediaInfo;
	}

	/**
	 * Returns the media now playing, or null; the record stays set.
	 */
	public synchronized PlayRecord takeMediaInfo() {
		return mediaInfo;
	}

	public synchronized boolean isImageShowing() {
		return imageShowing;
	}

	public synchronized void setImageShowing(boolean imageShowing) {
		this.imageShowing = imageShowing;
	}

	public synchronized boolean isLoadingImg() {
		return loadingImg;
	}

	public synchronized void setLoadingImg(boolean loadingImg) {
		this.loadingImg = loadingImg;
	}

	public synchronized DisplayMetrics getDisplayMetrics() {
		return displayMetrics;
	}

	public synchronized void setDisplayMetrics(DisplayMetrics displayMetrics) {
		this.displayMetrics = displayMetrics;
	}
}
