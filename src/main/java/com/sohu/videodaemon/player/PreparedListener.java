package com.sohu.videodaemon.player;

import android.media.MediaPlayer;

import com.sohu.videodaemon.log.LogUtil;

final class PreparedListener implements MediaPlayer.OnPreparedListener {

	private XPlayer player;

	PreparedListener(XPlayer xPlayer) {
		player = xPlayer;
	}

	/**
	 * Deferred requests run in this order: reset, then release, then replay. If the player is then
	 * still only prepared (no request, or a replay of the same source that only seeked), it seeks to
	 * mParamPosition and starts.
	 */
	@Override
	public final void onPrepared(MediaPlayer mediaplayer) {
		player.mState = XPlayer.PREPARED;
		if (player.mListener != null) {
			player.mListener.onPrepared();
		}
		if (player.mResetAfterPrepared) {
			player.resetAndRelease();
			player.mResetAfterPrepared = false;
		}
		if (player.mReleaseAfterPrepared) {
			player.release();
			player.mReleaseAfterPrepared = false;
		} else if (player.mPostPlay) {
			LogUtil.logVerbose();
			player.doPlay(player.mParamUrl, player.mParamPosition);
			player.mPostPlay = false;
		}
		if (player.mState == XPlayer.PREPARED) {
			player.mPlayer.seekTo(player.mParamPosition);
			player.mPlayer.start();
			LogUtil.logVerbose();
			player.mState = XPlayer.STARTED;
			if (player.mListener != null) {
				player.mListener.onPlay();
			}
		}
	}

}
