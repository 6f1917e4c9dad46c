/*
 * Builds a ringback-tone editor screen with two parts: a list header holds a double-slider bar for
 * choosing a clip of a recording, plus import, audition and complete buttons, and the list below
 * shows saved clips that can each be played, paused or swiped open for deletion. The header record
 * comes from the holding bundle, from the import activity result, or from the newest stored
 * recording longer than 50000. Completing starts AutoCrbtTransformService with the clip range, and
 * a background thread polls its static percent into a progress dialog; a UI handler then saves a
 * new clip entry and rebuilds the list. One MusicPlayer is shared by the header audition and the
 * list rows, and mLastClickObj holds the path of the row that owns it, or null when the audition
 * does.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.torrono.imusic.kalaok.adapter.N_CrbtHomeAdapter;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.CrbtListStorage;
import com.torrono.imusic.kalaok.model.CrbtListStorageUnit;
import com.torrono.imusic.kalaok.model.RecordListStorage;
import com.torrono.imusic.kalaok.model.RecordListStorageUnit;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.service.AutoCrbtTransformService;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.util.HomeConstant;
import com.torrono.imusic.kalaok.util.MusicPlayer;
import com.torrono.imusic.kalaok.view.N_CustomPopView;
import com.torrono.imusic.kalaok.view.N_DoubleSlipperBar;
import com.torrono.imusic.kalaok.view.ProgressDialog;
import com.torrono.imusic.kalaok.view.SlideView;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 彩铃
 *
 */
public class FragmentCrbt extends MainFragment implements N_CrbtHomeAdapter.SeletedCallback,AbsListView.OnScrollListener {

	/**
	 * Storage for saved clips; created once, then reused by every list rebuild and handed to the
	 * adapter.
	 */
	private CrbtListStorage m_crbtStorage;
	private RecordListStorage m_record_storage;
	/**
	 * Single player shared by the header audition and every list row; its status values 1 and 2
	 * select the pause and continue branches below.
	 */
	private MusicPlayer m_player;
	private OnePhoneStateListener mPhoneListener;
	private RelativeLayout mMainLayout;
	private LinearLayout mHeaderView;
	private ListView mListView;
	private N_DoubleSlipperBar mDSB;
	/**
	 * Replaced on every loadMyCrbtList call, so any reference to an older adapter goes stale after
	 * a reload.
	 */
	private N_CrbtHomeAdapter mCrbtAdapter;

	/**
	 * Path string of the list row currently holding the player, matched against control-view tags;
	 * null means the header audition owns the player, and several handlers skip their work while
	 * it is set.
	 */
	private Object mLastClickObj;

	/**
	 * Recording the clip is cut from; filled from the holding bundle, the import result, or the
	 * newest stored recording.
	 */
	private RecordListStorageUnit m_recordStorageUnit;
	private PopupWindow m_popSpecalWindow;

	/**
	 * Duration of the chosen recording; zero makes crbtPlay, crbtPause and crbtContinue do
	 * nothing.
	 */
	private int mDuration;
	/**
	 * Clip start and end read from the slider; both are multiplied by 1000 before going to the
	 * player or the service.
	 */
	private int mStartTime = -1;
	private int mEndTime;

	private ProgressDialog mProgressDialog;
	private CrbtObserverRunnable mObeserverRunnable;

	/**
	 * Player status saved when a slider drag begins, so the drag end resumes playback only if it
	 * was 1.
	 */
	private int mLastState;
	/**
	 * Output path chosen in startServiceToTransform and reused by saveCrbt, so a save must follow
	 * a start.
	 */
	private String mSavePath;

	/**
	 * Keeps transformRunnable polling; set before its thread starts and cleared once the percent
	 * reaches 100.
	 */
	private boolean mIsNeedShowPop = false;

	// 滑动菜单项
	private SlideView mLastSlideViewWithStatusOn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mMainLayout = (RelativeLayout) LayoutInflater.from(mAct).inflate(
				MyReSources.getIdByName(mAct.getApplicationContext(), "layout", "ack_n_crbt_home"), null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mMainLayout.setLayoutParams(lp);
		return mMainLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: initView creates the header and slider that initData writes into, and
		// initData creates the player that loadMyCrbtList hands to the adapter.
		initView();
		initData();
		initListener();
		createPhoneListener();
		// The list is loaded here and again in onResume, so on first display it is built twice.
		loadMyCrbtList();
	}

