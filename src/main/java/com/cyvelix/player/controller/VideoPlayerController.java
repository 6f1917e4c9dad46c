/*
 * Drives the on-demand player panel: title, back, play/pause, orientation and a seek bar whose
 * steps are ratio milliseconds. In video mode the seek bar follows the player through
 * updateProgress, user drags seek the fragment, and completion replays the same media. When
 * Media_Channels.instance has dtFlag set, the panel controls an audio service over broadcasts
 * instead. There, play/pause sends "pause" or "start", a released seek bar sends "sbr", and the
 * Onreceive receiver, registered for "pre", updates the seek bar, time labels and the isPlay flag.
 * The receiver stays registered until unregisterOnreceive runs on destroy or on a landscape back
 * press.
 */
package com.cyvelix.player.controller;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvelix.mode.MediaInterface;
import com.cyvelix.player.PlayerMainActivity;
import com.cyvelix.player.utils.TimeUtils;
import com.cyvelix.player.utils.UIsPlayerLibs;
import com.cyvelix.player.widget.NorthPlayerSeekBar;
import com.cyvelix.tv.Media_Channels;
import com.cyvelix.tv.R;
import com.cyvelix.tv.TVStationExplorer;

import io.vov.vitamio.MediaPlayer;

import java.util.ArrayList;

public class VideoPlayerController extends BasePlayerController {
	private static final String TAG = "VideoPlayerController";
	private NorthPlayerSeekBar northPlayerSeekBar;
	private TextView startTime,endTime;
	private MediaInterface mMediaInterface;
	private RelativeLayout upperLayout,bottomLayout;

	/**
	 * Seek bar scale: one step is ratio milliseconds, so a 125000 ms video gives max 125 and step
	 * 30 seeks to 30000 ms.
	 */
	private int ratio = 1000;//进度条放大的倍数
	/**
	 * Last position the user dragged to, in seek-bar steps; applied when the drag is released.
	 */
	private int currentProgress;
	/**
	 * Duration in milliseconds as read from the player in initProgressBar.
	 */
	private int totalTime;
	
	private Onreceive onreceive;
	private IntentFilter intentFilter;
	private String info;
	/**
	 * Audio-mode play state, flipped by the play/pause toggle and overwritten by each "pre"
	 * broadcast.
	 */
	private boolean isPlay=false;
	private Activity insActivity;
	/**
	 * True only while onreceive is registered, so unregisterOnreceive never unregisters twice.
	 */
	private boolean receiverRegistered;
	public VideoPlayerController(Activity mActivity,
			FrameLayout playerControllerContainer) {
		super(mActivity,playerControllerContainer);
		this.insActivity=mActivity;
		// format enables the controls here; Inoperable, at the end of initSubControllerView,
		// disables them until onPrepared.
		format();
		onreceive=new Onreceive();
		intentFilter=new IntentFilter("pre");
		// Registration failures are swallowed; receiverRegistered then stays false and nothing is
		// unregistered later.
		try{
			mActivity.registerReceiver(onreceive, intentFilter);
			receiverRegistered = true;
		}catch(Exception e){
		}
		// A SeekBar holds one change listener. Only in the radio's audio mode does this one replace
		// the controller's own, set in initSubControllerView, to send the released position as an
		// "sbr" broadcast; on-demand video keeps the controller's own, which seeks the video.
		Media_Channels mc = Media_Channels.instance;
		if (mc == null || !mc.dtFlag)
			return;
		northPlayerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Intent intent=new Intent("sbr");
				intent.putExtra("now", seekBar.getProgress());
				insActivity.sendBroadcast(intent);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
	}
	
