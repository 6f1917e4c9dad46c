/*
 * Abstract base that subclasses extend into concrete video or live player controllers; it
 * implements the click, seek-bar, video-status, channel-selection and gesture callbacks. The
 * constructor registers a login-popup listener, calls initView, which calls the subclass's
 * initSubControllerView, and registers itself for gestures. One handler runs three timed loops:
 * panel auto-hide, a once-a-second progress refresh, and a pause loop while the login window is
 * shown. playMedia asks the server whether an item is free or has been ordered. It then plays the
 * item through startPlay, on the audio service or the video fragment, or it opens the VideoOrder
 * screen for a result.
 */
package com.cyvelix.player.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelix.fragment.BasePlayFragment;
import com.cyvelix.fragment.LowerChanneListFragment;
import com.cyvelix.mode.MediaInterface;
import com.cyvelix.mode.OrderVideo;
import com.cyvelix.mode.OrderVideoResolver;
import com.cyvelix.order.VideoOrder;
import com.cyvelix.player.PlayerMainActivity;
import com.cyvelix.player.constants.PlayerConstants;
import com.cyvelix.player.utils.StringUtils;
import com.cyvelix.player.utils.UIsPlayerLibs;
import com.cyvelix.player.widget.NorthPlayGestureLayout;
import com.cyvelix.service.NorthAudioService;
import com.cyvelix.tv.Constant;
import com.cyvelix.tv.Media_Channels;
import com.cyvelix.tv.R;
import com.cyvelix.tv.SingFinalBitmap;
import com.cyvelix.tv.TVStationExplorer;
import com.cyvelix.util.LoginModel;

import net.tsz.afinal.http.AjaxCallBack;

