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
	public void onLoadingCancelled(String arg0, View arg1) {
		activity.app.setLoadingImg(false);
	}

	@Override
	public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
		activity.img.clearAnimation();
		activity.app.setLoadingImg(false);
	}

	@Override
	public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
		activity.app.setLoadingImg(false);
	}

	@Override
	public void onLoadingStarted(String arg0, View arg1) {
		activity.img.setImageResource(R.drawable.loading_large);
		AnimationDrawable drawable = (AnimationDrawable) activity.img.getDrawable();
		drawable.start();
		activity.app.setLoadingImg(true);
	}

}