	@Override
	public void initSubControllerView(Activity mActivity) {
		this.mPlayerMainActivity = (PlayerMainActivity)mActivity;
		this.panelView = UIsPlayerLibs.inflate(mActivity, R.layout.play_controller_panel, null);
		this.playerContainer.addView(panelView);
		
		topTitleText = (TextView)panelView.findViewById(R.id.player_video_title);
		backBtn = (ImageView)panelView.findViewById(R.id.player_btn_back);
		mPlayOrPauseBtn = (ImageView)panelView.findViewById(R.id.player_btn_play_pause);
		changePlayBtnView(mPlayerMainActivity.getBasePlayFragment().isPlaying()); 
		northPlayerSeekBar = (NorthPlayerSeekBar)panelView.findViewById(R.id.player_progress_seekbar);
		switchScreenBtn = (ImageView)panelView.findViewById(R.id.player_orientation_switch_btn);
		startTime = (TextView) panelView.findViewById(R.id.seek_start_time);
		endTime = (TextView)panelView.findViewById(R.id.seek_end_time);
		upperLayout = (RelativeLayout)panelView.findViewById(R.id.player_upper_control_panel_container);
		bottomLayout = (RelativeLayout)panelView.findViewById(R.id.player_lower_control_panel_container);
		
		//设置事件监听
		mPlayOrPauseBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		switchScreenBtn.setOnClickListener(this);
		northPlayerSeekBar.setOnSeekBarChangeListener(this);
		
		//播放数据赋值
		initSubControllerLaunchData();
		
		//初始化按钮不可用
		Inoperable();
	}
	
	/**
	 * 设置进度条最大值
	 * @param mp
	 */
	private void initProgressBar(final MediaPlayer mp){
		// Integer division drops the remainder: 125400 ms gives max 125, so the last partial
		// second cannot be reached by dragging.
		totalTime = (int)mp.getDuration();
		northPlayerSeekBar.setMax(totalTime/ratio);
		northPlayerSeekBar.setProgress(0);
		
		// Labels show the player's current position and full duration in milliseconds.
		refreshTimeText(mp.getCurrentPosition(), mp.getDuration());
	}
	
	@Override
	protected void initSubControllerLaunchData() {
		Intent intent = mPlayerMainActivity.getIntent();
		// An intent without extras or without a "media" entry fails here, since neither is
		// checked.
		this.mMediaInterface =  (MediaInterface)intent.getExtras().get("media");
		playMedia(this.mPlayerMainActivity, mMediaInterface);
		//设置视频标题
		setTitle(this.mMediaInterface.getTitle());
	}
	
	@Override
	public void onActivityStart() {
	}

	@Override
	public void onActivityResume() {
	}

	@Override
	public void onActivityPause() {
	}

	@Override
	public void onActivityStop() {
	}