	@Override
	public void onResume() {
		super.onResume();
		AppTools.setGlobalControlIsLock(true);
		loadMyCrbtList();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismisses the progress dialog and stops playback when the screen leaves the foreground;
		// a running transform thread keeps polling.
		hideProgressDialog();
		stop();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	public void onDestroy() {
		// Closes any popup the adapter opened and unregisters the call-state listener with
		// LISTEN_NONE so it stops receiving call events after the fragment is gone.
		if (mCrbtAdapter!=null) {
			mCrbtAdapter.hidePopWindow();
		}
		AppTools.setGlobalViewIsLock(false);
		if (mPhoneListener != null) {
			((TelephonyManager) mAct.getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
		}
		super.onDestroy();
	}

	private void initData() {
		// A bundle from the host carries a recording to edit; with a zero duration (a missing key
		// also reads as 0 from getInt) the newest stored recording is used instead.
		if (mHoldeBundle != null) {
			mHoldeBundle.getString("login_class_go");
			if (m_recordStorageUnit == null) {
				m_recordStorageUnit = new RecordListStorageUnit();
			}
			m_recordStorageUnit.m_file_name = mHoldeBundle
					.getString("record_file_name");
			m_recordStorageUnit.m_local_works_id = mHoldeBundle
					.getLong("record_local_works_id");
			m_recordStorageUnit.m_duration = mHoldeBundle
					.getInt("record_media_duration");
			m_recordStorageUnit.m_media_code = mHoldeBundle
					.getString("record_media_code");
			m_recordStorageUnit.m_song_name = mHoldeBundle
					.getString("record_song_name");
			m_recordStorageUnit.m_singer_name = mHoldeBundle
					.getString("record_singer_name");
			if (m_recordStorageUnit.m_duration != 0) {
				refreshCrbtRecordInformation(m_recordStorageUnit.m_duration);
			} else {
				loadAllRecordList();
			}
		} else {
			loadAllRecordList();
		}
		initPlayer();
	}

	/**
	 * Shows the record's names in the header and resets the clip range to 0..0; the slider only
	 * receives a nonzero duration, so a zero duration leaves its previous range in place.
	 */
	private void refreshCrbtRecordInformation(int duration) {
		if (m_recordStorageUnit != null) {
			CommonUI.setTextViewString(mAct, R.id.tv_song,
					m_recordStorageUnit.m_song_name + " -- "
							+ m_recordStorageUnit.m_singer_name);
			mDuration = duration;
			mStartTime = 0;
			mEndTime = 0;
			if (mDuration != 0) {
				if (mDSB != null) {
					mDSB.setDuration(duration);
				}
			}
		}

	}

	/**
	 * Creates the shared player and installs the handler that receives its completion message.
	 */
	private void initPlayer() {
		m_player = new MusicPlayer();
		setHandlerForPlayer();
	}

	private void initView() {
		mListView = (ListView) mMainLayout.findViewById(R.id.lv_list);
		mListView.setOnTouchListener(mListViewOnTouchListener);
		mListView.setFadingEdgeLength(0);
		initHeaderView();
		// Added before any setAdapter call, which older ListView versions require for header
		// views.
		mListView.addHeaderView(mHeaderView);
		initPopupWindow();
		// Every scroll-state change closes the open swiped row through onScrollStateChanged.
		mListView.setOnScrollListener(this);
	}

	private void initPopupWindow() {
		// 弹出的“窗口”
		View view = LayoutInflater
				.from(mAct)
				.inflate(
						MyReSources.getIdByName(mAct.getApplicationContext(), "layout", "ack_activity_progress_dialog"),
						null);
		m_popSpecalWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, false);
		m_popSpecalWindow.setFocusable(false);
		m_popSpecalWindow.setTouchable(true);
	}



	private N_CustomPopView mHelpPop;

	/**
	 * Builds and shows a fresh help dialog on every help click; the listener below only dismisses
	 * it.
	 */
	private void initHelpPopWindow(){
		mHelpPop = new N_CustomPopView(mAct, R.style.ack_noTitleDialog);
		mHelpPop.setPopType(0);
		mHelpPop.setClickListener(mHelpClickListener);
		mHelpPop.setTitleString("彩铃帮助");
		ArrayList<String> list = new ArrayList<String>();
		list.add("1.点击[导入],选择要编辑的作品");
		list.add("2.调节进度上的节点,确定裁剪区域(48s)");
		list.add("3.点击[试听],确认无误后,点击[完成]");
		list.add("注：彩铃业务仅限中国电信用户使用,产生的所有费用均由电信代收，具体资费标准见电信计费短信或拨打客服热线：10000");
		mHelpPop.setHintString(list, -1);
		mHelpPop.show();
	}


	/**
	 * Only the cancel icon is handled; other clicks inside the help dialog do nothing.
	 */
	private View.OnClickListener mHelpClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.iv_cancel) {
				mHelpPop.dismiss();
			}
		}
	};



	protected void initHeaderView() {
		mHeaderView = (LinearLayout) LayoutInflater.from(mAct).inflate(
				MyReSources.getIdByName(mAct.getApplicationContext(), "layout", "ack_n_crbt_list_header"), null);
		// Consumes every touch on the header so the list does not receive drags on the slider as
		// its own touches.
		mHeaderView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		mDSB = (N_DoubleSlipperBar) mHeaderView.findViewById(R.id.dsb_control);
		// Slider messages arrive on mDbsHandler, which acts on what values 1 and 2.
		mDSB.setRefreshHandler(mDbsHandler);
		CommonUI.setViewOnClick(mHeaderView, R.id.iv_lead, this);
		CommonUI.setViewOnClick(mHeaderView, R.id.iv_complete, this);
		CommonUI.setViewOnClick(mHeaderView, R.id.iv_audition, this);
	}

	/**
	 * Reports the header's vertical band offset by mBarHeight and clamped to start at 0, or null
	 * once the header has scrolled fully above. For example, header top 100, mBarHeight 50 and
	 * height 300 give [50, 350]; top 20 gives [0, 270]; top -400 gives -150, below zero, so null.
	 */
	@Override
	public ArrayList<int[]> getRestrictedSpace() {
		ArrayList<int[]> list = null;
		if (mHeaderView != null) {
			list = new ArrayList<int[]>();
			int[] xy = new int[2];
			mHeaderView.getLocationOnScreen(xy);
			if(xy[1] - mBarHeight + mHeaderView.getHeight() <0){
				list = null;
			}else{
				int[] yy = new int[2];
				yy[0] = Math.max(xy[1] - mBarHeight, 0);
				yy[1] = xy[1] - mBarHeight + mHeaderView.getHeight();
				list.add(yy);
			}
		}
		return list;
	}



	protected void initListener() {
		// These two views live in the activity layout, so they are found through mAct rather than
		// the header.
		CommonUI.setViewOnClick(mAct, R.id.iv_menu, mAct.menuClickListener);
		CommonUI.setViewOnClick(mAct, R.id.iv_help, this);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.iv_help){
			initHelpPopWindow();
		}else if(id == R.id.iv_lead){
			leadMusicFromWorks();
		}else if(id == R.id.iv_complete){
			goTocomplete();
		}else if(id == R.id.iv_audition){
			goToListen();
		}else if(id == R.id.iv_control){
			// The control icon's tag is the clip's file path, the same key clickControl uses to
			// find the view again.
			Object obj = v.getTag();
			if(obj != null && obj instanceof String){
				clickControl(obj);
			}
		}else if(id == R.id.iv_delete){
			Object obj = v.getTag();
			if(obj != null && obj instanceof Integer){
				int position = (Integer)obj;
				boolean isPlaying =false;
				// If the open swiped row is the one playing, clickControl on the same path toggles
				// it (status 1 pauses) before the adapter removes the row, and isPlaying is passed
				// to the adapter.
				if(mLastSlideViewWithStatusOn != null){
					CrbtListStorageUnit unit = (CrbtListStorageUnit) mLastSlideViewWithStatusOn.getTag();
					if(unit != null){
						String lastFilePath = unit.m_filename;
						if(lastFilePath != null && lastFilePath.equals((String) mLastClickObj)){
							isPlaying = true;
							clickControl(lastFilePath);
						}
					}
				}
				onTouchItem(position);
				if(mCrbtAdapter!=null){
					mCrbtAdapter.deleteOndeImte(position,isPlaying);
				}
				// When a row still owns the player, message 4 after 200 ms sets its pause icon
				// again if the player status is 1, once the adapter has changed the rows.
				if(mLastClickObj!=null){
					Message msg = Message.obtain();
					msg.what = 4;
					m_refreshHandler.sendMessageDelayed(msg, 200);
				}
			}
		}
	}

	/**
	 * Toggles playback for the row whose control is tagged obj. The first click claims the player
	 * for that row; a repeat click on the same path continues at status 2 and pauses at status 1;
	 * a click on another path resets the old row's icon and plays the new file. Each new play
	 * resets the audition label and pauses service music first. Nothing happens if the control
	 * view is not currently in the list.
	 */
	private void clickControl(Object obj) {
		ImageView control = (ImageView) mListView.findViewWithTag(obj);
		if(control != null&& mCrbtAdapter!=null){
			if(mLastClickObj==null){
				mLastClickObj = obj;
				control.setBackgroundResource(R.drawable.ack_n_crbt_pause_s);
				//试听默认为暂停
				CommonUI.setTextViewString(mHeaderView, R.id.tv_audition, "试听");

				AppTools.pauseServiceMusic();
				m_player.play((String) obj);
			}else{
				if(((String)obj).equals((String)mLastClickObj)){
					if (m_player.getStatus() == 2) {
						control.setBackgroundResource(R.drawable.ack_n_crbt_pause_s);
						m_player.continuePlay();
					} else if (m_player.getStatus() == 1) {
						control.setBackgroundResource(R.drawable.ack_n_crbt_play_s);
						m_player.pause();
					}
				}else{
					ImageView lastImageView = (ImageView) mListView.findViewWithTag(mLastClickObj);
					if(lastImageView != null){
						lastImageView.setBackgroundResource(R.drawable.ack_n_crbt_play_s);
					}
					control.setBackgroundResource(R.drawable.ack_n_crbt_pause_s);
					//试听默认为暂停
					CommonUI.setTextViewString(mHeaderView, R.id.tv_audition, "试听");
					AppTools.pauseServiceMusic();
					m_player.play((String) obj);
					mLastClickObj = obj;
				}
			}
		}
	}

	/**
	 * Hands the player back to the header: resets the owning row's icon to play and clears
	 * mLastClickObj, which lets the observer and slider handlers act again.
	 */
	private void refreshCompelteMusicView(){
		if(mLastClickObj!=null&&mCrbtAdapter!=null&&mListView!=null){
			ImageView view = (ImageView) mListView.findViewWithTag(mLastClickObj);
			if(view!=null){
				view.setBackgroundResource(R.drawable.ack_n_crbt_play_s);
			}
			mLastClickObj=null;
		}
	}

	/**
	 * Needs a chosen record. The service is started first so mSavePath is set for saveCrbt, and
	 * the flag is set before the thread starts so its loop runs.
	 */
	private void goTocomplete() {
		if (m_recordStorageUnit != null) {
			startServiceToTransform();
			showProgressDialog();
			mIsNeedShowPop = true;
			new Thread(transformRunnable).start();
		}
	}



	/**
	 * Header audition toggle. If a list row owns the player, the clip restarts from the slider
	 * start; status 1 pauses; status 2 restarts when the slider start moved since the last play
	 * and otherwise continues; any other status plays from the start. The label reads 暂停 while the
	 * clip plays and 试听 otherwise.
	 */
	private void goToListen() {
		if (m_recordStorageUnit != null && mDSB != null) {
			int start = mDSB.getCurrentStartTime();
			if (m_player != null) {
				if(mLastClickObj!=null){
					CommonUI.setTextViewString(mHeaderView, R.id.tv_audition, "暂停");
					mStartTime = start;
					crbtPlay();
				} else if (m_player.getStatus() == 1) {
					CommonUI.setTextViewString(mHeaderView, R.id.tv_audition, "试听");
					crbtPause();
				} else if (m_player.getStatus() == 2) {// 暂停状态，不同选择
					CommonUI.setTextViewString(mHeaderView, R.id.tv_audition, "暂停");
					if (start != mStartTime) {
						mStartTime = start;
						crbtPlay();
					} else {
						crbtContinue();
					}
				} else {
					CommonUI.setTextViewString(mHeaderView, R.id.tv_audition, "暂停");
					mStartTime = start;
					crbtPlay();
				}
			}
		}
	}

	/**
	 * 此方法提交转换的起止时间点，随即开始转换
	 */
	protected void startServiceToTransform() {
		Intent intent = new Intent(mAct, AutoCrbtTransformService.class);
		Bundle bundle = new Bundle();
		// Re-reads the range from the slider, so the output follows the slider even if it moved
		// after the last audition. For example, start 10 with interval 48000 gives end 58, sent as
		// 10000 and 58000.
		if (mDSB != null) {
			mStartTime = mDSB.getCurrentStartTime();
			mEndTime = mStartTime + mDSB.getCurrentInterval()/1000;
		}

		bundle.putInt("crbt_start_time", mStartTime * 1000);
		bundle.putInt("crbt_end_time", mEndTime * 1000);
		bundle.putString("crbt_source_file", m_recordStorageUnit.m_file_name);
		// A timestamp file name keeps each output separate; the path is kept for saveCrbt.
		mSavePath = HomeConstant.getRecordDir() + "/"
				+ System.currentTimeMillis() + ".wav";
		bundle.putString("crbt_save_file", mSavePath);
		intent.putExtras(bundle);
		mAct.startService(intent);
	}


	/**
	 * Runs off the UI thread, polling the service's static percent every 300 ms and posting it to
	 * mDialogHandler with a maximum of 100. At 100 or more it stops looping, resets the static
	 * percent to 0 so the next conversion starts from zero, and posts -100 to close the dialog;
	 * after the loop it signals m_transformHandler to save the clip.
	 */
	protected Runnable transformRunnable = new Runnable() {

		@Override
		public void run() {
			while (mIsNeedShowPop) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					// Restores the interrupt flag; the loop still keeps polling.
					Thread.currentThread().interrupt();
				}
				int percent = AutoCrbtTransformService.m_percent;
				Message msg = new Message();
				msg.arg1 = percent;
				msg.arg2 = 100;
				mDialogHandler.sendMessage(msg);
				if (percent >= 100) {
					mIsNeedShowPop = false;
					Message stop = new Message();
					stop.arg1 = -100;
					AutoCrbtTransformService.m_percent = 0;
					mDialogHandler.sendMessage(stop);
				}
			}
			m_transformHandler.sendEmptyMessage(0);
		}
	};
	/**
	 * -100 is a close signal that no real percent reaches; any other arg1 updates the dialog bar.
	 */
	protected Handler mDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int progress = msg.arg1;
			int max = msg.arg2;
			if (progress == -100) {
				hideProgressDialog();
			} else {
				setDialogProgress(progress, max);
			}
		};
	};
	/**
	 * Reuses one dialog and configures and shows it only when not already visible, so repeated
	 * calls do not stack dialogs.
	 */
	private void showProgressDialog() {
		if(mProgressDialog==null){
			mProgressDialog = new ProgressDialog(mAct, R.style.ack_noTitleDialog);
		}
		if(!mProgressDialog.isShowing()){
			mProgressDialog.setIsShowControl(false);
			mProgressDialog.setTitleString("正在为您处理，请稍后");
			mProgressDialog.show();
		}
	}

	private void hideProgressDialog() {
		if(mProgressDialog!=null){
			mProgressDialog.dismiss();
		}
	}

	private void setDialogProgress(int progress,int max) {
		if (mProgressDialog!=null) {
			mProgressDialog.setProgress(progress, max);
		}
	}

	/**
	 * 转换完成后，保存彩铃记录，此时刷新UI进行下一步操作（刷新本地彩铃管理列表）
	 */
	private Handler m_transformHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			saveCrbt();
			// Releasing the observer stops the player and clears any row ownership before the list
			// is rebuilt with the new clip.
			releasePlayObserver();
			// 重置‘audition’的文本
			CommonUI.setTextViewString(mHeaderView, R.id.tv_audition, "试听");
			loadMyCrbtList();
		}

	};

	/**
	 * 将制作好的彩铃记录于本地彩铃列表
	 */
	private void saveCrbt() {
		// The current time as m_local_works_id makes the new clip sort first in loadMyCrbtList,
		// which orders by that id descending; the clip name and song name both take the record's
		// song name.
		CrbtListStorage crbtStorage = new CrbtListStorage();
		CrbtListStorageUnit unit = new CrbtListStorageUnit();
		unit.m_local_works_id  = System.currentTimeMillis();
		unit.m_crbtname = m_recordStorageUnit.m_song_name;
		unit.m_filename = mSavePath;
		unit.m_isUsing = "false";
		unit.m_singername = m_recordStorageUnit.m_singer_name;
		unit.m_songname = m_recordStorageUnit.m_song_name;
		unit.m_timeStamp = CommonTools.dataFormat(System.currentTimeMillis());
		crbtStorage.saveCrbt(unit);
	}

	/**
	 * Picks the newest qualifying recording. With none, the header shows a prompt and the slider
	 * gets 48000 as its duration. Otherwise the loop keeps the first unit and replaces it with any
	 * later unit that has a larger m_local_works_id and a duration of at least 48000; for ids 3,
	 * 8, 5 it settles on 8.
	 */
	private void loadAllRecordList() {
		if (m_record_storage == null) {
			m_record_storage = new RecordListStorage();
		}
		ArrayList<RecordListStorageUnit> recordList = m_record_storage.getCrbtData();
		recordList = partCrbtRecordList(recordList);
		if (recordList == null || recordList.size() == 0) {
			CommonUI.setTextViewString(mHeaderView, R.id.tv_song, "您没有录音文件，赶紧去录制一曲吧" );
			if (mDSB != null) {
				mDSB.setDuration(48000);
			}
			return;
		}
		RecordListStorageUnit temp = null;
		int listsize = recordList.size();
		for (int i = 0; i < listsize; i++) {
			RecordListStorageUnit unit = recordList.get(i);
			if (unit != null) {
				if (temp == null) {
					temp = unit;
				} else if (temp.m_local_works_id < unit.m_local_works_id) {
					if (unit.m_duration >= 48000) {
						temp = unit;
					}
				}
				m_recordStorageUnit = temp;
			}
		}
		// The filter drops nulls, so the first pass above always assigns m_recordStorageUnit and
		// it is not null here.
		refreshCrbtRecordInformation(m_recordStorageUnit.m_duration);
	}

	/**
	 * Keeps only non-null recordings longer than 50000, so every result also passes the 48000 test
	 * in loadAllRecordList. A blank or "NULL" singer becomes the user's nickname when user info
	 * exists, and a blank or "NULL" song name becomes a default title. The units are edited in
	 * place.
	 */
	private ArrayList<RecordListStorageUnit> partCrbtRecordList(ArrayList<RecordListStorageUnit> recordList) {
		if (recordList == null) {
			return null;
		}
		ArrayList<RecordListStorageUnit> resultList = new ArrayList<RecordListStorageUnit>();
		int listsize = recordList.size();
		for (int i = 0; i < listsize; i++) {
			RecordListStorageUnit unit = recordList.get(i);
			if (unit != null) {
				if (unit.m_duration > 50000) {
					String songName = unit.m_song_name;
					String signame = unit.m_singer_name;
					UserInfo uInfo = Home.getInstance(mAct).getHomeModel().getUserInfo();
					if (uInfo != null) {
						if(AppTools.isNull(signame) || "NULL".equalsIgnoreCase(signame)){
							signame = uInfo.m_nick_name;
						}
					}
					if(AppTools.isNull(songName) || "NULL".equalsIgnoreCase(songName)){
						songName = "未命名歌曲";
					}
					unit.m_song_name = songName;
					unit.m_singer_name = signame;
					resultList.add(unit);
				}
			}
		}

		return resultList;
	}

	/**
	 * Rebuilds the adapter from stored clips in descending m_local_works_id order. For more than
	 * one clip it repeatedly finds the largest id, removes it from the fetched list and appends
	 * it, so ids 5, 9, 7 become 9, 7, 5 and the fetched list ends empty; ties keep the earlier
	 * entry first because the comparison is strict.
	 */
	private void loadMyCrbtList() {
		if (m_crbtStorage == null) {
			m_crbtStorage = new CrbtListStorage();
		}
		ArrayList<CrbtListStorageUnit> list = m_crbtStorage.getCrbtData();
		CrbtListStorageUnit oldUnit = null;
		// 排序
		ArrayList<CrbtListStorageUnit> sortList = new ArrayList<CrbtListStorageUnit>();
		if (list.size() > 1) {
			while (list.size() > 0) {
				oldUnit = list.get(0);
				int index = 0;
				int listSize = list.size();
				for (int i = 0; i < listSize; i++) {
					CrbtListStorageUnit item = list.get(i);
					if (item != null) {
						if (oldUnit.m_local_works_id < item.m_local_works_id) {
							oldUnit = item;
							index  = i;
						}
					}
				}
				list.remove(index);
				sortList.add(oldUnit);
			}
		} else {
			// Zero or one clip needs no sorting and is used as fetched.
			sortList = list;
		}

		// The shared player goes to the adapter, so rows and header drive the same MusicPlayer;
		// this fragment fills both trailing parameters.
		mCrbtAdapter = new N_CrbtHomeAdapter(mAct, sortList, m_player, m_crbtStorage,this,this);
		mListView.setAdapter(mCrbtAdapter);
	}

	/**
	 * Message 5 from the player resets the owning row's icon, clears row ownership and restores
	 * the audition label.
	 */
	private void setHandlerForPlayer() {
		// Bound to the calling thread's looper, which is the UI thread when reached from the
		// fragment lifecycle.
		Handler mHandler = new Handler(Looper.myLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 5:
					if (mCrbtAdapter != null) {
						refreshCompelteMusicView();
						CommonUI.setTextViewString(mHeaderView, R.id.tv_audition, "试听");
					}
					break;
				default:
					break;
				}
			}
		};
		if (m_player != null) {
			m_player.setHandler(mHandler);
		}
	}

	/**
	 * Registered once from onActivityCreated and unregistered in onDestroy.
	 */
	public void createPhoneListener() {
		TelephonyManager tm = (TelephonyManager) mAct.getSystemService(Context.TELEPHONY_SERVICE);

		// 创建一个监听对象，监听电话相关状态
		mPhoneListener = new OnePhoneStateListener();
		tm.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * Only an incoming ring acts: it pauses the clip when the player reports playing and mDuration
	 * is nonzero; going off-hook or idle changes nothing.
	 */
	class OnePhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_OFFHOOK: // 电话拨出
				break;
			case TelephonyManager.CALL_STATE_RINGING: // 电话进来
				if (m_player != null) {
					if (m_player.isPlaying()) {
						crbtPause();
					}
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE: // 通话结束 ，无电话
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}

	private void play(String filePath) {
		if (AppTools.isNull(filePath)) {
			return;
		}
		stop();
		if (m_player == null) {
			m_player = new MusicPlayer();
			setHandlerForPlayer();
		}
		AppTools.pauseServiceMusic();
		m_player.play(filePath);
	}

	private void stop() {
		if (m_player != null) {
			m_player.stop();
		}
	}

	/**
	 * Plays the chosen clip from the slider start. It does nothing for a zero duration; otherwise
	 * it stops the player, re-reads start and end, takes ownership back from any list row, and
	 * starts a fresh observer before positionPlay so the clip end is watched. A start of 12 seeks
	 * to 12000.
	 */
	private void crbtPlay() {
		if (m_player != null) {
			if (mDuration != 0) {
				m_player.stop();
				if (mDSB != null) {
					mStartTime = mDSB.getCurrentStartTime();

					mEndTime = mStartTime + mDSB.getCurrentInterval()/1000;
				}
				if (mCrbtAdapter != null) {
					refreshCompelteMusicView();
				}
				AppTools.pauseServiceMusic();
				createPlayObeserver();
				m_player.positionPlay(m_recordStorageUnit.m_file_name, mStartTime * 1000);
			}
		}
	}

	/**
	 * Stops playback and opens the import screen; its result comes back in onActivityResult under
	 * request code 3.
	 */
	protected void leadMusicFromWorks() {
		stop();
		//试听默认为暂停
		CommonUI.setTextViewString(mHeaderView, R.id.tv_audition, "试听");
		Intent intent = new Intent(mAct, CrbtLeadActivity.class);
		startActivityForResult(intent, 3);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reads the same keys as initData; a missing duration reads as 0, which leaves the slider
		// duration unchanged and disables audition.
		if ((requestCode == 3) && (data != null)) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				if (m_recordStorageUnit == null) {
					m_recordStorageUnit = new RecordListStorageUnit();
				}
				m_recordStorageUnit.m_file_name = bundle
						.getString("record_file_name");
				m_recordStorageUnit.m_local_works_id = bundle
						.getLong("record_local_works_id");
				m_recordStorageUnit.m_duration = bundle
						.getInt("record_media_duration");
				m_recordStorageUnit.m_media_code = bundle
						.getString("record_media_code");
				m_recordStorageUnit.m_song_name = bundle
						.getString("record_song_name");
				m_recordStorageUnit.m_singer_name = bundle
						.getString("record_singer_name");
				mDuration = m_recordStorageUnit.m_duration;
				refreshCrbtRecordInformation(m_recordStorageUnit.m_duration);
			}
		}
	}

	/**
	 * Cancels any running observer first so only one thread watches for the clip end.
	 */
	protected void createPlayObeserver() {
		if (mObeserverRunnable != null) {
			mObeserverRunnable.cancel();
			mObeserverRunnable = null;
		}
		mObeserverRunnable = new CrbtObserverRunnable();
		new Thread(mObeserverRunnable).start();
	}

	/**
	 * Stops the observer, returns the player to the header and stops playback.
	 */
	protected void releasePlayObserver() {
		if (mObeserverRunnable != null) {
			mObeserverRunnable.cancel();
			mObeserverRunnable = null;
		}
		if (mCrbtAdapter != null) {
			refreshCompelteMusicView();
		}
		stop();
	}

	/**
	 * Polls the player every 300 ms while the header clip plays; when it posts message 3 it passes
	 * itself, so m_refreshHandler can ignore an observer that was already replaced.
	 */
	private class CrbtObserverRunnable implements Runnable {

		/**
		 * Checked once per pass, so a cancel takes effect within about one 300 ms sleep.
		 */
		private boolean mIsRunnable = true;

		private void cancel() {
			mIsRunnable = false;
		}

		@Override
		public void run() {

			while (mIsRunnable) {

				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (m_player != null) {
					int current_audio_time = m_player.getCurrentTime();

					// Once a list row owns the player, this loop ends. Once playback reaches the
					// clip end, this loop ends and the UI thread resets the audition label and
					// releases the observer.
					if (mLastClickObj != null) {
						cancel();
					} else if (current_audio_time >= mEndTime * 1000) {
						cancel();
						Message msg = Message.obtain();
						msg.what = 3;
						msg.obj = this;
						m_refreshHandler.sendMessage(msg);
					}
				}
			}
		}
	}


	/**
	 * Pause and continue are ignored while no record with a duration is loaded.
	 */
	private void crbtPause() {
		if (m_player != null) {
			if (mDuration != 0) {
				m_player.pause();
			}
		}
	}

	private void crbtContinue() {
		if (m_player != null) {
			if (mDuration != 0) {
				// Service music is paused again before resuming, as in every play path.
				AppTools.pauseServiceMusic();
				m_player.continuePlay();
			}
		}
	}

	@Override
	public void onFLoaded(Bitmap response, Object tag) {
	}

	/**
	 * Any HTTP response or error just hides the progress bar.
	 */
	@Override
	public void onFHttpRespondContent(int requestType, int state,
			String responseContent, Header[] headers, Object tag) {
		hideProgress();
	}

	@Override
	public void onFException(int requestType, Exception error, Object tag) {
		hideProgress();
	}

	/**
	 * These helpers post to m_refreshHandler instead of touching views, so they can be called off
	 * the UI thread.
	 */
	protected void showProgress() {
		Message msg = Message.obtain();
		msg.what = 1;
		m_refreshHandler.sendMessage(msg);
	}

	protected void hideProgress() {
		Message msg = Message.obtain();
		msg.what = 0;
		m_refreshHandler.sendMessage(msg);
	}

	protected void sendDescMessage(String desc) {
		Message msg = Message.obtain();
		msg.what = 2;
		msg.obj = desc;
		m_refreshHandler.sendMessage(msg);
	}

	/**
	 * Message codes: 1 shows and 0 hides the activity progress bar (0 also hides the common
	 * progress view), 2 shows msg.obj as a toast, 3 ends a header audition, 4 restores a playing
	 * row's pause icon.
	 */
	private Handler m_refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				ProgressBar pb = (ProgressBar) mAct
						.findViewById(R.id.pb_main);
				if (msg.what == 1) {
					pb.setVisibility(View.VISIBLE);
				} else if (msg.what == 0) {
					pb.setVisibility(View.GONE);
					CommonUI.hideProgressView();
				} else if (msg.what == 2) {
					String desc = (String) msg.obj;
					AppTools.showTost(desc);
				} else if (msg.what == 3) {
					CommonUI.setTextViewString(mHeaderView, R.id.tv_audition, "试听");
					// Only the current observer may release, and only while no list row owns the
					// player, so a late message cannot stop a row's playback.
					if (msg.obj == mObeserverRunnable && mLastClickObj == null) {
						releasePlayObserver();
					}
				} else if(msg.what == 4){
					if(mLastClickObj!=null&&m_player!=null){
						if(m_player.getStatus()==1){
							ImageView view = (ImageView) mListView.findViewWithTag(mLastClickObj);
							if(view!=null){
								view.setBackgroundResource(R.drawable.ack_n_crbt_pause_s);
							}
						}
					}
				}
			}
		}
	};

	/**
	 * Drag hooks from the slider, ignored while a list row owns the player: 1 saves the status and
	 * stops, and 2 replays from the new start only when the saved status was 1.
	 */
	Handler mDbsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				if (msg.what == 1) {
					if (m_player != null&&mLastClickObj==null) {
						mLastState = m_player.getStatus();
						stop();
					}
				} else if (msg.what == 2) {
					if(mLastClickObj==null&&mDSB!=null){
						int start = mDSB.getCurrentStartTime();
						if (mLastState == 1) {
							mStartTime = start;
							crbtPlay();
						}
					}
				}
			}
		}
	};

	/**
	 * A touch anywhere on the list closes the open swiped row; returning false lets the list still
	 * handle the touch.
	 */
	View.OnTouchListener mListViewOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (mLastSlideViewWithStatusOn != null) {
					mLastSlideViewWithStatusOn.shrink();
					mLastSlideViewWithStatusOn = null;
				}
				break;
			}
			return false;
		}

	};

	/**
	 * Keeps at most one row swiped open. With a row open, it closes it and opens the row at
	 * position only if position is not -1 and differs from prePosition, which only that branch
	 * updates. For example, with row 2 open and prePosition -1, a slide on 3 opens 3 and sets
	 * prePosition to 3; a second slide on 3 just closes it.
	 */
	@Override
	public void onSlide(int position) {
		if(mCrbtAdapter!=null){
			if (mLastSlideViewWithStatusOn != null) {
				mLastSlideViewWithStatusOn.shrink();
				mLastSlideViewWithStatusOn = null;
				if(position!=-1&&position != prePosition){
					if(mCrbtAdapter!=null&&mListView!=null){
						prePosition = position;
						mLastSlideViewWithStatusOn = (SlideView) mListView.findViewWithTag(mCrbtAdapter.getItem(position));
						mLastSlideViewWithStatusOn.showHolderView();
					}
				}
			} else {
				if(mCrbtAdapter!=null&&mListView!=null){
					mLastSlideViewWithStatusOn = (SlideView) mListView.findViewWithTag(mCrbtAdapter.getItem(position));
					mLastSlideViewWithStatusOn.showHolderView();
				}
			}
		}
	}

	/**
	 * Closes the open swiped row; position is not used.
	 */
	@Override
	public void onTouchItem(int position) {
		if (mLastSlideViewWithStatusOn != null) {
			mLastSlideViewWithStatusOn.shrink();
			mLastSlideViewWithStatusOn = null;
		}
	}

	/**
	 * Last row opened by the replacing branch of onSlide; -1 until then.
	 */
	private int prePosition = -1;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any scroll state change closes the open swiped row.
		onTouchItem(0);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}

}
