/*
 * Runs a full-screen playback screen that takes a video or music URL and its metadata from the
 * launch intent and plays it on a SurfaceView through the shared XPlayer. Player callbacks from
 * PlayerListener drive the loading spinner, the pause indicator, the slide-in title and seek bars,
 * and the play statistics reports. Remote-control keys and broadcast actions pause and seek, and
 * completion moves on through the app-wide play list. Seeking keeps its state in mNextSeekPoint,
 * mLastSeekPoint and the direction flags, and timing keeps its state in mLastTime, mLastPauseTime
 * and mPausedDuration. parseIntent must run before parseResolution and play, because both read
 * fields that it sets.
 */
package com.sohu.videodaemon.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sohu.videodaemon.R;
import com.sohu.videodaemon.SohuApplication;
import com.sohu.videodaemon.action.Actions;
import com.sohu.videodaemon.log.LogUtil;
import com.sohu.videodaemon.player.PlayerListener;
import com.sohu.videodaemon.player.XPlayer;
import com.sohu.videodaemon.stat.PlayRecord;
import com.sohu.videodaemon.util.DisplayUtils;
import com.sohu.videodaemon.util.Statistics;
import com.sohu.videodaemon.util.StopwatchRegistry;
import com.sohu.videodaemon.widget.TvSeekBar;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi") 
public class PlayActivity extends Activity implements PlayerListener {
    /**
     * the music's icon and title.
     */
    private ImageView imgMusic;
    
    /**
     * Made visible, with imgMusic, only when the URL ends in ".mp3"; it then shows the play title.
     */
    private TextView mMusicTitle;
    
    /**
     * Video's path.
     */
    private String mPlayUrl;
    
    /**
     * Video's duration.
     */
    int mCompleteDuration = 0;//ms
    
    /**
     * Video's position.
     */
    private String mPosition;
    
    /**
     * Video's title.
     */
    private String mPlayTitle;
    
    /**
     * Video's type.
     */
    String mType;
    
    /**
     * The interface to player.
     * @see XPlayer
     */
    XPlayer mPlayer;
    
    /**
     * Loaded from the application in autoPlayNext; each entry must carry "vid", "title",
     * "duration" and the three quality URL keys.
     */
    List<Map<String,String>> playList;
    
    /** Index of the current video in the play list. */
    int index;
    
    int mCurrentPoint;
    
    /** The time view.*/
    TextView mTimeView;
    
    private TextView mTitle;
    
    private FrameLayout llytRoot;
    
    private RelativeLayout mRoot;
    
    private View mLoadingView;
    
    /** The loading view. */
    private ImageView mLoadingAnimation;
    
    private SurfaceView mScreenView;
    
    /**The pause indicator and the title bar.*/
    View mPauseView,mTitleView;
    
    /**
     * Hidden for live streams; it slides up from below the screen when showSeekView runs.
     */
    TvSeekBar mSeekBar;
    
    /**
     * Set when playback is prepared or paused; onPlay adds the gap since then to mPausedDuration.
     */
    private long mLastPauseTime;

    /**
     * Guards seekvideo; onSeekComplete clears it.
     */
    boolean mIsSeeking = false;
    
    /**
     * Step for one left or right key press, in milliseconds: 30000, so each press moves 30 s.
     */
    private int mSeekDuration = 30 * 1000;
    
    /**
     * Quality code chosen by parseResolution: 0 normal, 1 high, 21 super. autoPlayNext uses it to
     * pick the next entry's URL.
     */
    private int mPlayResolution = 0;
    
    /**
     * Target seek position in ms. It starts at -1, is replaced from the intent position before the
     * first play, and seekvideo keeps it between 0 and the duration.
     */
    int mNextSeekPoint = -1;
    
    /**
     * Last position the seek bar was moved to. Repeated presses build on it instead of on the
     * player position, which lags while a seek is pending.
     */
    private int mLastSeekPoint = 0;
    
    /**The title and seekbar animation out from screen or not.*/
    boolean mSeekBarOuting = false, mSeekBarOut = false;
    
