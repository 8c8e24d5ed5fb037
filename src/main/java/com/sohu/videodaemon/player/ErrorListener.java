/*
 * On an error, resets the player, marks XPlayer IDLE and notifies its listener; returning false
 * makes MediaPlayer also call the completion listener.
 */
package com.sohu.videodaemon.player;

import android.media.MediaPlayer;

final class ErrorListener implements MediaPlayer.OnErrorListener {

	private XPlayer player;

	ErrorListener(XPlayer xPlayer) {
		player = xPlayer;
	}

	@Override
	public final boolean onError(MediaPlayer mediaplayer, int what, int extra) {
		player.mPlayer.reset();
		player.mState = XPlayer.IDLE;
		if (player.mListener != null) {
			player.mListener.onError();
		}
		return false;
	}

}
