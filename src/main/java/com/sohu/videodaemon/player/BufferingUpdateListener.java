/*
 * Forwards the media player's buffering percentage to the XPlayer's PlayerListener, and does
 * nothing when no listener is set.
 */
package com.sohu.videodaemon.player;

import android.media.MediaPlayer;

final class BufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {

	private XPlayer player;

	BufferingUpdateListener(XPlayer xPlayer) {
		player = xPlayer;
	}

	@Override
	public final void onBufferingUpdate(MediaPlayer mediaplayer, int percent) {
		if (player.mListener != null)
			player.mListener.onBufferingUpdate(percent);
	}

}