    /**
     * Pixel heights for the bar animations; -1 means they have not been read from resources yet.
     */
    int mSeekbarHeight = -1, mTitlebarHeight = -1;
    
    /** This video's vid and aid.*/
    private long mVid, mAid;
    
    /**
     * onPlay waits four of these (120000 ms) before it first sends MSG_CAL_TIME.
     */
    private static final int DELAY_UPDATE_TIME = 30*1000;
    
    /**Playback timing values.*/
    long mPlayTime, mLastTime, mPausedDuration, mKeepAlive;
    
    /**Timestamp when the current playback started.*/
    private long mPlayId;
    
    /**
     * Of these type codes, only LIVE_TYPE is compared in this class; it hides the seek bar.
     */
    public static final String ONLINE_TYPE = "100";
    
    public static final String LIVE_TYPE = "101";
    
    public static final String DOWNLOAD_TYPE = "102";
    
    public static final String LOCAL_TYPE = "103";
    
    public static final String MUSIC_TYPE = "104";
    
    private static final int DEFAULT_SEEK_DURATION = 30 * 1000;
    
    /**
     * Sent once from onCreate to PlayHandler; the other two codes are sent or removed by the seek
     * and timing paths here.
     */
    static final int MSG_SHOW_TIME = 0;
    
    static final int MSG_CAL_TIME = 1;
    
    /**
     * Queued 3000 ms after a left or right key is released, and dropped by seekvideo on the next
     * press.
     */
    static final int MSG_SEEK = 2;
    
    /**
     * Alternative quality URLs of the current item, compared with the play URL to find its
     * quality.
     */
    private String super_url, high_url, normal_url;
    
    private boolean mPlayEnd = false;
    
    /**The handler for hiding the seekbar with title.*/
    Handler nHandler = new Handler(); 
    
    /**The handler for the clock, play time and seek messages.*/
    Handler mHandler = new PlayHandler(this);
    
    /** The window's width.*/
    int deviceWidth = 1280;
    
    /**
     * to avoid auto to play next again and again.
     */
    boolean next = false;
    
    /**
     * True from onPause until onResume.
     */
    boolean isPause = false;

    /**Whether playback was stopped by the user.*/
    boolean mStopByUser =  false;
    
    volatile int currentThread = 0;
    
    /**
     * Direction of the seek in progress. While the opposite direction is active, a press continues
     * from mLastSeekPoint instead of the player position.
     */
    boolean isSeekingFR = false;
    boolean isSeekingFF = false;
    
    /**To receive video's message and do action.*/
    BroadcastReceiver myBroadcastReceiver = new PlayControlReceiver(this);

    /**
     * Builds the view tree, starts playback of the intent's item, and wires the click and
     * broadcast handlers.
     */
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
    	super.onCreate(savedInstanceState);  
    	
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
    			WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	// requestWindowFeature must come before setContentView, or the framework rejects it.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.activity_video);
    	
    	DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	deviceWidth = dm.widthPixels;
    	
    	if(getWindow() != null){
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } 
    	
    	mRoot = (RelativeLayout)findViewById(R.id.layout_container);
    	mLoadingView = findViewById(R.id.pb_loading_container);
    	mLoadingAnimation = (ImageView)findViewById(R.id.pb_loading);
        mTimeView = (TextView)findViewById(R.id.txt_time);
        mHandler.sendEmptyMessage(MSG_SHOW_TIME);
        imgMusic = (ImageView)findViewById(R.id.img_music);
        mTitleView = findViewById(R.id.layout_title);
        mTitle = (TextView)findViewById(R.id.txt_title);
        mSeekBar = (TvSeekBar)findViewById(R.id.layout_progress);
        mMusicTitle = (TextView)findViewById(R.id.txt_music);
        mPauseView = findViewById(R.id.img_play);
        
        // Created in code and hidden until play() shows it; play() gives its holder to the player.
        mScreenView = new SurfaceView(this);
        mScreenView.setVisibility(View.INVISIBLE);
        // Keys are handled in dispatchKeyEvent; a focused surface would click again on release.
        mScreenView.setFocusable(false);
        // Index 0 puts the surface behind every other child of the container.
        mRoot.addView(mScreenView,0);
        
