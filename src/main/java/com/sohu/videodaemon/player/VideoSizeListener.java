/*
 * Size-change callback registered by XPlayer; it ignores the new width and height.
 */
package com.sohu.videodaemon.player;

import android.media.MediaPlayer;

final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {

	@Override
	public final void onVideoSizeChanged(MediaPlayer mediaplayer, int width, int height) {
	}

}
