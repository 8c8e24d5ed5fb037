/*
 * Shows one image loaded from the intent's "url" extra and lets broadcast actions rotate and zoom
 * it. onCreate sets up the shared ImageLoader, registers a receiver for rotate, zoom, stop and
 * play actions, and starts loading into the layout's image view. Zooming builds a scaled copy of
 * the bitmap passed in and swaps in a new ImageView tagged with the counter id. Rotation turns the
 * whole root layout. onNewIntent resets zoom, rotation and views before loading the new URL, and
 * onDestroy unregisters the receiver and empties the memory cache.
 */
package com.sohu.videodaemon.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sohu.videodaemon.R;
import com.sohu.videodaemon.SohuApplication;
import com.sohu.videodaemon.action.Actions;

public class ImgActivity extends Activity {

	private RelativeLayout llytRoot;
	private DisplayMetrics dm;
	/**
	 * id counts views swapped in by zooming: 0 means the layout's original image view is still
	 * shown, otherwise the shown view carries this id.
	 */
	private int displayHeight = 0, displayWidth = 0, id = 0;
	ImageView img;
	SohuApplication app;
	DisplayImageOptions dis;
	private String url;
	/**
	 * Running zoom factors, multiplied on every big or small call and reset to 1.0 by onNewIntent.
	 */
	private float scaleWidth = 1.0f, scaleHeight = 1.0f;
	/**
	 * Cleared by big once the enlarged size passes the display in either axis, and set again by
	 * small and onNewIntent.
	 */
	boolean canBig = true;
	/**
	 * Net count of zoom-in calls minus zoom-out calls, reset to 0 on a new intent.
	 */
	int scale = 0;
	ImageLoadingListener listener = new ImgLoadingListener(this);
	/**
	 * Degrees in steps of 90, kept between -270 and 270 by the wrap in turnLeft and turnRight.
	 */
	int currentRotate = 0;



	// Enlarges the image by 25% and replaces the current image view with a new one.
	@SuppressLint("NewApi")
	final void big(Bitmap img) {
		// The running factor is applied to the passed bitmap's own size. After two calls it is
		// 1.5625, so a 400 px wide bitmap becomes 625 px.
		final int width = img.getWidth(), height = img.getHeight();
		scaleWidth *= 1.25f;
		scaleHeight *= 1.25f;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap map = Bitmap.createBitmap(img, 0, 0, width, height, matrix,
				true);
		
		// Removing the old view first keeps only one image view in the root: before any zoom that
		// is the field view, after that the view with the current id.
		if (id == 0)
			llytRoot.removeView(this.img);
		else
			llytRoot.removeView(findViewById(id));
		id += 1;
		ImageView newImage = new ImageView(this);
		// The four branches pick sizes by whether the scaled width and height fit the display; the
		// display is the upper bound in each axis that overflows.
		if (scaleWidth > 1.0 || scaleHeight > 1.0) {
			if (width * scaleWidth <= displayWidth
					&& height * scaleHeight <= displayHeight) {
				canBig = true;
				// Casting the float factor to int drops the fraction: 1.25 and 1.5625 both give 1,
				// so the window stays at display size until the factor reaches 2.0.
				getWindow().setLayout(
						((int) scaleWidth) * displayWidth,
						((int) scaleHeight) * displayHeight);
				newImage.setLayoutParams(new LinearLayout.LayoutParams(
						((int) scaleWidth) * map.getWidth(),
						((int) scaleHeight) * map.getHeight()));
			} else {
				// Only the width overflows: width is held to the display and height uses the
				// truncated factor.
				if (width * scaleWidth > displayWidth
						&& height * scaleHeight <= displayHeight) {
					canBig = false;
					getWindow().setLayout(displayWidth,
							((int) scaleHeight) * displayHeight);
					newImage.setLayoutParams(new LinearLayout.LayoutParams(
							displayWidth, height * (((int) scaleHeight))));
				} else {
					// Only the height overflows: height is held to the display and width uses the
					// truncated factor.
					if (width * scaleWidth <= displayWidth
							&& height * scaleHeight > displayHeight) {
						canBig = false;
						getWindow()
								.setLayout(((int) scaleWidth) * displayWidth,
										displayHeight);
						newImage.setLayoutParams(new LinearLayout.LayoutParams(
								width * ((int) scaleWidth), displayHeight));
					} else {
						if (width * scaleWidth > displayWidth
								&& height * scaleHeight > displayHeight) {
							canBig = false;
							getWindow().setLayout(displayWidth, displayHeight);
							newImage.setLayoutParams(new LinearLayout.LayoutParams(
									displayWidth, displayHeight));
						}
					}
				}
			}

		}
		newImage.setId(id);
		newImage.setImageBitmap(map);
		llytRoot.addView(newImage);
		// Setting the root again attaches the swapped-in view.
		setContentView(llytRoot);
		scale += 1;

	}

