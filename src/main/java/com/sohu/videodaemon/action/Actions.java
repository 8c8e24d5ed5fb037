/*
 * Intent action strings shared by the senders and receivers of local broadcasts. Sender and
 * receiver must use the same constant for a broadcast to arrive.
 */
package com.sohu.videodaemon.action;

/**
 * Broadcast actions sent by the HTTP handlers and the heartbeat, and received by the screens.
 */
public final class Actions {
	public static final String stopAction = "com.sohu.videodaemon.action.STOP";
	public static final String pauseAction = "com.sohu.videodaemon.action.PAUSE";
	public static final String playAction = "com.sohu.videodaemon.action.PLAY";
	public static final String playListAction = "com.sohu.videodaemon.action.PLAY_LIST";
	public static final String seekFfAction = "com.sohu.videodaemon.action.SEEK_FF";
	public static final String seekFrAction = "com.sohu.videodaemon.action.SEEK_FR";
	public static final String increaseVolumeAction = "com.sohu.videodaemon.action.INCREASE_VOLUME";
	public static final String decreaseVolumeAction = "com.sohu.videodaemon.action.DECREASE_VOLUME";
	public static final String muteAction = "com.sohu.videodaemon.action.MUTE";
	/**
	 * ImageRequestHandler sends this before starting ImgActivity for a photo.
	 */
	public static final String imgAction = "com.sohu.videodaemon.action.IMG";
	public static final String turnLeftAction = "com.sohu.videodaemon.action.TURN_LEFT";
	public static final String turnRightAction = "com.sohu.videodaemon.action.TURN_RIGHT";
	public static final String zoomInAction = "com.sohu.videodaemon.action.ZOOM_IN";
	public static final String zoomOutAction = "com.sohu.videodaemon.action.ZOOM_OUT";
	/**
	 * The tests expect this broadcast after a client's first heartbeat, and disconnectAction after
	 * it falls silent.
	 */
	public static final String connectAction = "com.sohu.videodaemon.action.CONNECT";
	public static final String disconnectAction = "com.sohu.videodaemon.action.DISCONNECT";
}
