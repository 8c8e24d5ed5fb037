/*
 * Turns the media player's buffering-start and buffering-end info events into PlayerListener calls
 * and reports them as handled; every other info code returns false.
 */
package com.sohu.videodaemon.player;

import android.media.MediaPlayer;

final class InfoListener implements MediaPlayer.OnInfoListener {

	private XPlayer player;

	InfoListener(XPlayer xPlayer) {
		player = xPlayer;
	}

	@Override
	public final boolean onInfo(MediaPlayer mp, int what, int extra) {

		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			if (player.mListener != null) {
				player.mListener.onBufferingEnd();
			}
			return true;
		} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
			if (player.mListener != null) {
				player.mListener.onBufferingStart();
			}
			return true;
		}
		return false;
	}

}
