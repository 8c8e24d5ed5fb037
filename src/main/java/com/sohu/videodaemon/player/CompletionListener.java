/*
 * Relays the media player's end-of-playback event to the XPlayer's PlayerListener when one is set,
 * leaving XPlayer's state unchanged.
 */
package com.sohu.videodaemon.player;

import android.media.MediaPlayer;

final class CompletionListener implements MediaPlayer.OnCompletionListener {

	private XPlayer player;

	CompletionListener(XPlayer xPlayer) {
		player = xPlayer;
	}

	@Override
	public final void onCompletion(MediaPlayer mediaplayer) {
		if (player.mListener != null)
			player.mListener.onCompletion();
	}

}