        initReceiver();
        
        // All views must be bound before parseIntent, because it writes to the title, loading,
        // music and seek bar views.
        mPlayer = XPlayer.getInstance(this);
    	mPlayer.setListener(this);
        parseIntent(getIntent());
        // The intent's position becomes the first seek point; an unparsable position throws
        // NumberFormatException here.
        mNextSeekPoint = Integer.parseInt(mPosition);
        mPlayResolution = parseResolution(mPlayUrl);
        play(mPlayUrl);
        
        mPauseView.setOnClickListener(new PlayToggleClickListener(this));
    	mScreenView.setOnClickListener(new PauseViewClickListener(this));	
    }

    /**
     * auto play the next video in the play list
     */
    final void autoPlayNext(String msg){
    	// next stays true until onPlay runs, so repeated completion or stop events cannot skip
    	// more than one item.
    	if(!next){
	    	next = true;
	    	
	    	if(!mStopByUser){
		    	// A null list finishes the activity. A list whose last item has just played leaves
		    	// the activity open with nothing playing.
		    	playList = SohuApplication.getInstance().getAppList();
		    	if(playList != null){
		    		for(int i = 0; i < playList.size(); i++){
		    			// Finds the current item by vid; if it is absent, index keeps its previous
		    			// value before the increment.
		    			if(mVid == Long.parseLong(playList.get(i).get("vid"))){
		    				index = i ;
		    				break;
		    			}
		    		}
		    		
		    		index++;
		    		if(playList != null && index < playList.size()){
		    			Map<String, String> hm = playList.get(index);
		    			mPlayTitle = hm.get("title");
		    			// The cast binds before the multiply, so a duration "12.7" becomes 12 and
		    			// then 12000 ms.
		    			mCompleteDuration = (int) Float.parseFloat(hm.get("duration"))*1000;
		    			// Keeps the current quality across items; code 21 takes "superURL", 1
		    			// takes "highURL", 0 takes "normalURL".
		    			switch (mPlayResolution) {
		    	    	case 0:
		    	    		mPlayUrl = hm.get("normalURL");
		    	    		break;
		    				
		    	    	case 1:
		    	    		mPlayUrl = hm.get("highURL");
		    	    	break;
		    	    	
		    	    	case 21:
		    	    		mPlayUrl = hm.get("superURL");
		    	    	break;

		    	    	default:
		    	    		break;
		    	    	}
		    			// The next item always starts from the beginning, so both the position and
		    			// the seek point are reset to zero.
		    			mPosition = "0";
		    			mVid = Long.parseLong(hm.get("vid"));
		    			super_url = hm.get("superURL");
		    	        high_url = hm.get("highURL");
		    	        normal_url = hm.get("normalURL");
		    			mTitle.setText(mPlayTitle);
		        		mNextSeekPoint = 0;
		    			// Hiding the view destroys its surface, so showing it in play() switches videos.
		    			mScreenView.setVisibility(View.INVISIBLE);
		    			play(mPlayUrl);
		    			
		    		}
		    	}else{
		    		finish();
		    	}
	    	}
    	}
    }
    
    /**
     * initial the receiver
     */
    private void initReceiver() {
		// Registers for every control action; onDestroy unregisters the same receiver.
		final IntentFilter filter = new IntentFilter();
		filter.addAction(Actions.stopAction);
        filter.addAction(Actions.pauseAction);
        filter.addAction(Actions.playListAction);
        filter.addAction(Actions.seekFfAction);
        filter.addAction(Actions.seekFrAction);
        filter.addAction(Actions.decreaseVolumeAction);
        filter.addAction(Actions.increaseVolumeAction);
        filter.addAction(Actions.muteAction);
        filter.addAction(Actions.imgAction);
        registerReceiver(myBroadcastReceiver, filter);
	}
    
    /**
     * @return the current time in the format "H : mm"
     */
    final CharSequence getCurrentTimeString() {
    	// Hour without padding and minutes padded to two digits, for example 9:05 becomes "9 :
    	// 05".
    	Calendar current = Calendar.getInstance();    // the calendar to get time
        StringBuilder timeString = new StringBuilder();
        timeString.append(current.get(Calendar.HOUR_OF_DAY));
        timeString.append(" : ");
        int temp = current.get(Calendar.MINUTE);
        if (temp < 10) {
            timeString.append("0");
        }
        return timeString.append(temp).toString();
    }
    
    /**
     * analyse the intent
     * @param intent which has playing video's info.
     */
    @SuppressWarnings("deprecation")
	private void parseIntent(Intent intent) {
    	mPlayTitle = intent.getStringExtra("title");
    	// duration, vid and aid must be numeric strings; Integer.parseInt and Long.parseLong throw
    	// NumberFormatException on null or on other text.
    	mCompleteDuration = Integer.parseInt(intent.getStringExtra("duration"));
        mPlayUrl = intent.getStringExtra("url");
        mPosition = intent.getStringExtra("position");
        mVid = Long.parseLong(intent.getStringExtra("vid"));
        mAid = Long.parseLong(intent.getStringExtra("aid"));
        // A missing or empty position means start at 0.
        if (mPosition == null || mPosition.equals(""))
        	mPosition = "0";
        mType = intent.getStringExtra("type");
        super_url = intent.getStringExtra("super_url");
        high_url = intent.getStringExtra("high_url");
        normal_url = intent.getStringExtra("normal_url");
        mTitle.setText(mPlayTitle);
        mLoadingView.setBackgroundResource(R.drawable.tv_music_bg);
        // For ".mp3" URLs the surface shows the music background and icon instead of video frames.
        if(mPlayUrl.endsWith(".mp3")){
        	imgMusic.setVisibility(View.VISIBLE);
        	mMusicTitle.setVisibility(View.VISIBLE);
            mMusicTitle.setText(mPlayTitle);
        	mScreenView.setBackgroundResource(R.drawable.tv_music_bg);
        }else{
        	imgMusic.setVisibility(View.GONE);
        	mMusicTitle.setVisibility(View.GONE);
        	mScreenView.setBackground(null);
        }
        // type must be present, since equals is called on it; only the live type hides the seek
        // bar.
        if(mType.equals(LIVE_TYPE))
        	mSeekBar.setVisibility(View.GONE);
        else
        	mSeekBar.setVisibility(View.VISIBLE);
    }
    
    /**
     * analyse video resolution
     * @param url
     * @return
     */
    private int parseResolution(String url){
    	// Matches url against the three quality URLs in order super, high, normal. It returns 21,
    	// 1 or 0 and shows a toast naming the quality; with no match it returns 0 and shows no
    	// toast.
    	int resolution = 0;
    	if(super_url != null && !super_url.equals("") && super_url.equals(url)){
    		resolution = 21;
    		Toast.makeText(this, "正在播放超清视频", Toast.LENGTH_SHORT).show();
    	}else if(high_url != null && !high_url.equals("") && high_url.equals(url)){
    		resolution = 1;
    		Toast.makeText(this, "正在播放高清视频", Toast.LENGTH_SHORT).show();
    	}else if(normal_url != null && !normal_url.equals("") && normal_url.equals(url)){
    		Toast.makeText(this, "正在播放流畅视频", Toast.LENGTH_SHORT).show();
    	}
    	return resolution;
    }
    
    /**
     * start playing video
     * @param uri
     */
    private void play(String uri){
    	// Publishes the current item's fields to the application before playback starts; onPlay
    	// publishes them again.
    	PlayRecord record=new PlayRecord();
        record.setId(mPlayTitle);
        record.setName(mPlayUrl);
        record.setUrl(mType);
        record.setStartTime(mVid);
        record.setEndTime(mAid);
        record.setQuality(""+mCompleteDuration);
        record.setCover(super_url);
        record.setDescription(high_url);
        record.setSource(normal_url);
        SohuApplication.getInstance().setMediaInfo(record, "transition");

        mPlayEnd = false;
        // Syncs the seek baseline and the bar with the starting point before the player begins.
        mLastSeekPoint = mNextSeekPoint;
        mSeekBar.setPosition(mNextSeekPoint, mCompleteDuration, deviceWidth);
        //the player load the address and prepare to play
        mPlayer.setHolder(mScreenView.getHolder());
        // The player starts at mPosition, and the surface is made visible only after the holder
        // has been set.
        mPlayer.play(uri,Integer.parseInt(mPosition));
        mScreenView.setVisibility(View.VISIBLE);
        // Starts a new timing session: mLastTime is the start, and play and pause totals are
        // reset.
        mPlayId = StopwatchRegistry.now();
        mLastTime = mPlayId;
        mPlayTime = 0;
        mPausedDuration = 0;
        Statistics.reportPlayCount(PlayActivity.this, mVid, mPlayTime, mCompleteDuration, mPlayResolution,mPlayId);
    }
    
    /**
     * video's quickly forward or back method
     * @param isFr    quick back or not
     */
    final void seekvideo(boolean isFr){
    	// Presses are ignored while the bars are animating in, a seek is pending, or the player is
    	// preparing.
    	if(mSeekBarOuting || mIsSeeking || mPlayer.isPreparing()){
    		LogUtil.logVerbose();
    	}else{
    		if(mHandler.hasMessages(MSG_SEEK))
    			mHandler.removeMessages(MSG_SEEK);
        	mIsSeeking = false;
        	nHandler.removeCallbacks(mHideSeekbarRunnable);
        	// Example back press: last point 60000 and player at 50000; the smaller value, 50000,
        	// is used, and minus 30000 gives 20000.
        	if(isFr){//back 30s
        		if(!isSeekingFF){
        			isSeekingFR = true;
        			if(mLastSeekPoint > mPlayer.getPosition())
        				mNextSeekPoint = mPlayer.getPosition();
        			else
        				mNextSeekPoint = mLastSeekPoint;
        		}else
        			mNextSeekPoint = mLastSeekPoint;
        		mNextSeekPoint -= mSeekDuration;
        	}else{//forward 30s
        		if(!isSeekingFR){
        			isSeekingFF = true;
        			if(mLastSeekPoint < mPlayer.getPosition())
        				mNextSeekPoint = mPlayer.getPosition();
        			else
        				mNextSeekPoint = mLastSeekPoint;
        		}else
        			mNextSeekPoint = mLastSeekPoint;
        		mNextSeekPoint += mSeekDuration;
        	}
        	LogUtil.logVerbose();
        	// Clamps the target: below 0 becomes 0, and at or past the end becomes 3000 ms before
        	// the end, so a duration of 100000 gives 97000.
        	if(mNextSeekPoint < 0){
        		mNextSeekPoint = 0;
        	}else if(mNextSeekPoint >= mCompleteDuration)
        		mNextSeekPoint = mCompleteDuration - 3000;
        	LogUtil.logVerbose();
        	// If the bars are already shown, only the bar position moves; otherwise they slide in
        	// first.
        	if(mSeekBarOut)
        		mSeekBar.setPosition(mNextSeekPoint, mCompleteDuration, deviceWidth);
        	else{
        		LogUtil.logVerbose();
        		showSeekView();
        		mSeekBar.setPosition(mNextSeekPoint, mCompleteDuration, deviceWidth);
        	}
        	mLastSeekPoint = mNextSeekPoint;
    	}
    }
    
    /**
     * show video loading view
     * @param isShow    show loading view or not
     */
    private void showLoading(boolean isShow){
    	// Brings the loading view above the surface and starts or stops its frame animation; the
    	// drawable must be an AnimationDrawable.
    	if(isShow){
    		mLoadingView.bringToFront();
    		mLoadingView.setVisibility(View.VISIBLE);
    		((AnimationDrawable)mLoadingAnimation.getDrawable()).start();
    	}else{
    		((AnimationDrawable)mLoadingAnimation.getDrawable()).stop();
    		mLoadingView.setVisibility(View.GONE);
    	}
    }
    
    /**
     * show seekbar which under the player
     */
    private void showSeekView(){
    	// Runs only when the bars are neither shown nor animating and the player is not preparing.
    	if(mSeekBarOuting || mSeekBarOut || mPlayer.isPreparing()){
    		LogUtil.logVerbose();
    	}else{
    		if(mSeekbarHeight == -1)
    			mSeekbarHeight = getResources().getDimensionPixelSize(R.dimen.play_seek_bar_height);
            if(mTitlebarHeight == -1)
            	mTitlebarHeight = getResources().getDimensionPixelSize(R.dimen.play_title_bar_height);
            LogUtil.logVerbose();
    		// Slides the title bar down by its height and the seek bar up by its height.
    		// mSeekBarOuting stays true until the attached listener acts on the animation.
    		mTitleView.animate().yBy(mTitlebarHeight);
        	mSeekBar.animate().yBy(-mSeekbarHeight);
        	LogUtil.logVerbose();
        	mSeekBarOuting = true;
    		mSeekBar.animate().setListener(new SeekBarShowListener(PlayActivity.this));
    	}
    }
    
    // 处理遥控器事件
    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
    	// Key-down presses act on the player, and every event still goes on to the superclass.
    	if (event.getAction() == KeyEvent.ACTION_DOWN) {
    		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				mPauseView.performClick();
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				seekvideo(true);
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				seekvideo(false);
				break;
			case KeyEvent.KEYCODE_BACK:
				mStopByUser = true;
				mPlayer.stopByUser();
				break;
			}
    	}else if(KeyEvent.ACTION_UP == event.getAction()){
    		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				// Each release re-arms the 3 s seek message; the next press removes it, so only
				// the last release counts.
				mHandler.sendEmptyMessageDelayed(MSG_SEEK, 3000);
				break;
			}
    	}
    	return super.dispatchKeyEvent(event);
    }

	@Override
	public void onBufferingEnd() {
		showLoading(false);
	}

	@Override
	public void onBufferingStart() {
		showLoading(true);
	}

	@Override
	public void onBufferingUpdate(int percent) {

	}

	@Override
	public void onCompletion() {
		// Play time is elapsed time since the start minus paused time; for example 600000 elapsed
		// with 60000 paused gives 540000.
		mPlayTime = StopwatchRegistry.now() - mLastTime;
		mPlayTime -= mPausedDuration;
		// An end caused by the user's back key is not reported as a video end, and the flag is
		// cleared after autoPlayNext has read it.
		if(!mStopByUser)
			Statistics.reportVideoEnd(PlayActivity.this, mPlayTime);
		mHandler.removeMessages(MSG_CAL_TIME);
		if(mPlayer != null){
			mPlayer.stop();
			mPlayer.playEnd();
		}
		if(mScreenView != null){
			mScreenView.setVisibility(View.INVISIBLE);
		}
		autoPlayNext("oncompletion");
		mStopByUser = false;
	}

	@Override
	public void onDestroy() {
		// Releases what onCreate set up: the receiver, the player's surface holder and the
		// published media info.
		super.onDestroy();
		LogUtil.logVerbose();
		unregisterReceiver(myBroadcastReceiver);
		mPlayer.removeHolder();
		SohuApplication.getInstance().setMediaInfo(null, "destroy");
	}

	@Override
	public void onError() {
		// Any player error drops the shared play list and closes the screen.
		SohuApplication.getInstance().setAppList(null);
		finish();
	}
	
	@Override
	protected void onNewIntent(Intent intent){
		SohuApplication.getInstance().setMediaInfo(null, "new intent");
		showLoading(true);
		// The previous item's play time is reported before parseIntent overwrites the fields for
		// the new item.
		Statistics.reportVideoClose(PlayActivity.this, mPlayTime);
		parseIntent(intent);
		// Both must follow parseIntent for the same reasons as in onCreate.
		mNextSeekPoint = Integer.parseInt(mPosition);
		mPlayResolution = parseResolution(mPlayUrl);
		if(mScreenView != null){
			mScreenView.setVisibility(View.INVISIBLE);
		}
		play(mPlayUrl);
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onPause(){
		// isPause is set before StopByPauseThread starts on this activity.
		isPause = true;
		new StopByPauseThread(this).start();
		super.onPause();
	}
	
	@Override
	public void onPaused() {
		// Shows the pause icon and the bars, then reports play time so far excluding earlier
		// pauses. The pause start is recorded for onPlay.
		mPauseView.setVisibility(View.VISIBLE);
    	showSeekView();
    	mPlayTime = StopwatchRegistry.now() - mLastTime;
    	mPlayTime -= mPausedDuration;
    	mLastPauseTime = StopwatchRegistry.now();
    	Statistics.reportBreakoff(PlayActivity.this, mPlayTime);
    	mHandler.removeMessages(MSG_CAL_TIME);
	}

	@Override
	public void onPlay() {
		// Clearing next allows one more auto-advance for this item.
		next = false;
		mLoadingView.setBackground(null);
    	showLoading(false);
    	// Adds this pause, or the gap since onPrepared, to the paused total so it is left out of
    	// play time.
    	mPausedDuration += StopwatchRegistry.now() - mLastPauseTime;
    	mPauseView.setVisibility(View.GONE);
    	LogUtil.logVerbose();
    	nHandler.removeCallbacks(mHideSeekbarRunnable);
    	nHandler.post(mHideSeekbarRunnable);
    	// 还未加载位置，或者长度
    	if (mCompleteDuration == 0)
    		mCompleteDuration = mPlayer.getDuration();

	    PlayRecord record=new PlayRecord();
        record.setId(mPlayTitle);
        record.setName(mPlayUrl);
        record.setUrl(mType);
        record.setStartTime(mVid);
        record.setEndTime(mAid);
        record.setQuality(""+mCompleteDuration);
        record.setCover(super_url);
        record.setDescription(high_url);
        record.setSource(normal_url);
        SohuApplication.getInstance().setMediaInfo(record, "onplay");
        mHandler.removeMessages(MSG_CAL_TIME);
    	// Any pending time message is removed first, so only one stays queued.
    	mHandler.sendEmptyMessageDelayed(MSG_CAL_TIME, DELAY_UPDATE_TIME * 4);
	}

	@Override
	public void onPrepared() {
		// Sizes the surface to the full screen. A video wider than the screen gets the exact
		// screen size; otherwise the surface is one pixel smaller in each direction.
		int mScreenWidth = (int) DisplayUtils.getScreenWidth(this);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		int mScreenHeight = dm.heightPixels;
		RelativeLayout.LayoutParams params = null;
		if(mPlayer.getVideoWidth() > mScreenWidth){
			params = new RelativeLayout.LayoutParams(mScreenWidth, mScreenHeight);
		}else{
			params = new RelativeLayout.LayoutParams(mScreenWidth-1, mScreenHeight-1);
		}
		mScreenView.setLayoutParams(params);
    	// Here play time is the start-up delay from play() to prepared, reported as the start.
    	mPlayTime = StopwatchRegistry.now() - mLastTime;
    	Statistics.reportVideoStart(PlayActivity.this, mPlayTime);
    	mLastPauseTime = StopwatchRegistry.now();
	}
	
    @Override
    protected void onRestart() {
    	super.onRestart();
    }

	@Override
	protected void onResume() {
		isPause = false;
		super.onResume();
	}

	@Override
	public void onSeekComplete() {
		// A finished seek hides the pause icon and the bars, takes the player's actual position as
		// the new baseline, and clears every seek flag.
		mPauseView.setVisibility(View.GONE);
    	LogUtil.logVerbose();
    	nHandler.removeCallbacks(mHideSeekbarRunnable);
    	nHandler.post(mHideSeekbarRunnable);
    	mLastSeekPoint = mPlayer.getPosition();
    	mIsSeeking = false;
    	isSeekingFR = false;
        isSeekingFF = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

    /**
     * Posted after play and seek events to slide the bars away.
     */
    Runnable mHideSeekbarRunnable = new SeekBarHideRunnable(this);
	
	Runnable mSeekRunnable = new NoOpRunnable();
}
