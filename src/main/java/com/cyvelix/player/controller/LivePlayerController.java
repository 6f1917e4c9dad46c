/*
 * Drives the on-screen controls for live channel playback. It inflates a panel with title, back,
 * play/pause and orientation buttons, reads the media from the launching intent and starts it. The
 * play/pause button stays disabled until playback is confirmed: after onPrepared, a Handler polls
 * isPlaying every CHECKTIME milliseconds and, once playing, enables the controls and shows the
 * panel. When Media_Channels.instance has dtFlag set, play/pause instead starts or stops the base
 * class's serviceIntent, using isWorked to tell whether the audio service is already running. Back
 * presses either return to portrait or stop that service and finish the activity.
 */
package com.cyvelix.player.controller;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvelix.mode.MediaInterface;
import com.cyvelix.player.PlayerMainActivity;
import com.cyvelix.player.utils.UIsPlayerLibs;
import com.cyvelix.tv.Media_Channels;
import com.cyvelix.tv.R;
import com.cyvelix.tv.TVStationExplorer;

import java.util.ArrayList;

public class LivePlayerController extends BasePlayerController{
	private static final String TAG = "LivePlayerController";
	/**
	 * Media now playing; replaced by the launch intent, onItemSelect and onActivityResult.
	 */
	private MediaInterface mMediaInterface;
	
	private boolean isFirstVerifyStatus = true;
	/**
	 * Message code for the playback poll; CHECKTIME is its delay in milliseconds, so the poll runs
	 * about twice a second.
	 */
	private final int CHECKVIDEOSTATUS = 0;
	private final int CHECKTIME = 500;
	
	public LivePlayerController(Activity mActivity,FrameLayout playerControllerContainer) {
		super(mActivity,playerControllerContainer);
		// format enables play/pause here; Inoperable, at the end of initSubControllerView,
		// disables it until the poll sees playback.
		format();
	}
	@Override
	public void initSubControllerView(Activity mActivity) {
		this.mPlayerMainActivity = (PlayerMainActivity)mActivity;
		this.panelView = UIsPlayerLibs.inflate(mActivity, R.layout.live_play_controller_panel, null);
		this.playerContainer.addView(panelView);
		
		topTitleText = (TextView)panelView.findViewById(R.id.player_video_title);
		backBtn = (ImageView)panelView.findViewById(R.id.player_btn_back);
		mPlayOrPauseBtn = (ImageView)panelView.findViewById(R.id.player_btn_play_pause);
		// The icon is set from the fragment's current state before any click listener is attached.
		changePlayBtnView(mPlayerMainActivity.getBasePlayFragment().isPlaying()); 
		switchScreenBtn = (ImageView)panelView.findViewById(R.id.player_orientation_switch_btn);
		
		mPlayOrPauseBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		switchScreenBtn.setOnClickListener(this);
		
		//播放数据赋值
		initSubControllerLaunchData();
		
		//初始化按钮不可用
		Inoperable();

	}

	@Override
	protected void initSubControllerLaunchData() {
		Intent intent = mPlayerMainActivity.getIntent();
		// An intent without extras or without a "media" entry fails here, since neither the extras
		// nor the cast are checked.
		this.mMediaInterface =  (MediaInterface)intent.getExtras().get("media");
		playMedia(this.mPlayerMainActivity, mMediaInterface);
		//设置标题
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
		// Drop any queued poll first: handleMessage dereferences mPlayerMainActivity, which is
		// cleared below.
		mHandler.removeMessages(CHECKVIDEOSTATUS);
		this.stopHandlerTime();
		this.playerContainer.removeAllViews();
		playerContainer = null;
		mPlayerMainActivity = null;
		topTitleText = null;
		mPlayOrPauseBtn = null;
		switchScreenBtn = null;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if(viewId == R.id.player_btn_play_pause){
			System.out.println("LivePlayerController start and pause click");
			// Audio mode: the toggle acts on the audio service rather than the video fragment, and
			// the icon is set from the action taken, not read back.
			if(Media_Channels.instance != null && Media_Channels.instance.dtFlag){
				System.out.println("LivePlayerController audio is true");
				if(LivePlayerController.isWorked(mPlayerMainActivity)){
					System.out.println("LivePlayerController service is running! pause!!!");
					mPlayerMainActivity.stopService(serviceIntent);  
					changePlayBtnView(false); 
				}else{
					System.out.println("LivePlayerController service is not running! start!!!");
					mPlayerMainActivity.startService(serviceIntent); 
					changePlayBtnView(true); 
				}
			}else{
				// Video mode: pause or start through the base class, then redraw the icon from the
				// fragment's state after the call.
				if (mPlayerMainActivity.getBasePlayFragment().isPlaying()) {					
					System.out.println("LivePlayerController 1111111111111111111111");
					pause();
					changePlayBtnView(mPlayerMainActivity.getBasePlayFragment().isPlaying());
				} else {
					System.out.println("LivePlayerController 222222222222222222222");
					star();
					changePlayBtnView(mPlayerMainActivity.getBasePlayFragment().isPlaying());
				}
			}
		}else if(viewId == R.id.player_orientation_switch_btn){
			if (UIsPlayerLibs.isLandscape(mPlayerMainActivity)) {
				setScreenPortrait();
			} else {
				setScreenLandScape();
			}
		}else if(viewId == R.id.player_btn_back){
			if (UIsPlayerLibs.isLandscape(mPlayerMainActivity)) {// 切换到竖屏
				setScreenPortrait();
			} else {// 退出视频播放
				// Leaving the player also stops the audio service if isWorked finds it running.
				if(LivePlayerController.isWorked(mPlayerMainActivity)){
					mPlayerMainActivity.stopService(serviceIntent);  
				}
				finishActivity();
			}
		}
	}
	