	// Shrinks the image to 80% and replaces the current image view with a new one.
	@SuppressLint("NewApi")
	final void small(Bitmap img) {
		final int width = img.getWidth(), height = img.getHeight();
		// 0.8 undoes one 1.25 step, e.g. 1.25 × 0.8 gives 1.0.
		scaleWidth *= 0.8;
		scaleHeight *= 0.8;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap map = Bitmap.createBitmap(img, 0, 0, width, height, matrix,
				true);
		
		if (id == 0)
			llytRoot.removeView(this.img);
		else
			llytRoot.removeView(findViewById(id));
		id += 1;
		ImageView newImage = new ImageView(this);

		// At or below 1.0 in both axes no layout parameters are set, so addView gives the view the
		// RelativeLayout's defaults.
		if (scaleWidth > 1.0 || scaleHeight > 1.0) {
			getWindow().setLayout(displayWidth, displayHeight);
			newImage.setLayoutParams(new LinearLayout.LayoutParams(
					((int) scaleWidth) * map.getWidth(),
					((int) scaleHeight) * map.getHeight()));
		}

		newImage.setId(id);
		newImage.setImageBitmap(map);
		llytRoot.addView(newImage);
		setContentView(llytRoot);
		scale -= 1;
		canBig = true;
	}

	@SuppressLint("NewApi")
	final void turnLeft() {
		// -270 wraps to 0 rather than going on to -360.
		if (currentRotate == -270)
			currentRotate = 0;
		else
			currentRotate -= 90;
		llytRoot.setRotation(currentRotate);

	}

	@SuppressLint("NewApi")
	final void turnRight() {
		if (currentRotate == 270) {
			currentRotate = 0;
		} else {
			currentRotate += 90;
		}
		llytRoot.setRotation(currentRotate);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window flags and the no-title feature are set before setContentView, because Android
		// rejects requestWindowFeature after content is set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (getWindow() != null)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.img);
		app = SohuApplication.getInstance();
		dm = app.getDisplayMetrics();
		// Metrics are cached in the application. On the first run they are measured from the
		// default display and stored there for later reuse.
		if (dm == null) {
			dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			SohuApplication.getInstance().setDisplayMetrics(dm);
			dm = app.getDisplayMetrics();
		}
		displayHeight = dm.heightPixels;
		displayWidth = dm.widthPixels;

		// 80 MB LRU memory cache. LIFO order loads the most recently requested image first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.memoryCache(new LruMemoryCache(80 * 1024 * 1024))
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
		url = getIntent().getStringExtra("url");
		IntentFilter filter = new IntentFilter();
		filter.addAction(Actions.turnLeftAction);
		filter.addAction(Actions.turnRightAction);
		filter.addAction(Actions.zoomInAction);
		filter.addAction(Actions.zoomOutAction);
		filter.addAction(Actions.stopAction);
		filter.addAction(Actions.playAction);
		// Must stay paired with unregisterReceiver in onDestroy.
		registerReceiver(myBroadcastReceiver, filter);
		llytRoot = (RelativeLayout) findViewById(R.id.root);
		this.img = (ImageView) findViewById(R.id.img);
		// No disk cache. RGB_565 uses 2 bytes per pixel where ARGB_8888 uses 4.
		dis = new DisplayImageOptions.Builder().cacheOnDisk(false)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		ImageLoader.getInstance().displayImage(url, this.img, dis, listener);
	}

	@Override
	public void onDestroy() {

		unregisterReceiver(myBroadcastReceiver);
		// Images are kept only in memory, so clearing here frees them when the viewer closes.
		ImageLoader.getInstance().clearMemoryCache();
		app.setLoadingImg(false);
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onNewIntent(Intent intent) {
		url = intent.getStringExtra("url");
		this.scaleWidth = 1.0f;
		this.scaleHeight = 1.0f;
		// After zooming, the swapped-in view is replaced by a new wrap-content view stored in img.
		// id goes back to 0, so the next zoom removes this view.
		if (id > 0) {
			img = new ImageView(this);
			img.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
			this.llytRoot.removeView(findViewById(id));
			id = 0;
			this.currentRotate = 0;
			this.canBig = true;
			scale=0;
			llytRoot.setRotation(currentRotate);
			this.llytRoot.addView(this.img);

			ImageLoader.getInstance().displayImage(url, img, dis, listener);

			setContentView(llytRoot);
		} else {
			// Without zooming, the original view is reused: its old picture and background are
			// cleared before the new load.
			img.setBackground(null);
			img.setImageBitmap(null);
			img.setImageDrawable(null);
			ImageLoader.getInstance().displayImage(url, img, dis, listener);

			this.currentRotate = 0;
			this.canBig = true;
			scale=0;
			llytRoot.setRotation(currentRotate);
		}
		// super.onNewIntent is called only after the state is reset.
		super.onNewIntent(intent);
	}

	BroadcastReceiver myBroadcastReceiver = new ImgActionReceiver(this);

}
