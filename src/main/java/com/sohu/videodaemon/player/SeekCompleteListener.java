/*
 * After a seek finishes, stores the player's actual position in XPlayer.mPosition, which doPlay
 * compares against, then notifies the listener.
 */
package com.sohu.videodaemon.player;

import android.media.MediaPlayer;

final class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {

	private XPlayer player;

	SeekCompleteListener(XPlayer xPlayer) {
		player = xPlayer;
	}

	@Override
	public final void onSeekComplete(MediaPlayer mediaplayer) {
		player.mPosition = mediaplayer.getCurrentPosition();
		if (player.mListener != null)
			player.mListener.onSeekComplete();
	}

}