	@Override
	public void onSubControllerDestory() {
		// Unregister first: the receiver writes to northPlayerSeekBar, which is cleared below.
		unregisterOnreceive();
		this.stopHandlerTime();
		this.playerContainer.removeAllViews();
		playerContainer = null;
		mPlayerMainActivity = null;
		topTitleText = null;
		mPlayOrPauseBtn = null;
		northPlayerSeekBar.removeAllViews();
		northPlayerSeekBar = null;
		switchScreenBtn = null;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if(viewId == R.id.player_btn_play_pause){
			//视频播放
			System.out.println("VideoPlayerController start and pause click");
			Media_Channels mc = Media_Channels.instance;
			// With dtFlag set, audio is toggled through "pause" and "start" broadcasts and the
			// locally tracked isPlay flag, which the audio service's "pre" broadcast also updates.
			if(mc != null && mc.dtFlag){
				// The icon and isPlay are set from the broadcast just sent, not from any reply.
				System.out.println("VideoPlayerController audio is true");
				if(isPlay){
					System.out.println("VideoPlayerController service is running! pause!!!");
					Intent intent = new Intent("pause");
					insActivity.sendBroadcast(intent);
					isPlay = false;
					changePlayBtnView(false); 
				}else{
					System.out.println("VideoPlayerController service is not running! start!!!");
					Intent intent = new Intent("start");
					insActivity.sendBroadcast(intent);
					changePlayBtnView(true);
					isPlay = true;
				}
			}else{
				// Video mode: pause or start through the base class, then redraw the icon from the
				// fragment's state after the call.
				if (mPlayerMainActivity.getBasePlayFragment().isPlaying()) {					
					System.out.println("VideoPlayerController 1111111111111111111111");
					pause();
					changePlayBtnView(mPlayerMainActivity.getBasePlayFragment().isPlaying());
				} else {
					System.out.println("VideoPlayerController 2222222222222222222222");
					star();
					changePlayBtnView(mPlayerMainActivity.getBasePlayFragment().isPlaying());
				}
			}
		}else if(viewId == R.id.player_orientation_switch_btn){
			//切换屏幕
			if (UIsPlayerLibs.isLandscape(mPlayerMainActivity)) {
				// Orientation flips through UIsPlayerLibs directly, leaving the button image as it
				// was.
				UIsPlayerLibs.screenPortrait(mPlayerMainActivity);
			} else {
				UIsPlayerLibs.screenLandscape(mPlayerMainActivity);
			}
		}else if(viewId == R.id.player_btn_back){
			if (UIsPlayerLibs.isLandscape(mPlayerMainActivity)) {// 切换到竖屏
				setScreenPortrait();
			} else {// 退出视频播放
				// Leaving portrait playback stops the audio service if isWorked finds it running.
				if(VideoPlayerController.isWorked(mPlayerMainActivity)){
					mPlayerMainActivity.stopService(serviceIntent);  
				}
				
				finishActivity();
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		System.out.println("progressChanged!!!!!!!!!!!!!!!!!!!!!!!!!");
		// Only user drags call stopDelayCloseHandler and record the target; programmatic updates
		// just refresh the labels.
		if(fromUser){
			stopDelayCloseHandler();
			currentProgress = progress;
		}
		// Converts steps back to milliseconds for the label: step 30 shows 30000 ms against the
		// fragment's duration.
		refreshTimeText(progress*ratio, mPlayerMainActivity.getBasePlayFragment().getDuration());
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Seeks to the dragged step in milliseconds, then restarts the base class's timer via
		// startHandlerTime.
		mPlayerMainActivity.getBasePlayFragment().seekTo(currentProgress*ratio);
		startHandlerTime();
	}

	/**
	 * Enables controls, sets the icon from the player, shows the panel, sizes the seek bar from
	 * the duration and starts the refresh timer, in that order; mp is expected to be a Vitamio
	 * MediaPlayer.
	 */
	@Override
	public <T> void onPrepared(T mp) {
		
		MediaPlayer player = null;
		if (mp instanceof MediaPlayer)
			player = (MediaPlayer) mp;
		
		//设置按钮为可用
		format();
		
		//开始播放 修改按钮状态
		changePlayBtnView(player.isPlaying());
		
		//显示视频播放面板
		showPlayerPanel(true);
		
		//初始化时间进度条
		initProgressBar(player);
		
		//开启刷新进度条
		startHandlerTime();
		
	}
	/**
	 * 刷新开始时间和总时间
	 * @param currentMs
	 * @param durationMs
	 */
	private void refreshTimeText(long currentMs, long durationMs)
	{
		// Both values are formatted by TimeUtils.stringForTimeNoHour as millisecond times.
		startTime.setText(TimeUtils.stringForTimeNoHour(currentMs));
		endTime.setText(TimeUtils.stringForTimeNoHour(durationMs));
	}

	@Override
	public <T> void onCompletion(T mp) {
		// Completion restarts the same media, so on-demand playback loops.
		mPlayerMainActivity.getBasePlayFragment().stopPlayBack();
		playMedia(mPlayerMainActivity, mMediaInterface);
	}
	
	@Override
	public void setTitle(String title) {
		topTitleText.setText(title);
	}
	

	@Override
	public <T> boolean onError(T mp, int what, int extra) {
		Log.d(TAG, "onError");
		return false;
	}

	@Override
	public <T> void onItemSelect(T item) {
		if (item instanceof MediaInterface)
		{
			mMediaInterface = (MediaInterface) item;
			Log.d(TAG, "onItemSelect: " + mMediaInterface.getTitle());
			setTitle(mMediaInterface.getTitle());
			playMedia(mPlayerMainActivity, mMediaInterface);
		}
		
	}
	
	@Override
	protected void updateProgress(int now, int max) {
		// Sets only the position; the maximum stays as initProgressBar or Onreceive last set it.
		northPlayerSeekBar.setProgress(now);
	}

	@Override
	public void format() {
		mPlayOrPauseBtn.setEnabled(true);
		// The seek bar is enabled together with play/pause through NorthPlayerSeekBar.setEnable.
		northPlayerSeekBar.setEnable(true);
		mPlayOrPauseBtn.setEnabled( true);
	}

	@Override
	public void Inoperable() {
		mPlayOrPauseBtn.setEnabled(false);
		northPlayerSeekBar.setEnable(false);
		mPlayOrPauseBtn.setEnabled( false);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK; only a result whose "isorder" extra is true switches to the
		// "currentvideo" media, and the title is left unchanged.
		if(resultCode==-1){
			boolean isOrder=data.getBooleanExtra("isorder", false);
			if (isOrder) {
				Log.d(TAG, "onActivityResultOkPlay");
				mMediaInterface=(MediaInterface) data.getSerializableExtra("currentvideo");
				playMedia(mPlayerMainActivity, mMediaInterface);
			}
		}
	}

	@Override
	public void onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			// In landscape, back unregisters the receiver and opens TVStationExplorer rather than
			// rotating; in portrait it stops the audio service if running and finishes.
			if (UIsPlayerLibs.isLandscape(mPlayerMainActivity)) {
				unregisterOnreceive();
				Intent intent = new Intent(mPlayerMainActivity, TVStationExplorer.class);
				mPlayerMainActivity.startActivity(intent);
				
			} else {
				if(VideoPlayerController.isWorked(mPlayerMainActivity)){
					mPlayerMainActivity.stopService(serviceIntent);  
				}
				
				finishActivity();
			}
			
			
		}

	}
	