	/**
	 * Forces portrait and shows the enter-full-screen icon; setScreenLandScape is its mirror.
	 */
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
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

	/**
	 * Starts the poll instead of enabling controls directly, so the panel appears only once
	 * isPlaying reports true.
	 */
	@Override
	public <T> void onPrepared(T mp) {
		//轮询检查是否已开始播放
		mHandler.sendEmptyMessageDelayed(CHECKVIDEOSTATUS, CHECKTIME);
	}

	@Override
	public <T> void onCompletion(T mp) {
		// Live playback is not restarted on completion; it only stops.
		mPlayerMainActivity.getBasePlayFragment().stopPlayBack();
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
		// Items of any other type are ignored.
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
		
	}

	@Override
	public void format() {
		mPlayOrPauseBtn.setEnabled(true);
		mPlayOrPauseBtn.setEnabled( true);
	}

	@Override
	public void Inoperable() {
		mPlayOrPauseBtn.setEnabled(false);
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
		// The keyCode argument is not consulted; the event's own code decides.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			// In landscape, back opens TVStationExplorer instead of rotating, unlike the on-screen
			// back button; in portrait it stops the audio service if running and finishes.
			if (UIsPlayerLibs.isLandscape(mPlayerMainActivity)) {
				Intent intent = new Intent(mPlayerMainActivity, TVStationExplorer.class);
				mPlayerMainActivity.startActivity(intent);
			} else {
				if(LivePlayerController.isWorked(mPlayerMainActivity)){
					mPlayerMainActivity.stopService(serviceIntent); 
				}
				
				finishActivity();
			}
		}
	}
	@Override
	public <T> boolean onInfo(T mp, int what, int extra) {
		
		return false;
	}
	
	/* 
	 * 每隔CHECKTIME毫秒检查一次，直到开始播放后启用按钮并显示面板
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECKVIDEOSTATUS:
				// Once playing, the poll stops: enable controls, refresh the icon, show the panel
				// and clear any duplicate queued checks; otherwise it re-queues itself.
				if(mPlayerMainActivity.getBasePlayFragment().isPlaying()){
					format();
					changePlayBtnView(mPlayerMainActivity.getBasePlayFragment().isPlaying());
					showPlayerPanel(true);
					mHandler.removeMessages(CHECKVIDEOSTATUS);
				}else{
					mHandler.sendEmptyMessageDelayed(CHECKVIDEOSTATUS, CHECKTIME);
				}
				break;
			default:
				break;
			}
			
		}
	};
	
	/** 
     * 判断服务是否开启 
     */  
    public static boolean isWorked(Context context) {  
        ActivityManager myManager=(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);    
        // Scans up to 1000 running services for the audio service class by name; returns true on
        // the first match, false if none is found.
        ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager.getRunningServices(1000);    
        for(int i = 0 ; i<runningService.size();i++){    
            if(runningService.get(i).service.getClassName().toString().equals("com.cyvelix.service.NorthAudioService")){    
                return true;    
            }    
        }    
        return false;    
    }    
	
	
}
