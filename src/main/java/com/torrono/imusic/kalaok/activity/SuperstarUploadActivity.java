/*
 * Records a short voice message to a star picked on the previous screen, lets the user replay it,
 * then converts and uploads it with promotion data and can share it to up to four platforms.
 * Recording and playback are driven by one status field (0 idle, 1 recording, 2 recorded, 3
 * playing); the record and play buttons move it between states, and changeBtnStatus mirrors it on
 * the button images. Upload runs in stages: BaseTransformService converts the take while a
 * background thread polls its static percent, and then recordUpload posts the file. The reply with
 * what 21 stores the work id and share link, then either finishes at once or requests share
 * registration; the reply with what 44 triggers the platform shares. Worker threads hand their
 * results to the main thread through the Handler fields.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.HttpComm;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.OnHttpPostListener;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.UploadWorksRequestPackage;
import com.torrono.imusic.kalaok.comm.UploadWorksResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.FindSoundTeacherInfo;
import com.torrono.imusic.kalaok.model.PlayerInfo;
import com.torrono.imusic.kalaok.model.PopularizeInfo;
import com.torrono.imusic.kalaok.model.PopularizeUploadInfo;
import com.torrono.imusic.kalaok.model.RecordListStorage;
import com.torrono.imusic.kalaok.model.RecordListStorageUnit;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.service.BaseTransformService;
import com.torrono.imusic.kalaok.util.AppShare;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.util.HomeConstant;
import com.torrono.imusic.kalaok.util.MusicPlayer;
import com.torrono.imusic.kalaok.util.WaveRecord;
import com.torrono.imusic.kalaok.view.N_CustomPopView;
import com.tencent.weibo.oauthv2.OAuthV2;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.apache.http.Header;

public class SuperstarUploadActivity extends BaseActivity implements View.OnClickListener, AppShare.IAuthListener,
		OnHttpResponseListener, OnHttpPostListener, HttpComm.OnProgressListener, AsyncLoadImage.CallBack {
	
	private PopularizeInfo mPopuInfo; // 推广信息
	private FindSoundTeacherInfo mStarinfo;   // 明星信息
	
	int m_currentStatus ;  // 录制按钮状态：0, 未开始录制 ;1, 开始录制 ;2, 录制完毕; 3, 播放中
	WaveRecord m_wave_record;

	ImageButton m_btnReocrd;
	ImageButton m_btnPlay;

	/**
	 * Wall-clock time in ms taken right after the recorder starts; the record timer and the
	 * 5-second checks subtract it from the current time.
	 */
	long m_startRecordTime;
	/**
	 * Length of the last stopped take in ms. Only stopRecord sets it, and it is reset to 0 when
	 * recording fails to start; the upload button needs at least 5000.
	 */
	long m_recordDuration ;
	/**
	 * Target path of the converted work: handed to the transform service, checked and uploaded by
	 * recordUpload, and the name the finished mp3 is moved to in saveRecordWork. Every restart
	 * picks a new timestamped name.
	 */
	String m_workFilename;
	String m_singerName;
	long m_local_works_id;
	/**
	 * Set in onCreate and cleared on the first onResume, so data, views and listeners are set up
	 * once per instance and not again on later resumes.
	 */
	boolean m_isFirstCreate = false;
	
	PopupWindow m_popSpecalWindow;
	MusicPlayer m_musicPlayer;
	/**
	 * False only while the conversion poll loop should keep running; the loop sets it true at 100
	 * percent, and onDestroy sets it true to end the loop.
	 */
	boolean dismiss = true;
	
	/**
	 * Share choices; each is set when the user picks a platform and is checked after a successful
	 * upload to decide whether to register and send shares.
	 */
	boolean m_isSinaShare = false;
	boolean m_isRenrenShare = false;
	boolean m_isTencentShare = false;
	boolean m_isWXShare = false;
	String m_shareUrl;
	AppShare m_appShare;
	String m_shareContent;
	String m_multContent;
	/**
	 * Loop flag of the time refresh thread; clearing it lets that thread leave its loop at its
	 * next check, within about 100 ms.
	 */
	boolean m_isNeedRefreshTime = false;
	String m_workID;
	String m_shareMd5;
	
	Bitmap m_headBitmap;
	AsyncLoadImage m_imageLoad;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_activity_superstar_upload"));
		m_isFirstCreate = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initData must run before the other two: the star data and share text it fills are read
		// by later clicks, and initListener needs the buttons found in initView.
		if (m_isFirstCreate) {
			m_isFirstCreate = false;
			initData();
			initView();
			initListener();
		}
	}

	@Override
	protected void onPause() {
		super.onPause(); 
	}

	@Override
	public void onBackPressed() { 
		super.onBackPressed(); 
	}

	@Override
	protected void onDestroy() {
		// The popup is dismissed first; then the player is released, dismiss is set so the poll
		// thread ends, the transform service is told to stop and the recorder is released.
		if(m_popSpecalWindow!=null&&m_popSpecalWindow.isShowing())
			m_popSpecalWindow.dismiss();
		releaseMusicPlayer();
		dismiss = true;
		stopServiceToTransform();
		releaseRecord();
		m_popSpecalWindow = null;
		super.onDestroy();
	}
	
	/**
	 * Passes the work path under key_works_save_file; progress comes back through the static
	 * BaseTransformService.percent, not through this intent.
	 */
	protected void startServiceToTransform() {
		Intent transformService = new Intent(this, BaseTransformService.class);
		Bundle bundle = new Bundle();
		bundle.putString("key_works_save_file", m_workFilename);
		transformService.putExtras(bundle);
		startService(transformService);
	}
	
	/**
	 * Sends a broadcast whose action is the service class name; only a receiver registered for
	 * that action reacts to it.
	 */
	protected void stopServiceToTransform() {
		Intent intent = new Intent();
		intent.setAction(BaseTransformService.class.getName());
		sendBroadcast(intent);
	}
	
	protected void initData()
	{
		Intent intent = this.getIntent();
		mPopuInfo = (PopularizeInfo) intent.getSerializableExtra("PopularizeInfo");
		mStarinfo = (FindSoundTeacherInfo) intent.getSerializableExtra("super_star");
		// Both extras are required, because the star name and code and the promotion codes are
		// read without null checks in the share text, the upload request and saveRecordWork.
		if(mPopuInfo==null||mStarinfo==null)
		{
			finish();
			return;
		}
		
		// The work path and the local id each read the current time, so the two values can differ
		// by a few ms.
		m_workFilename = HomeConstant.getRecordDir() + "/" + System.currentTimeMillis() + ".mp3";
		m_singerName = Home.getInstance(this).getHomeModel().getUserInfo().m_nick_name;
		m_local_works_id = System.currentTimeMillis();
		m_multContent = "我在" + "#卡拉OK" + "#" + "对" + mStarinfo.teacher_name + "明星说:";
		
		m_imageLoad = AsyncLoadImage.getAysncLoadImageInstance(this);
		UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
		String headPath = null;
		if(userInfo!=null) headPath = userInfo.m_logo;
		if(headPath!=null) {
			// If the loader returns a bitmap at once it is kept; otherwise onLoaded fills
			// m_headBitmap when the image arrives.
			Bitmap resultBitmap = m_imageLoad.load(AppTools.getTagImageUrl(headPath, 2), headPath, 0, 0, this);
			if(resultBitmap!=null) m_headBitmap = resultBitmap;
		} 
		
		m_appShare = new AppShare();
		// Registration with WeChat happens here so that the WeChat share after upload can send.
		m_appShare.registerAppToWX(this);
	}

	protected void initView() { 
		m_btnReocrd = (ImageButton) findViewById(R.id.ib_record);
		m_btnPlay = (ImageButton) findViewById(R.id.ib_play);

		initPopupWindow();
		initMusicPlayer();
	}

	protected void initPopupWindow()
	{
		if (m_popSpecalWindow == null)
		{
			LayoutInflater inflater = LayoutInflater.from(this);
			View v = inflater.inflate(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_activity_progress_dialog"), null);
			// Full-screen popup that shows conversion and upload progress; as it is not focusable,
			// key events such as Back still reach the activity.
			m_popSpecalWindow = new PopupWindow(v,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,false);
			m_popSpecalWindow.setFocusable(false);
			m_popSpecalWindow.setTouchable(true);
		}
	}

	protected void initListener() { 
		CommonUI.setViewOnClick(this, R.id.iv_back, this);
		m_btnReocrd.setOnClickListener(this);
		m_btnPlay.setOnClickListener(this);
		CommonUI.setViewOnClick(this, R.id.iv_share_edit_sina, this);
		CommonUI.setViewOnClick(this, R.id.iv_share_edit_renren, this);
		CommonUI.setViewOnClick(this, R.id.iv_share_edit_tencent, this);
		CommonUI.setViewOnClick(this, R.id.iv_share_edit_wx, this);
		CommonUI.setViewOnClick(this, R.id.ib_upload, this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_back)
		{
			
			onBackPressed();
		}
		else if (id == R.id.ib_record) // 录制按钮
		{
			// Dropping any pending completion message (what 5) keeps a late playback-end signal
			// from setting the status back to 2 after this click has changed it.
			m_completeHandler.removeMessages(5);
			// Idle starts a take; while recording a confirmation dialog is shown before
			// restarting; recorded or playing stops playback and records again in a new file.
			if (m_currentStatus == 0)
			{
				m_currentStatus = 1;
				startRecord();
			}
			else if (m_currentStatus == 1)
			{
				// The status stays 1 here; only the dialog's confirm button restarts the take.
				eixtSystem();
			}
			else if (m_currentStatus == 2)
			{
				m_currentStatus = 1;
				musicStop();
				reStartRecord();
			}
			else if (m_currentStatus == 3)
			{
				m_currentStatus = 1;
				musicStop();
				reStartRecord();
			}
			changeBtnStatus();
		}
		else if (id == R.id.ib_play) // 播放按钮
		{
			m_completeHandler.removeMessages(5);
			if (m_currentStatus == 0)
			{
				AppTools.showTost("请先录制一段留言");
				return;
			}
			if (m_currentStatus == 1)
			{
				// A take under 5 s is refused before stopping: for example, a click 3200 ms after
				// start only shows a hint, and recording continues.
				if (System.currentTimeMillis() - m_startRecordTime < 5000)
				{
					AppTools.showTost("亲,留言需要5秒哦");
					return;
				}
				// stopRecord stores m_recordDuration; the recorder is then released and nulled
				// before the status moves to recorded.
				stopRecord();
				releaseRecord();
				m_currentStatus = 2;
			}
			else if (m_currentStatus == 2)
			{
				m_currentStatus = 3;
				initToMusic();
			}
			else if (m_currentStatus == 3)
			{
				m_currentStatus = 2;
				musicStop();
			}
			changeBtnStatus();
		}
		else if (id == R.id.iv_share_edit_sina) // 微博按钮
		{
			// Each share icon toggles its flag; turning one on goes through authFromType, which
			// may open an authorisation screen, so it is refused while recording.
			if (m_currentStatus == 1)
			{
				AppTools.showTost("请先完成录制");
				return;
			}
			if (m_isSinaShare)
			{
				m_isSinaShare = false;
				CommonUI.setViewBackground(this, R.id.iv_share_edit_sina, R.drawable.ack_updata_option_weibo_1);
			}
			else 
			{
				m_isSinaShare = true;
				authFromType("sina_weibo");
			}
		}
		else if (id == R.id.iv_share_edit_renren) // 人人
		{
			if (m_currentStatus == 1)
			{
				AppTools.showTost("请先完成录制");
				return;
			}
			if (m_isRenrenShare)
			{
				m_isRenrenShare = false;
				CommonUI.setViewBackground(this, R.id.iv_share_edit_renren, R.drawable.ack_updata_option_renren_1);
			}
			else 
			{
				m_isRenrenShare = true;
				authFromType("renren_weibo");
			}
		}
		else if (id == R.id.iv_share_edit_tencent) // 腾讯
		{
			if (m_currentStatus == 1)
			{
				AppTools.showTost("请先完成录制");
				return;
			}
			if (m_isTencentShare)
			{
				m_isTencentShare = false;
				CommonUI.setViewBackground(this, R.id.iv_share_edit_tencent, R.drawable.ack_updata_option_tencent_1);
			}
			else 
			{
				m_isTencentShare = true;
				authFromType("qq_weibo");
			}
		}
		else if(id == R.id.iv_share_edit_wx) // 微信
		{
			if (m_currentStatus == 1)
			{
				AppTools.showTost("请先完成录制");
				return;
			}
			if (m_isWXShare)
			{
				m_isWXShare = false;
				CommonUI.setViewBackground(this, R.id.iv_share_edit_wx, R.drawable.ack_share_option_weixin_1);
			}
			else 
			{
				m_isWXShare = true;
				authFromType("qq_weixin");
			}
		}
		else if (id == R.id.ib_upload) // 上传按钮
		{
			
			// m_recordDuration belongs to the last stopped take, so this rejects both no take and
			// a take under 5 s; a take still running is then caught by the status check.
			if (m_recordDuration<5000)
			{
				AppTools.showTost("亲,留言至少需要5秒钟哦");
				return;
			}
			if (m_currentStatus == 1)
			{
				AppTools.showTost("请先录制完成留言再进行上传");
				return;
			} else if (m_currentStatus == 3) {
				// Playback is stopped, the status is set back to recorded and the timer stops
				// before the work is converted and uploaded.
				musicStop();
				m_currentStatus = 2;
				changeBtnStatus();
				stopRefreshTime();
			}
			
			// When the service's static percent already reads 100 the upload runs at once.
			// Otherwise the service is started, the popup shown, and a poll thread waits for 100
			// before recordUpload runs through m_saveWorksHandler.
			if(BaseTransformService.percent >= 100)
				recordUpload();
			else {
				startServiceToTransform();
				showPopWindow(0);
				dismiss = false;
				new Thread(transformRunnable).start();
			}
		}
	}
	
	/**
	 * Runs on the main thread and writes the time string sent by the refresh thread into the timer
	 * text view.
	 */
	Handler m_refreshTimeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String timeStr = (String) msg.obj;
			refreshTime(timeStr);
		}
	};
	
	protected void stopRefreshTime()
	{
		m_isNeedRefreshTime = false;
	}
	
	/**
	 * flag 0 counts seconds since m_startRecordTime, flag 1 reads the player position; any other
	 * flag shows 00:00.
	 */
	protected void startRefreshTime(final int flag)
	{
		m_isNeedRefreshTime = true;
		new Thread(new Runnable() {

			@Override
			public void run() {
				while (m_isNeedRefreshTime)
				{
					int position = 0;
					if (flag == 0)
					{
						position =(int) ((System.currentTimeMillis() - m_startRecordTime) / 1000);
					}
					else if (flag == 1)
					{
						position = getPosition()/1000; 
					} 
					// Example: 125 s gives 125/60 = 2 and 125%60 = 5, shown as 02:05; minutes are
					// not capped at 59.
					String timeStr = String.format("%02d:%02d", position / 60, position % 60);
					Message m = Message.obtain();
					m.obj = timeStr;
					// Sent every 100 ms; the view is updated by m_refreshTimeHandler on the main
					// thread, not here.
					m_refreshTimeHandler.sendMessage(m);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	protected void refreshTime(String timeStr)
	{
		CommonUI.setTextViewString(this, R.id.iv_superstar_time, timeStr);
	}
	/**
	 * Handed to the MusicPlayer in initMusicPlayer; a message with what 5 sets the status back to
	 * recorded and resets the button images.
	 */
	Handler m_completeHandler = new Handler() { 
		public void handleMessage(Message msg) { 
			if (msg.what == 5) 
			{
				m_currentStatus = 2;
				changeBtnStatus();
			}
		}
	};
	protected void initMusicPlayer() { 
		m_musicPlayer = new MusicPlayer();		
		m_musicPlayer.setVolume(0.9f, 0.9f);
		m_musicPlayer.setHandler(m_completeHandler);
	}
	
	/**
	 * Returns the player's getCurrentTime, or 0 with no player; the time refresh divides it by
	 * 1000 as milliseconds.
	 */
	protected int getPosition()
	{
		int result = 0;
		if (m_musicPlayer != null) result = m_musicPlayer.getCurrentTime();
		return result;
	}
	
	
	/**
	 * Stops playback and the time refresh before release; the field is nulled in both branches, so
	 * later music calls do nothing.
	 */
	protected void releaseMusicPlayer()
	{ 
		if (m_musicPlayer != null) {
			musicStop();
			m_musicPlayer.release();
		}
		m_musicPlayer = null;
	}
	
	
	protected void initToMusic()
	{
		 
		// Playback uses the recorder's temp file, not m_workFilename, so the raw take is heard
		// before any conversion.
		File temp = new File(HomeConstant.getRecordTmpfilename());
		boolean isExists = temp.exists();
		if (isExists == true) {
			m_currentStatus = 3;
			musicPlay(HomeConstant.getRecordTmpfilename());
		}
	}
	
	protected void musicPause() 
	{
		if(m_musicPlayer != null)
			m_musicPlayer.pause();
	}
	
	protected void musicStop() 
	{
		if (m_musicPlayer != null) 
		{
			m_musicPlayer.stop();
			stopRefreshTime();
		}
	}
	
	/**
	 * The refresh thread is stopped before the player is reset, and a new one started after, so
	 * flag 1 timing follows the new track.
	 */
	protected void musicPlay(String file_name) {
		if (m_musicPlayer != null)
		{
			stopRefreshTime();
			m_musicPlayer.stop();
			m_musicPlayer.play(file_name);
			startRefreshTime(1);
		}
	}
	
	
	/**
	 * Confirmation dialog shown while recording: confirm restarts the take, and both cancel ids
	 * only close the dialog.
	 */
	public void eixtSystem() { 
		 
		final N_CustomPopView dialog = new N_CustomPopView(this, R.style.ack_noTitleDialog);
		dialog.setPopType(2);
		dialog.setClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.iv_cancel) {
					dialog.dismiss();
				} else if (id == R.id.tv_sure) {

					m_currentStatus = 1;
					reStartRecord();
					dialog.dismiss();
				} else if (id == R.id.tv_cancel) {
					dialog.dismiss();
				}
			}
		});
				 
		dialog.setTitleString("温馨提示");
		ArrayList<String> list = new ArrayList<String>();
		list.add("正在录制，您确定重新开始？");
		dialog.setHintString(list,1);
		dialog.show();
		 
	}
	
	/**
	 * Any earlier recorder is released first; WaveRecord is a shared instance, so it is reset and
	 * pointed at the temp file on every take.
	 */
	protected void startRecord()
	{
		releaseRecord();
		try {
			stopRefreshTime();
			m_wave_record = WaveRecord.getInstance(); // 获得单例
			m_wave_record.reset();
			m_wave_record.setOutputFile(HomeConstant.getRecordTmpfilename());

			m_wave_record.prepare();
			m_wave_record.start();
			// The start time is taken after start(), and the 5 s checks and the timer are measured
			// from it. On an exception the state goes back to 0 and no duration is kept.
			m_startRecordTime = System.currentTimeMillis();
			startRefreshTime(0);
		} catch (Exception ex) {
			ex.printStackTrace();
			m_currentStatus = 0;
			m_recordDuration = 0;
			changeBtnStatus();
		}
	}
	
	/**
	 * The duration is computed even when no recorder exists, from the last start time.
	 */
	protected void stopRecord()
	{
		if (m_wave_record != null)
		{
			m_wave_record.stop();
		}
		m_recordDuration = System.currentTimeMillis() - m_startRecordTime;
		stopRefreshTime();
	}
	
	/**
	 * A new work file name keeps this take's converted output apart from earlier ones; stopRecord
	 * ends the current take, then startRecord releases and reopens the recorder.
	 */
	protected void reStartRecord()
	{
		m_workFilename = HomeConstant.getRecordDir() + "/" + System.currentTimeMillis() + ".mp3";
		stopRecord();
		startRecord();
	}
	
	/**
	 * Stop, then release, then null, so repeated calls do nothing.
	 */
	protected void releaseRecord()
	{
		if (m_wave_record != null)
		{
			m_wave_record.stop();
			m_wave_record.release();
			m_wave_record = null;
		}
	}
	
	/**
	 * Maps each status to the two button images; any other value leaves them unchanged.
	 */
	protected void changeBtnStatus()
	{
		if (m_currentStatus == 0)
		{
			m_btnReocrd.setBackgroundResource(R.drawable.ack_record);
			m_btnPlay.setBackgroundResource(R.drawable.ack_recording_option_finish);
		}
		else if (m_currentStatus == 1)
		{
			m_btnReocrd.setBackgroundResource(R.drawable.ack_recording_option_chonglu);
			m_btnPlay.setBackgroundResource(R.drawable.ack_recording_option_finish);
		}
		else if (m_currentStatus == 2)
		{
			m_btnReocrd.setBackgroundResource(R.drawable.ack_recording_option_chonglu);
			m_btnPlay.setBackgroundResource(R.drawable.ack_recording_option_replay);
		}
		else if (m_currentStatus == 3)
		{
			m_btnReocrd.setBackgroundResource(R.drawable.ack_recording_option_chonglu);
			m_btnPlay.setBackgroundResource(R.drawable.ack_recording_option_repause);
		}
	}
	
	protected void recordUpload()
	{
		// Without a user id or the converted file the method returns before the popup or the
		// request, so the user sees nothing happen.
		String userID = Home.getInstance(this).getHomeModel().getUserId();
		
		if (userID == null || "".equals(userID)) return;
		final File file = new File(m_workFilename);
		if(!file.exists()) return;

		UploadWorksRequestPackage req = new UploadWorksRequestPackage();
		req.m_file_name = m_workFilename;
		req.m_is_open = 1;
		// The local id and server path use the current time, separate from m_local_works_id, which
		// saveRecordWork stores.
		req.m_local_works_id = "" + System.currentTimeMillis();
		req.m_mv_id = "000100000001";
		req.m_user_id = userID;
		req.m_mark = 0;
		req.m_works_name = mStarinfo.teacher_name + ",我想对你说";
		req.m_defeat_count = "0";
		req.m_version_code = CommonTools.getVersionName(this);
		req.m_if_point = 1;
		req.m_works_path = userID+"/works/"+System.currentTimeMillis()+".mp3";
		req.nick_name = Home.getInstance(this).getHomeModel().getUserInfo().m_nick_name;
		req.logo = Home.getInstance(this).getHomeModel().getUserInfo().m_logo;
		req.m_rotate = 0;
		
		// 显示进度
		showPopWindow(1);
		
		// 推广信息
		ArrayList<PopularizeUploadInfo> infos = new ArrayList<PopularizeUploadInfo>();
		// One promotion entry ties the upload to the campaign and zone codes and uses the star's
		// code as its group.
		PopularizeUploadInfo info = new PopularizeUploadInfo();
		info.activity_code = mPopuInfo.act_code;
		info.activity_make = mPopuInfo.zone_make;
		info.activity_name = mPopuInfo.act_name;
		info.zone_code = mPopuInfo.zone_code;
		info.group_code = mStarinfo.teacher_code;
		infos.add(info);
		// This activity is passed as context and as both listeners, so onProgressChange and
		// onHttpRespondContent receive this request's events.
		Home.getInstance(this).getHomeInterface().uploadMyWorks(this, req,this, infos, this);
	}

	/**
	 * flag 1 swaps the progress background for the upload stage, flag 0 keeps the layout's own;
	 * the text is reset to 0 % each time.
	 */
	protected void showPopWindow(int flag) {
		 
		if (m_popSpecalWindow != null)
		{ 
			LinearLayout layoutRecord = (LinearLayout) findViewById(R.id.layout_superstar);
			if (1 == flag) {
				CommonUI.setViewBackground(m_popSpecalWindow.getContentView(), R.id.tv_progress,
						R.drawable.ack_activity_progress_dialog_1);
			}
			CommonUI.setTextViewString(m_popSpecalWindow.getContentView(), R.id.tv_progress, "0 %");
			m_popSpecalWindow.showAtLocation(layoutRecord, Gravity.CENTER, 0, 0);
		}
	}
	
	protected void hidePopWindow() 
	{
		if(m_popSpecalWindow != null && m_popSpecalWindow.isShowing())
			m_popSpecalWindow.dismiss();
	}
	
	/**
	 * A Weibo type that is already authorised is marked selected at once; otherwise the platform's
	 * auth flow starts, and onComplete or onActivityResult marks it. WeChat is marked with no
	 * auth.
	 */
	protected void authFromType(String type)
	{

		if ("sina_weibo".equals(type))
		{
			if (isAuthed("sina_weibo")){
				changeShareStatus("sina_weibo");
			}
			else
			{
				m_appShare.startSina(this, this);
			}

		}
		else if ("renren_weibo".equals(type))
		{
			if (isAuthed("renren_weibo")){
				changeShareStatus("renren_weibo");
			}
			else{
				m_appShare.startRenren(this, this);
			}
		}
		else if ("qq_weibo".equals(type))
		{
			if (isAuthed("qq_weibo")){
				changeShareStatus("qq_weibo");
			}
			else{
				// The Tencent result is handled in onActivityResult, which checks request and
				// result code 2 and reads an OAuthV2 extra.
				m_appShare.startQQAuth(this, 2);
			}
		}
		else if("qq_weixin".equals(type))
		{
			changeShareStatus("qq_weixin");
		}
	}
	
	/**
	 * The stored expiry is an absolute time in ms; a missing, empty or past value means not
	 * authorised. Types with no key, such as qq_weixin, always count as not authorised. When not
	 * authorised while playing, playback is stopped first.
	 */
	protected boolean isAuthed(String type)
	{
		boolean isAuth = true;
		String expiresIn = null;
		if ("sina_weibo".equals(type)) {
			expiresIn = CommonTools.readPreference("sina_weibo_expires_in", "", this, "weibo_info.dat");
		} else if ("renren_weibo".equals(type)) {
			expiresIn = CommonTools.readPreference("renren_weibo_expires_in", "", this, "weibo_info.dat");
		} else if ("qq_weibo".equals(type)) {
			expiresIn = CommonTools.readPreference("qq_weibo_expires_in", "", this, "weibo_info.dat");
		}
		if (expiresIn == null || "".equals(expiresIn) || Long.valueOf(expiresIn) < System.currentTimeMillis()) {
			isAuth = false;
			if (m_currentStatus == 3) {
				musicStop();
				m_currentStatus = 2;
				changeBtnStatus();
				stopRefreshTime();
			}
		}
		return isAuth;
	}
	protected void changeShareStatus(String type)
	{
		if ("qq_weibo".equals(type))
		{
			m_isTencentShare = true;
			CommonUI.setViewBackground(this, R.id.iv_share_edit_tencent, R.drawable.ack_updata_option_tencent_2);
		}
		else if ("renren_weibo".equals(type))
		{
			m_isRenrenShare = true;
			CommonUI.setViewBackground(this, R.id.iv_share_edit_renren, R.drawable.ack_updata_option_renren_2);
		}
		else if ("sina_weibo".equals(type))
		{
			m_isSinaShare = true;
			CommonUI.setViewBackground(this, R.id.iv_share_edit_sina, R.drawable.ack_updata_option_weibo_2);
		}
		else if("qq_weixin".equals(type))
		{
			m_isWXShare = true;
			CommonUI.setViewBackground(this, R.id.iv_share_edit_wx, R.drawable.ack_share_option_weixin_2);
		}
	}
	
	
	/**
	 * sourceCode joins the work id and 3 with <>, e.g. work id 57 gives 57<>3. Weibo results
	 * arrive on m_shareHandler, while the WeChat result is shown at once.
	 */
	protected void appShare(String type, String content)
	{ 
		if (type == null) return;
		if (m_appShare == null) m_appShare = new AppShare();
		String sourceCode = m_workID + "<>" + 3;
		String singSongName = m_singerName;
		if ("sina_weibo".equals(type)) {
			m_appShare.sinaShare(this, content, sourceCode, singSongName, m_shareHandler);
		} else if ("renren_weibo".equals(type)) 
		{
			m_appShare.renrenShare(this, content, m_shareUrl, sourceCode, singSongName, m_shareHandler);
		} else if ("qq_weibo".equals(type)) {
			m_appShare.tencentShare(this, content, sourceCode, singSongName, m_shareHandler);
		} 
		else if ("qq_weixin".equals(type)) {
			String nickName = "我";
			UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
			if (userInfo != null)  nickName = userInfo.m_nick_name ;
			
			// The app icon is used when no head image has loaded.
			if (m_headBitmap == null) m_headBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ack_app);
			boolean isSuccess = m_appShare.sendMusicToWx(m_headBitmap, mStarinfo.teacher_name, nickName,
					m_shareUrl, sourceCode, singSongName);
			if (isSuccess)
				AppTools.showTost("耶!微信分享成功");
			else
				AppTools.showTost("微信分享失败");
		}
	}
	

	/**
	 * what 1 means success and 2 failure; the text of obj is inserted into the toast.
	 */
	protected Handler m_shareHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				AppTools.showTost("耶!" + msg.obj.toString() + "分享成功");
				break;
			case 2:
				AppTools.showTost(msg.obj.toString() + "分享失败,请稍后再试");
				break;
			}
			
		}
	};
	
	/**
	 * Hashes the string's bytes in the default charset and hex-encodes them with no zero padding
	 * (0x0a becomes a, not 0a). It keeps characters 7 to 22, 16 in all. If MD5 is unavailable the
	 * input is returned unchanged.
	 */
	protected String getMD5String(String str)
	{
		String resultStr = str;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(str.getBytes());
			resultStr = toHexString(messageDigest.digest(), "");
			resultStr = resultStr.substring(7, 23);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return resultStr;
	}
	
	private String toHexString(byte[] array, String addTag) {
		StringBuilder builder = new StringBuilder();
		for (byte b : array) {
			builder.append(Integer.toHexString(b & 0xFF)).append(addTag);
		}
		return builder.toString();
	}
	
	
	/**
	 * Only the prefix key and work id are sent, and shareContent is unused; nothing is sent until
	 * an upload reply has set m_workID.
	 */
	protected void setWorksToShare(String prefixKeyMD5, String shareContent)
	{
		 
		if(m_workID != null)
			Home.getInstance(this).getHomeInterface().setWorksShare(this, Home.getInstance(this).getHomeModel().getUserId(), m_workID, prefixKeyMD5, this);
	}
	
	protected void userBind(String uuid, String username, String password, String type)
	{
		Home.getInstance(this).getHomeInterface().bindAccount(this, uuid, password, type, username, this);
	}
	
	
	/**
	 * Moves the converted mp3 to m_workFilename, then stores a local record with the server work
	 * id, the duration in ms and a time stamp formatted from the local id.
	 */
	protected void saveRecordWork()
	{
		RecordListStorage recordListStorage = new RecordListStorage();
		RecordListStorageUnit storageUnit = new RecordListStorageUnit();

		File file = new File(HomeConstant.getRecordMp3filename());
		file.renameTo(new File(m_workFilename));
		
		storageUnit.m_file_name =  m_workFilename ;
		storageUnit.m_local_works_id =  m_local_works_id;
		storageUnit.m_works_id =  m_workID;
		storageUnit.m_media_code =  "000100000001";
		storageUnit.m_open_flag =  0;
		storageUnit.m_singer_name =  m_singerName;
		storageUnit.m_song_name =  mStarinfo.teacher_name + ",我想对你说";
		storageUnit.m_duration =  (int) m_recordDuration;
		storageUnit.m_worksScore =  0;
		storageUnit.m_time_stamp =  CommonTools.dataFormat(storageUnit.m_local_works_id); 

		recordListStorage.save(storageUnit);
	}
	
	/**
	 * 改变进度条
	 * @param position 当前进度
	 * @param total 总进度
	 */
	protected void changePopWindowProgress(int position, int total)
	{
		// A total of 0 is ignored so there is no division by zero; for example, 49 of 100 shows 49
		// %.
		if (total == 0) return;
		if(m_popSpecalWindow!=null&&m_popSpecalWindow.isShowing())
			CommonUI.setTextViewString(m_popSpecalWindow.getContentView(), R.id.tv_progress,  position*100/total + " %");
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles the Tencent auth result: on status 0 the token and an absolute expiry are saved,
		// the account is bound when a user exists, and the icon is marked.
		if(requestCode==2&&resultCode==2)
		{
			OAuthV2 oAuth = (OAuthV2) data.getExtras().getSerializable("oauth");
			if(oAuth.getStatus() == 0)
			{
				Bundle bundle = new Bundle();
		    	String uuid = oAuth.getOpenid();
		    	String access_token = oAuth.getAccessToken();
		    	// expires_in in seconds becomes an absolute ms time, e.g. 3600 adds 3,600,000 to
		    	// now, which is the form isAuthed compares.
		    	String expiresIn = System.currentTimeMillis()+Long.valueOf(oAuth.getExpiresIn())*1000 + "";
		    	
		    	bundle.putString("uid", uuid);
		    	bundle.putString("access_token", access_token);
		    	bundle.putString("expires_in", expiresIn);
		    	bundle.putString("login_type", "qq_weibo");
		    	
		    	if(m_appShare==null) m_appShare = new AppShare();
				m_appShare.writeAuthInfo(this, "qq_weibo", bundle); 
				UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
				if(userInfo!=null)
					userBind(uuid, userInfo.m_user_name, userInfo.m_user_pwd, "qq_weibo"); 
				changeShareStatus("qq_weibo");
			}
		}
	}

	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {
		// The scaled bitmap replaces the head image that the WeChat share sends.
		if(bitmap ==null||tag == null) return; 
		bitmap = CommonTools.smallBitmap(bitmap, 0.3f);
		m_headBitmap = bitmap; 
	}

	/**
	 * Weibo auth results: the four values are read and written back under the same keys, stored by
	 * AppShare, and bound to the logged-in account when there is one; then the icon is marked.
	 */
	@Override
	public void onComplete(Bundle values) {
		String uuid = values.getString("uid");
    	String access_token = values.getString("access_token");
    	String expiresIn = values.getString("expires_in");
    	String type = values.getString("login_type");
    	values.putString("uid", uuid);
    	values.putString("access_token", access_token);
    	values.putString("expires_in", expiresIn);
    	values.putString("login_type", type);
    	if(m_appShare==null) m_appShare = new AppShare();
		m_appShare.writeAuthInfo(this, type, values);

		UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
		if(userInfo!=null)
			userBind(uuid, userInfo.m_user_name, userInfo.m_user_pwd, type); 
		changeShareStatus(type);
	}

	@Override
	public void onFail() {
		AppTools.showTost("授权失败,请稍候再试");
	}

	/**
	 * Capped at 98, so 100 % never shows during transfer; for example, 512 of 1024 bytes gives 50.
	 */
	@Override
	public void onProgressChange(int currentLength, int allLength) {
		if(allLength> 0)
		{
			int progress = currentLength*100/allLength;
			if(progress>=98) progress = 98;
			changePopWindowProgress(progress, 100);
		}
		
	}

	/**
	 * Repeats the what 21 handling of the five-argument form below; any other what is ignored
	 * here.
	 */
	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		if(21 == what)
		{
			UploadWorksResponsePackage rsp = new UploadWorksResponsePackage();
			int errorCode = JSONParser.parse(content, rsp);
			if (errorCode == 0 && rsp.result == 0) {
				hidePopWindow();
				
				PlayerInfo playInfo = Home.getInstance(this).getHomeModel().getPlayerInfo();
				if(playInfo!=null) playInfo.m_my_works_count++;
				
				m_workID = rsp.m_works_id;
				// The share key hashes the star name, work id and singer name joined by 0, and the
				// share link is built from that key.
				m_shareMd5 = getMD5String(mStarinfo.teacher_name + "0" + m_workID + "0" + m_singerName);
				m_shareUrl = AppTools.getShareUrl(m_shareMd5);
				m_shareContent = m_multContent + m_shareUrl;
				
				// With no platform chosen the work is saved locally and the screen closes now;
				// otherwise that waits for the what 44 reply.
				if (!m_isRenrenShare && !m_isSinaShare && !m_isTencentShare && !m_isWXShare) {
					AppTools.showTost("亲，上传成功啦~~");
					saveRecordWork();
					onBackPressed();
				} else {
					setWorksToShare(m_shareMd5, m_shareContent);
				}
			}
			else{
				CommonUI.showMessage(this, getResources().getString(R.string.ack_system_error));
				hidePopWindow();
			}
		}
	}

	@Override
	public void onException(int what, Exception e) {
		AppTools.showTost(R.string.ack_net_error);
		hidePopWindow();
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content, Header[] headers,
			Object tag) {
		if(21 == what)
		{
			UploadWorksResponsePackage rsp = new UploadWorksResponsePackage();
			int errorCode = JSONParser.parse(content, rsp);
			if (errorCode == 0 && rsp.result == 0) {
				hidePopWindow();
				
				PlayerInfo playInfo = Home.getInstance(this).getHomeModel().getPlayerInfo();
				if(playInfo!=null) playInfo.m_my_works_count++;
				
				m_workID = rsp.m_works_id;
				m_shareMd5 = getMD5String(mStarinfo.teacher_name + "0" + m_workID + "0" + m_singerName);
				m_shareUrl = AppTools.getShareUrl(m_shareMd5);
				m_shareContent = m_multContent + m_shareUrl;
				
				if (!m_isRenrenShare && !m_isSinaShare && !m_isTencentShare && !m_isWXShare) {
					AppTools.showTost("亲，上传成功啦~~");
					saveRecordWork();
					onBackPressed();
				} else {
					setWorksToShare(m_shareMd5, m_shareContent);
				}
			}
			else{
				CommonUI.showMessage(this, getResources().getString(R.string.ack_system_error));
				hidePopWindow();
			}
		}else if(44 == what)
		{
			// Each chosen platform is shared in a fixed order with the same text, then the work is
			// saved and the screen closed.
			if(m_isSinaShare)
				appShare("sina_weibo", m_shareContent);
			if(m_isTencentShare) 
				appShare("qq_weibo", m_shareContent);
			if(m_isRenrenShare)
				appShare("renren_weibo", m_shareContent);
			if(m_isWXShare)
				appShare("qq_weixin", m_shareContent);
			AppTools.showTost("亲，上传成功啦~~");
			saveRecordWork();
			onBackPressed();
		}
	}

	@Override
	public void onException(int what, Exception e, Object tag) {
		AppTools.showTost(R.string.ack_net_error);
		hidePopWindow();
	}
	
	/**
	 * arg1 is a percent and arg2 the total; 100 hides the popup, and other values are capped at
	 * 98. The -100 message carries arg2 0 and so changes nothing in changePopWindowProgress.
	 */
	protected Handler m_popWindowHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int crruentSize = msg.arg1;
			int totalSize = msg.arg2;
			
			if(crruentSize == 100)
				hidePopWindow();
			else
			{
				changePopWindowProgress(crruentSize>=98?98:crruentSize, totalSize);
			}
		}
	};
	
	/**
	 * Percent read from the service on the previous poll; it starts at 0.
	 */
	int transformPercent=0;
	protected Runnable transformRunnable = new Runnable() {
		@Override
		public void run() {
			// Polls once a second, and arg1 carries the value read on the previous pass, so the
			// popup lags one poll behind. For example, reads of 40 then 100 show 0 %, then 40 %,
			// and then the loop ends.
			while(!dismiss) {
				try{Thread.sleep(1000);}
				catch(InterruptedException e){
					Thread.currentThread().interrupt();
				}
				
				Message m = new Message();
				m.arg1 = transformPercent;
				m.arg2 = 100;
				transformPercent = BaseTransformService.percent;
				m_popWindowHandler.sendMessage(m);
				
				if (transformPercent >= 100) {
					dismiss = true;
					Message msg = new Message();
					msg.arg1 = -100;
					m_popWindowHandler.sendMessage(msg);
				}
			}
			
			// The upload follows only when the loop ended at 100; if onDestroy ended it first,
			// nothing is uploaded.
			if (transformPercent >= 100)
				m_saveWorksHandler.sendEmptyMessage(0);
		}
	};

	/**
	 * Runs recordUpload on the main thread, so its popup is shown from the main thread.
	 */
	protected Handler m_saveWorksHandler = new Handler() {
		public void handleMessage(Message msg) {
			recordUpload();
		};
	};
	
}