	private void unregisterOnreceive() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException, so the
		// flag makes repeated calls harmless.
		if (receiverRegistered) {
			insActivity.unregisterReceiver(onreceive);
			receiverRegistered = false;
		}
	}

	public void setScreenPortrait()
	{
		UIsPlayerLibs.screenPortrait(mPlayerMainActivity);
		switchScreenBtn.setImageDrawable(mPlayerMainActivity.getResources().getDrawable(R.drawable.video_swirch_to_full));
	}
	public void setScreenLandScape()
	{
		UIsPlayerLibs.screenLandscape(mPlayerMainActivity);
		switchScreenBtn.setImageDrawable(mPlayerMainActivity.getResources().getDrawable(R.drawable.video_switch));
	}

	@Override
	public <T> boolean onInfo(T mp, int what, int extra) {
		return false;
	}
	
	/** 
     * 判断服务是否开启 
     */  
    public static boolean isWorked(Context context) {  
        ActivityManager myManager=(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);    
        // Same check as LivePlayerController.isWorked, but over at most 100 running services.
        ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager.getRunningServices(100);    
        for(int i = 0 ; i<runningService.size();i++){    
            if(runningService.get(i).service.getClassName().toString().equals("com.cyvelix.service.NorthAudioService")){    
                return true;    
            }    
        }    
        return false;    
    }  
    
    /**
     * Receives the audio service's progress broadcasts; as an inner class it writes straight into
     * this controller's seek bar, labels and isPlay.
     */
    public class Onreceive extends BroadcastReceiver{
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		// Missing extras fall back to max 1 and now 2; max is applied before the action is
    		// examined.
    		int max=intent.getIntExtra("max", 1);
			northPlayerSeekBar.setMax(max);
			int now=intent.getIntExtra("now", 2);
    		info=intent.getAction();
    		// For "pre", "play" and "playstop" alike, max and now set the seek bar range and
    		// position.
    		if(info.equals("pre")){
    			northPlayerSeekBar.setMax(max);
    			northPlayerSeekBar.setProgress(now);
    		}
    		if(info.equals("play")){
    			northPlayerSeekBar.setMax(max);
    			northPlayerSeekBar.setProgress(now);
    		}
    		if(info.equals("playstop")){
    			northPlayerSeekBar.setMax(max);
    			northPlayerSeekBar.setProgress(now);
    		}
    		// The service's "isPlay" extra updates only the flag that the audio play/pause toggle reads.
    		if(info.equals("pre")){
    			isPlay=intent.getBooleanExtra("isPlay", false);
    			System.out.println("isPlay : "+isPlay);
    		}
    		// Every broadcast refreshes the labels, passing now and max to the millisecond
    		// formatter as they arrive.
    		refreshTimeText(now, max);
    	}
    }
}
