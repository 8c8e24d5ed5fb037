/*
 * Reports image loader progress back to the image viewer. On start it shows an animated loading
 * drawable and sets the application's loading flag. On completion, failure or cancellation it
 * clears that flag, which ImgActionReceiver checks before zooming or rotating.
 */
package com.sohu.videodaemon.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sohu.videodaemon.R;

final class ImgLoadingListener implements ImageLoadingListener {

	private ImgActivity activity;
	ImgLoadingListener(ImgActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		activity.app.setLoadingImg(false);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		activity.img.clearAnimation();
		activity.app.setLoadingImg(false);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		activity.app.setLoadingImg(false);
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		activity.img.setImageResource(R.drawable.loading_large);
		// The cast requires loading_large to be an animation-list drawable, and start() is needed
		// to make its frames run.
		AnimationDrawable drawable = (AnimationDrawable) activity.img.getDrawable();
		drawable.start();
		activity.app.setLoadingImg(true);
	}

}
