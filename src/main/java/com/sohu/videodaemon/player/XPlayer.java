/*
 * Wraps one shared MediaPlayer, tracks its state in mState, and defers commands that arrive while
 * it is preparing. play() only records a URL and position, and setHolder() registers this object
 * as the surface callback. When the surface appears, surfaceCreated attaches the display and calls
 * doPlay, which stops or resets the old source, sets the new one and prepares it asynchronously.
 * The listener classes in this package read and write mState, mPlayer and the deferred flags, and
 * forward events to the single PlayerListener. A replaced holder's request is kept in two maps so
 * it can be restored when its surface is created while no holder is set.
 */
package com.sohu.videodaemon.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.sohu.videodaemon.SohuApplication;
import com.sohu.videodaemon.log.LogUtil;

import java.io.IOException;
import java.util.HashMap;

public class XPlayer implements SurfaceHolder.Callback {

	private static final String TAG = "Tropical";

	/**
	 * Only getInstance calls this, so every caller shares one player.
	 */
	private XPlayer(Context context) {
		mContext = context;
		init();
	}

	/**
	 * Created lazily by getInstance, which also fills audioManager, so the volume methods need
	 * getInstance to have run first.
	 */
	static XPlayer instance = null;
	private static AudioManager audioManager = null;

	public void decreaseVolume() {
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
				AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
	}

	// 播放状态：-1 idle; 0 准备中; 1 准备完成; 2 初始化完毕; 3 正在播放; 4 stop状态; 5 暂停,
	// 6 播放完成
	public final static int IDLE = -1;
	public final static int PREPARING = 0;
	public final static int PREPARED = 1;
	public final static int INITIALIZED = 2;
	public final static int STARTED = 3;
	public final static int STOPPED = 4;
	public final static int PAUSED = 5;
	public final static int PLAYBACK_COMPLETED = 6;

	int mState = IDLE;
	MediaPlayer mPlayer;
	private SurfaceHolder mHolder;
	boolean mStopSignal;
	/**
	 * Set when doPlay arrives during PREPARING; onPrepared then replays mParamUrl and
	 * mParamPosition.
	 */
	boolean mPostPlay;
	/**
	 * Set by reset, resetAndRelease or release during PREPARING, and carried out and cleared in
	 * onPrepared.
	 */
	boolean mResetAfterPrepared;
	boolean mReleaseAfterPrepared;
	/**
	 * The latest request, from play() or restored in surfaceCreated; the position is also where
	 * onPrepared seeks before starting.
	 */
	String mParamUrl;
	int mParamPosition;
	/**
	 * The source currently set; doPlay compares against it to choose between re-preparing and just
	 * seeking.
	 */
	String mUrl;
	String mNextUrl;
	int mPosition;
	int mNextPosition;
	Context mContext = null;
	PlayerListener mListener;

	boolean isStopByUser = false;
	boolean isPlayEnd = false;// 播放完成

	/**
	 * Requests of holders replaced in setHolder, keyed by holder.
	 */
	HashMap<SurfaceHolder, String> mPendingUrls = new HashMap<SurfaceHolder, String>();
	HashMap<SurfaceHolder, Integer> mPendingPos = new HashMap<SurfaceHolder, Integer>();

	@SuppressLint("NewApi")
	private void init() {
		mPlayer = new MediaPlayer();
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPlayer.setOnVideoSizeChangedListener(new VideoSizeListener());
		mPlayer.setOnCompletionListener(new CompletionListener(this));
		mPlayer.setOnErrorListener(new ErrorListener(this));
		mPlayer.setOnPreparedListener(new PreparedListener(this));
		mPlayer.setOnSeekCompleteListener(new SeekCompleteListener(this));
		mPlayer.setOnBufferingUpdateListener(new BufferingUpdateListener(this));
		mPlayer.setOnInfoListener(new InfoListener(this));
	}