public abstract class BasePlayerController implements PlayerControllerInter, View.OnClickListener,
		SeekBar.OnSeekBarChangeListener,BasePlayFragment.VideoViewStatusCallBackListener,
		LowerChanneListFragment.ItemSelectListener,NorthPlayGestureLayout.NorthPlayGestureCallBack{
	
	private static final String TAG = "BasePlayerController";
	
	public static final int VIDEO_CONTROLLER = 0;
	public static final int LIVE_VIDEO_CONTROLLER = 1;
	
	protected PlayerMainActivity mPlayerMainActivity;
	protected FrameLayout playerContainer;

	/*******view control******/
	protected View panelView; //video触摸，进度条
	
	protected ImageView backBtn,switchScreenBtn,mPlayOrPauseBtn;
	protected TextView topTitleText;//标题
	/***********handler Message********/
	private final int HANDLER_TIME_DELAYED=1000;//每隔1秒刷新一遍
	private final int HANDLER_TIME=256;
	private final int PAUSE_VIDEO=257;//暂停播放
	private final int PAUSE_VIDEO_TIME=500;
	
	/**
	 * This handler is created as a field initializer, so it binds to the looper of the thread that
	 * builds the controller. It carries the panel-close, progress and pause codes, whose values
	 * must stay distinct.
	 */
	private Handler mHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			case DELAY_CLOSE_PANEL: closePlayerPanel();
				
				break;
			case HANDLER_TIME:
				//收到消息后通知子容器更新进度
				handlerProgress();
				break;
			case PAUSE_VIDEO:
				// keep the video paused while the login window is shown
				if(mPlayerMainActivity.getBasePlayFragment().isPlaying())
				{
					mPlayerMainActivity.getBasePlayFragment().pause();
				}
				// Reposting every 500 ms keeps pausing any playback that starts while the login
				// popup is up. The loop ends only when onDismiss removes the message.
				mHandler.sendEmptyMessageDelayed(PAUSE_VIDEO, PAUSE_VIDEO_TIME);
				break;
			default:
				break;
			}
		}
	};
	
	
	private void handlerProgress()
	{
		//通知子容器进行进度更新
		int currentPosition = mPlayerMainActivity.getBasePlayFragment().getCurrentPosition();
		// The fragment reports milliseconds, so 65,400 becomes 65 seconds. Total is passed as 0,
		// and the method reschedules itself every second until stopHandlerTime removes the
		// message.
		updateProgress(currentPosition/1000, 0);//每秒更新一下
		
		mHandler.sendEmptyMessageDelayed(HANDLER_TIME, HANDLER_TIME_DELAYED);
	}

	
	/**
	 * @param mActivity
	 */
	public BasePlayerController(Activity mActivity,FrameLayout playerContainer) {
		//初始化控制台数据
		this.mPlayerMainActivity = (PlayerMainActivity)mActivity;
		this.playerContainer = playerContainer;
		
		
		// Showing the login popup starts the pause loop. Dismissing it resumes the fragment and
		// cancels any pending pause.
		LoginModel.setLoginPopupListener(new LoginModel.LoginPopupListener() {
			
			@Override
			public void onShow() {
				mHandler.sendEmptyMessage(PAUSE_VIDEO);
			}
			
			@Override
			public void onDismiss() {
				mPlayerMainActivity.getBasePlayFragment().onResume();
				mHandler.removeMessages(PAUSE_VIDEO);
			}
		});
		
		
		// The abstract hook runs inside the base constructor, before the subclass's own field
		// initializers and constructor body. Subclass setup done there must not rely on those
		// fields.
		initView();
		mPlayerMainActivity.getGestureLayout().setNorthPlayGestureCallBack(this);
	}
	
	
	@Override
	public void onSingleTapUp()
	{
		//点击屏幕的的事件 比如显示暂停按钮 进度条
		if (isPlayerPanelVisible()) {
			closePlayerPanel();
	    } else {
	    	showPlayerPanel(true);
	    }
	}
	@Override
	public void onDown()
	{}
	
	@Override
	public void onDoubleTap()
	{
	}
	
	@Override
	public void onRightScroll(float value)
	{
	}
	
	@Override
	public void onLeftScroll(float value)
	{
	}
	
	@Override
	public void onDoubleFingersDown()
	{}
	
	@Override
	public void onDoubleFingersUp()
	{}
	
	@Override
	public void onMiddleSingleFingerUp()
	{}
	@Override
	public void onMiddleSingleFingerDown()
	{}
	@Override
	public void onLandscapeScroll(float percent)
	{}
	@Override
	public void onLandscapeScrollFinish(float currentProgress)
	{}
	
	
	@Override
	public void onTouchEventUp()
	{
	}

	@Override
	public void onLongPress()
	{
		
	}
	
	/**
	 * 初始化基本控制台button
	 */
	public void initView() {
		
		initSubControllerView(mPlayerMainActivity);
	};
	
	@Override
	public void star()
	{
		mPlayerMainActivity.getBasePlayFragment().start();
	}
	
	@Override
	public void pause()
	{
		mPlayerMainActivity.getBasePlayFragment().pause();
	}
	

	@Override
	public abstract void Inoperable();
	
		/**======控制面板是否显示=======*/
		private static final int DELAY_CLOSE_PANEL = 0;
		private static final int DELAY_CLOSE_PANEL_TIME = 5000;//5 second
		
		/**
		 * Any pending close is cancelled first, so each call with auto-hide restarts the 5-second
		 * countdown. Passing false leaves the panel up until closePlayerPanel runs. Nothing
		 * happens while panelView is still null.
		 */
		protected void showPlayerPanel(boolean isAutoHide) {
			if (panelView != null) {
				panelView.setVisibility(View.VISIBLE);
				if (isAutoHide) { // 是否自动隐藏
					stopDelayCloseHandler();
					mHandler.sendEmptyMessageDelayed(DELAY_CLOSE_PANEL,DELAY_CLOSE_PANEL_TIME);
				} else {
					stopDelayCloseHandler();
				}
			}
		}
		
		protected void closePlayerPanel() {
			if (panelView != null) {
				panelView.setVisibility(View.GONE);
			}
			stopDelayCloseHandler();
		}
		
		protected void stopDelayCloseHandler() {
			mHandler.removeMessages(DELAY_CLOSE_PANEL);
		}
		
		/**=================视频播放进度<===>btn=====================
		 * 
		 * @param currentProgress
		 * @param total
		 */
		protected abstract void updateProgress(int currentProgress,int total);
		
		/**
		 * 开始更新进度条位置
		 */
		protected void startHandlerTime(){
			// Removing the pending message before sending keeps only one progress chain running,
			// even when this is called repeatedly.
			mHandler.removeMessages(HANDLER_TIME);
			mHandler.sendEmptyMessage(HANDLER_TIME);
		}
		
		
		/**
		 * 	停止更新进度条位置
		 */
		protected void stopHandlerTime(){
			mHandler.removeMessages(HANDLER_TIME);
		}
		
		/**
		 * 控制面板是否显示
		 * true:显示  false:不显示
		 */
		protected boolean isPlayerPanelVisible() {
			// A null panel counts as hidden.
			return panelView != null&& panelView.getVisibility() == View.VISIBLE;
		}
	 
	/**
	 * 播放媒体
	 * @param media
	 */
	protected void playMedia(Context c,final MediaInterface media){
		// A channel equal to FREESECTION uses the free request path and resolveVideo. Every other
		// channel uses the pay path and orderResolveVideo. Only onSuccess is overridden, so
		// playback starts only inside these callbacks after a reply arrives.
		Log.d(TAG, "---------playMedia----------------"+media.getChannel());
		if(media.getChannel().equals(PlayerConstants.FREESECTION)){//免付费视频
			String path=Constant.createFreeRequestPath(media);
			Log.d(TAG, "------RequestPath------------"+path);	
			SingFinalBitmap.getfh().get(path, new AjaxCallBack<Object>(){
				@Override
				public void onSuccess(Object isorder) {
						OrderVideo ordvideo = OrderVideoResolver.resolveVideo(isorder.toString());
						if(ordvideo != null){								
							media.setPlayUrl(ordvideo.getplayurl());
							Log.d(TAG, "-------PlayPath------------"+ordvideo.getplayurl());
							startPlay(media);
						}
						else
						{							
							// A null parse result is treated as a network problem: only a toast is
							// shown and nothing plays.
							Toast.makeText(mPlayerMainActivity, mPlayerMainActivity.getResources().getString(R.string.no_net_tips), Toast.LENGTH_LONG).show();
						}
						
				}
			
			});
			
			
		}else
		{
			String path=Constant.createPayRequestPath(media);
			Log.d(TAG, "------RequestPath------------"+path);
			SingFinalBitmap.getfh().get(path, new AjaxCallBack<Object>(){
				@Override
				public void onSuccess(Object isorder) {
		//将订购信息进行解析	
							OrderVideo ordvideo = OrderVideoResolver.orderResolveVideo(isorder.toString());
							if(ordvideo != null){								
								// Only an order flag of exactly "yes" plays the item. Any other
								// value opens the order screen.
								if(ordvideo.getisorder().equals("yes")){
									media.setPlayUrl(ordvideo.getplayurl());
									startPlay(media);								
								}									
								else
								{									
									jumpToOrder(ordvideo, media);										
								}
							}else{
								Toast.makeText(mPlayerMainActivity, mPlayerMainActivity.getResources().getString(R.string.no_net_tips), Toast.LENGTH_LONG).show();
							}

					
					super.onSuccess(isorder);
					
				}
			});		
						
			
		}
	}
	private void jumpToOrder(OrderVideo ordvideo,MediaInterface media){
		
		Intent intent = new Intent(mPlayerMainActivity,com.cyvelix.order.VideoOrder.class);
  	  // The media is handed over both through a static field on VideoOrder and as a serialized
  	  // extra. The screen is started for a result with requestCode 1, which onActivityResult
  	  // implementations can match.
  	  VideoOrder.orderMedia = media;
  	  intent.putExtra("Uri", ordvideo.getplayurl());
  	  if(media!=null)
      {
      	Bundle bundle=new Bundle();
      	bundle.putSerializable("media", media);
      	intent.putExtras(bundle);
      }
  	  intent.putExtra("products", ordvideo.getproducts());
  	  intent.putExtra("planinfo", ordvideo.getPlaninfo());
  	  intent.putExtra("playUrl", ordvideo.getplayurl());	  
        mPlayerMainActivity.startActivityForResult(intent,requestCode);  	  
	}
	
	/**
	 * 通过音频服务或播放器播放媒体地址
	 * @param media
	 */
	private void startPlay(MediaInterface media){
		// Returns silently when the activity or media is null, or when StringUtils.equalsNull
		// reports the play URL as empty.
		if(mPlayerMainActivity==null||media==null||StringUtils.equalsNull(media.getPlayUrl()))
			return;
		Media_Channels mc = Media_Channels.instance;
		// When the channel grid's radio tile set dtFlag, the URL goes to NorthAudioService instead
		// of the video fragment.
		if(mc != null && mc.dtFlag)
		{
			Log.d(TAG, "------------want to start service-----------");
			// The intent is static and shared by all controllers. It is created once and updated
			// afterwards. Each startService call delivers the current playUrl extra to the service
			// again, even when the service is already running.
			if(serviceIntent == null)
			{
				serviceIntent = new Intent(mPlayerMainActivity,NorthAudioService.class);
				serviceIntent.putExtra("playUrl", media.getPlayUrl());
				mPlayerMainActivity.startService(serviceIntent);
			}
			else
			{
				serviceIntent.putExtra("playUrl", media.getPlayUrl());
				mPlayerMainActivity.startService(serviceIntent);
			}
			//start the direct broadcast audio service
		}
		else
		{
			mPlayerMainActivity.getBasePlayFragment().playByNet(media.getPlayUrl());			
		}
	}


	protected abstract void initSubControllerView(Activity activity);
	
	protected abstract void initSubControllerLaunchData();//启动子容器模块

	/**
	 * Shows the pause icon while playing and the play icon otherwise. It needs mPlayOrPauseBtn to
	 * have been set by the subclass.
	 */
	protected void changePlayBtnView(boolean isPlaying) {
		if (isPlaying) {
			mPlayOrPauseBtn.setBackgroundDrawable(mPlayerMainActivity.getResources().getDrawable(R.drawable.video_pause));
		} else {
			mPlayOrPauseBtn.setBackgroundDrawable(mPlayerMainActivity.getResources().getDrawable(R.drawable.video_play));
		}
	}
	
	protected void finishActivity() {
		Intent intent = new Intent(mPlayerMainActivity,TVStationExplorer.class);	
		
		// This writes to the static TVStationExplorer instance before starting it, so that
		// instance and its tabHost must already exist.
		TVStationExplorer.instance.channelTag = "no";
		TVStationExplorer.instance.tabHost.setCurrentTab(1);
		
		mPlayerMainActivity.startActivity(intent);	
		mPlayerMainActivity.finish();
		
		
		
	}
	
	public abstract void onActivityStart();
	
	public abstract void onActivityStop();
	
	public abstract void onActivityResume();
	
	public abstract void onActivityPause();
	
	public void onActivityDestory(){
		// The login window is closed before subclass cleanup runs.
		LoginModel.closeWindow();
		onSubControllerDestory();
	}
	
	public abstract void onSubControllerDestory();
	
	public abstract void onKeyDown(int keyCode, KeyEvent event);
	
	public void onConfigurationChanged(Configuration newConfig) {
		// Landscape shows the video_switch icon and portrait shows the full-screen icon.
		// switchScreenBtn must have been set by the subclass.
		if(UIsPlayerLibs.isLandscape(mPlayerMainActivity))
		{
			switchScreenBtn.setImageDrawable(mPlayerMainActivity.getResources().getDrawable(R.drawable.video_switch));
		}
		else
		{
			switchScreenBtn.setImageDrawable(mPlayerMainActivity.getResources().getDrawable(R.drawable.video_swirch_to_full));
		}
	} 
	
	public static Intent serviceIntent;
	
	private final int toastTime=1;
	
	/**
	 * jumpToOrder uses this value when starting the order screen.
	 */
	protected final int requestCode=1;

	public abstract void onActivityResult(int requestCode,int resultCode,Intent data);
	
	@Override
	public abstract void format();
	
	
}
