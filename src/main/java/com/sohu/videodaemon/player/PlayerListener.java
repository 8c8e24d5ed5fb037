/*
 * Events that XPlayer and its media player listeners report to a single registered receiver.
 */
package com.sohu.videodaemon.player;

public interface PlayerListener {
	
	public void onPrepared();
	public void onCompletion();
	public void onPaused();
	public void onError();
	public void onSeekComplete();
	public void onBufferingEnd();
	public void onBufferingStart();
	public void onBufferingUpdate(int percent);
	public void onPlay();
}