	/**
	 * Example: with mUrl "a", mPosition 0 and STARTED, doPlay("a", 5000) only seeks to 5000, while
	 * doPlay("a", 0) falls through and prepares "a" again from scratch.
	 */
	final void doPlay(String url, int pos) {
		if (url != null) {
			if (mPlayer == null) {
				init();
			}
			if (mState == PREPARING) {
				mPostPlay = true;
			} else {
				if (mUrl == null || !mUrl.equals(url)) {
					// 新的视频源地址
					stop();
				} else {
					// 说明是同一个视频源
					if ((pos != mPosition)
							&& (mState == STARTED || mState == PAUSED || mState == PREPARED)) {
						mPlayer.seekTo(pos);
						return;
					}
				}
				// PREPARING was handled above, so this reset always takes effect at once.
				if (mState != IDLE) {
					reset();
				}
				try {
					LogUtil.logVerbose();
					mPlayer.reset();
					mPlayer.setDataSource(url);
					mNextPosition = pos;
					mUrl = url;
					// Prepared only once the source is set; a failed setDataSource leaves it IDLE.
					mState = INITIALIZED;
					// prepareAsync returns immediately; PreparedListener later sets PREPARED and
					// starts playback.
					mPlayer.prepareAsync();
					mState = PREPARING;
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns 0 unless playing, so a paused player reports 0.
	 */
	public int getDuration() {
		if (mPlayer != null && mState != IDLE && mPlayer.isPlaying()) {
			return mPlayer.getDuration();
		}
		return 0;
	}

	public int getPosition() {
		if (mPlayer == null)
			return 0;
		return mPlayer.getCurrentPosition();
	}

	public int getState() {
		return mState;
	}

	public int getVideoHeight() {
		return mPlayer.getVideoHeight();
	}

	public int getVideoWidth() {
		return mPlayer.getVideoWidth();
	}

	/**
	 * The context from the first call is the one kept; later contexts are ignored.
	 */
	public static synchronized XPlayer getInstance(Context context) {
		if (instance == null) {
			instance = new XPlayer(context);
			audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
		}
		return instance;
	}

	public void increaseVolume() {
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
				AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
	}

	public boolean isInvalid() {
		return mState == STOPPED || mState == PLAYBACK_COMPLETED;
	}

	public boolean isPause() {
		return mState == PAUSED;
	}

	public boolean isPlayEnd() {
		return isPlayEnd;
	}

	public boolean isPlaying() {
		return mState == STARTED;
	}

	/**
	 * IDLE counts as preparing here too.
	 */
	public boolean isPreparing() {
		return mState == PREPARING || mState == IDLE;
	}

	public boolean isStopByUser() {
		return isStopByUser;
	}

	/**
	 * Static and flipped on each mute() call, so it follows this class's own toggles rather than
	 * the system's actual mute state.
	 */
	static boolean isMute = false;

	/**
	 * 切换静音.
	 */
	public void mute() {
		audioManager.setStreamMute(AudioManager.STREAM_MUSIC, !isMute);
		// Direction 0 leaves the volume unchanged; together with FLAG_SHOW_UI it only shows the
		// volume UI.
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, 0,
				AudioManager.FLAG_SHOW_UI);
		isMute = !isMute;
	}

	/**
	 * Only toggles between STARTED and PAUSED; any other state is ignored.
	 */
	public void pauseOrStart() {
		if (mState == PAUSED) {
			mPlayer.start();
			mState = STARTED;
			if (mListener != null) {
				mListener.onPlay();
			}
		} else if (mState == STARTED) {
			mPlayer.pause();
			mState = PAUSED;
			if (mListener != null) {
				mListener.onPaused();
			}
		}
	}

	/**
	 * Only records the request; playback begins when surfaceCreated calls doPlay. A null url is
	 * ignored.
	 */
	public void play(String url, int pos) {
		if (url != null) {
			LogUtil.logVerbose();
			mParamUrl = url;
			mParamPosition = pos;
			isStopByUser = false;
			isPlayEnd = false;
		}

	}

	public void playEnd() {
		isPlayEnd = true;
	}

	/**
	 * During PREPARING the release is flagged and carried out in onPrepared. A released player is
	 * dropped, so the next doPlay or surfaceCreated makes a new one.
	 */
	public void release() {
		if (mState == IDLE) {
			mPlayer.release();
			mPlayer = null;
		} else if (mState == PREPARING) {
			LogUtil.logVerbose();
			mReleaseAfterPrepared = true;
		} else {
			LogUtil.logVerbose();
			mState = IDLE;
			mPlayer.stop();
			mPlayer.reset();
			mPlayer.release();
			mPlayer = null;
		}
	}

	public void removeHolder() {
		if (mHolder != null) {
			mHolder.isCreating();
			mHolder.removeCallback(this);
			mHolder = null;
		}
	}

	public void reset() {
		if (mState == PREPARING) {
			mResetAfterPrepared = true;
		} else {
			mState = IDLE;
			mPlayer.reset();
			LogUtil.logVerbose();
		}
	}

	/**
	 * Unlike reset, this calls stop before resetting and does nothing in IDLE; the MediaPlayer
	 * itself is kept.
	 */
	public void resetAndRelease() {
		if (mState != IDLE) {
			if (mState == PREPARING) {
				LogUtil.logVerbose();
				mResetAfterPrepared = true;
			} else {
				mState = IDLE;
				LogUtil.logVerbose();
				mPlayer.stop();
				mPlayer.reset();
			}
		}
	}

	/**
	 * Example: with a duration of 60000, seek(90000) seeks to 60000. Returns false without seeking
	 * while PREPARING, IDLE or STOPPED.
	 */
	public boolean seek(int pos) {
		if (mState == PREPARING || mState == IDLE || mState == STOPPED) {
			return false;
		}
		int duration = mPlayer.getDuration();
		if (pos > duration)
			pos = duration;
		mPlayer.seekTo(pos);
		return true;
	}

	/**
	 * The outgoing holder's current request is saved so that its surfaceCreated can restore it
	 * later.
	 */
	public void setHolder(SurfaceHolder holder) {
		LogUtil.logVerbose();
		if (mHolder != null) {
			mPendingUrls.put(mHolder, mParamUrl);
			mPendingPos.put(mHolder, mParamPosition);
		}
		mHolder = holder;
		mHolder.addCallback(this);
	}

	public void setListener(PlayerListener listener) {
		mListener = listener;
	}

	public void setSurface(SurfaceView video) {

	}

	/**
	 * Does nothing in STOPPED or IDLE.
	 */
	public void stop() {
		if ((mState == STOPPED) || (mState == IDLE)) {
		} else {
			mPlayer.stop();
			LogUtil.logVerbose();
			mState = STOPPED;
		}
	}

	/**
	 * Like stop, but also records that the user stopped playback and clears the application's
	 * media info.
	 */
	public void stopByUser() {
		if ((mState == STOPPED) || (mState == IDLE)) {
		} else {
			mPlayer.stop();
			mState = STOPPED;
			isStopByUser = true;
			SohuApplication.getInstance().setMediaInfo(null, "stop by uesr");
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Callbacks from holders other than the current one are ignored.
		if (holder == mHolder)
			mPlayer.setDisplay(holder);
		LogUtil.logVerbose();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// With no holder set, this holder is adopted and its saved request restored; a holder with
		// no saved position starts at 0.
		if (mHolder == null) {
			mParamUrl = mPendingUrls.get(holder);
			if (mPendingPos.get(holder) == null) {
				mParamPosition = 0;
			} else {
				mParamPosition = mPendingPos.get(holder);
			}

			mHolder = holder;
		}
		if (mHolder == holder) {
			// The player may have been dropped by release, so a new one is created before the
			// display is attached.
			if (mPlayer == null) {
				init();
			}
			LogUtil.logVerbose();
			mPlayer.setDisplay(mHolder);
			doPlay(mParamUrl, mParamPosition);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		LogUtil.logVerbose();
		// Stops and resets, or defers that if preparing, and forgets the holder so a later
		// surfaceCreated can adopt one.
		if (holder == mHolder) {
			resetAndRelease();
			mHolder = null;
		}
	}

}
