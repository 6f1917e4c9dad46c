/*
 * Plays a music video on a SurfaceView, either a single URL passed in the intent or one entry of a
 * passed list with previous/next navigation. Playback begins in initStart, which only proceeds
 * once the activity is resumed and the surface exists, so it is called from both onResume and
 * surfaceCreated and whichever runs second starts the video. A background runnable posts a message
 * every 300 ms to ServiceHanler, which refreshes the time labels and seek bar and auto-hides the
 * top and bottom bars after idle time. MusicPlayer reports its state changes through
 * m_completionHandler, whose completion branch advances to the next list item. The flags
 * m_isSurfaceCreate, m_isDrag and mIsStoping are shared between these paths and gate most actions.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.N_MvListInfo;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.receiver.JPushReceiver;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.util.MusicPlayer;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class N_MvPlayActivity extends BaseActivity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener, View.OnClickListener
{
	/**
	 * Player position and duration in milliseconds, as read in freshDuration; m_total also becomes
	 * the seek bar maximum.
	 */
	private int m_total;
	private int m_position;
	/**
	 * Last status read from the player; the code treats 1 as playing and 2 as paused.
	 */
	private int m_musicStatus;
	/**
	 * Milliseconds without a click after which the periodic refresh hides the control bars.
	 */
	private static final int IDLE_HIDE_CONTROL = 5000;
	private long m_lastClickTime;

	public static final String KEY_MV_NAME = "mv_name";
	public static final String KEY_MV_URL = "mv_url";
	public static final String KEY_MV_LIST_INFO = "mv_list_info";

	/**
	 * Current fit of the surface: 1 means sized to the screen height and 0 means sized to the
	 * screen width. A double tap flips it.
	 */
	private int m_videoType = 0;
	private int m_videoWidth;
	private int m_videoHeight;
	/**
	 * True when no first tap is pending. A tap that finds it false is treated as the second tap of
	 * a double tap.
	 */
	private boolean m_waitDouble = true;

	private ArrayList<SongMediaInfo> mMediaList;
	/**
	 * -1 means single-URL mode. Otherwise it indexes mMediaList, and previous/next navigation is
	 * enabled.
	 */
	private int mCurrentIndex = -1;

	private String m_worksName;
	private String m_worksUrl;

	/**
	 * True while the user drags the seek bar. Progress updates and bar hiding are suspended until
	 * the drag ends.
	 */
	private boolean m_isDrag = false;

	/**
	 * Whether the bars should stay visible. A single tap sets it true, and the idle check sets it
	 * false.
	 */
	private boolean m_ShowControl = true;

	private Handler m_handler;
	private ServiceThread m_thread;

	/**
	 * Set only between surfaceCreated and surfaceDestroyed; play, navigation and tap handling do
	 * nothing while it is false.
	 */
	private boolean m_isSurfaceCreate = false;

	private boolean mIsOnResume = false;
	/**
	 * Guards initStart so a video is started once per surface lifetime.
	 */
	private boolean mIsInitStarted = false;

	private MusicPlayer m_player;
	private SurfaceView m_SurfaceView;
	private SurfaceHolder m_SurfaceHolder;

	private RelativeLayout m_bufferView;

	private int mScreenWidth;
	private int mScreenHeight;
	private boolean mIsCreate;
	/**
	 * Set when the player reports a stop, so that a completion message arriving afterwards is
	 * ignored once instead of skipping to the next item.
	 */
	private boolean mIsStoping;
	private OnePhoneStateListener mPhoneListener;

	/**
	 * Receives MusicPlayer state messages on the main thread. Code 4 hides the buffering overlay
	 * and shows the pause icon, 3 marks a stop, and 5 is playback completion.
	 */
	private Handler m_completionHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 4)
			{// 准备完成
				mIsStoping = false;
				m_bufferView.setVisibility(View.GONE);
				CommonUI.setImageViewSource(N_MvPlayActivity.this, R.id.iv_mv_play, R.drawable.ack_n_play_pause_s);

			} else if (msg.what == 3)
			{// 已停止
				mIsStoping = true;
			} else if (msg.what == 1)
			{
			} else if (msg.what == 5)
			{// 播放完成
				// A completion right after a stop report only clears the flag. A completion with
				// no preceding stop report, meaning a natural end, advances with completion=true,
				// so the activity leaves at the end of the list.
				if (mIsStoping)
				{
					mIsStoping = false;
				} else
				{
					nextClick(true);
				}
			}
		}
	};

	/**
	 * Lets the single-tap timer thread toggle the bars on the main thread, because views must not
	 * be touched from that worker thread.
	 */
	private Handler m_refreshViewHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			refreshControlVisable(1);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_n_mv_play"));

		// Full setup is deferred to the first onResume; this flag makes it run once per instance.
		mIsCreate = true;
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		AppTools.setGlobalControlIsLock(true);

		// 暂停后台音乐服务的播放
		if (MusicControllerServices.getInstance() != null)
		{
			MusicControllerServices.getInstance().controlPlayPause();
		}

		mIsOnResume = true;
		m_lastClickTime = System.currentTimeMillis();

		// Runs once only: returning from onPause does not rebuild the player or resume playback.
		// createPlayer registers the surface callback, so usually surfaceCreated fires later and
		// calls initStart itself.
		if (mIsCreate)
		{
			mIsCreate = false;
			initData();
			initView();
			initListener();

			createPlayer();
			startService();

			createPhoneListener();

			if (m_isSurfaceCreate)
			{
				initStart();
			}
		}
	}

	@Override
	protected void onPause()
	{
		// Pausing here is not undone in onResume, so the user must press play after returning.
		pause();
		mIsOnResume = false;
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		// Stops the refresh thread and releases the player before unregistering the call listener.
		// Clearing the stored video position means a later session does not resume from it.
		release();
		if (mPhoneListener != null)
		{
			TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			telephony.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
			mPhoneListener = null;
		}
		AppTools.setGlobalViewIsLock(false);
		Home.getInstance(getApplicationContext()).setVideoLastPosition(0);
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		// When the push flag is set, back clears it and opens the Home window instead of closing
		// the activity. This path is also taken when the last list item completes.
		if (JPushReceiver.RECEIVED)
		{
			JPushReceiver.RECEIVED = false;
			Home.getInstance(this).showWindow(this);
		} else
		{
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	protected void initData()
	{
		// Screen size in pixels, used as the reference for fitting the video surface.
		int[] dm = CommonTools.getScreenDisplay(this);
		mScreenWidth = dm[0];
		mScreenHeight = dm[1];

		Bundle bundle = getIntent().getExtras();

		if (bundle != null)
		{
			m_worksName = bundle.getString(KEY_MV_NAME);
			m_worksUrl = bundle.getString(KEY_MV_URL);
			// An empty URL means the caller passed a list; mPosition selects the starting item. If
			// neither is present, m_worksUrl stays empty and mCurrentIndex stays -1.
			if (AppTools.isNull(m_worksUrl))
			{
				// 通过列表MV进来
				N_MvListInfo mvListInfo = (N_MvListInfo) bundle.getSerializable(KEY_MV_LIST_INFO);

				if (mvListInfo != null)
				{
					mCurrentIndex = mvListInfo.mPosition;
					mMediaList = mvListInfo.mMvList;
				}
			}
		}
	}

	protected void initView()
	{
		refreshMvTitle(m_worksName);

		m_bufferView = (RelativeLayout) findViewById(R.id.layoutBuffer);
	}

	/**
	 * 创建电话来电监听
	 */
	public void createPhoneListener()
	{
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mPhoneListener = new OnePhoneStateListener();
		telephony.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * Pauses playback when the phone starts ringing. Other call states are ignored, and playback
	 * is not resumed afterwards.
	 */
	private class OnePhoneStateListener extends PhoneStateListener
	{
		@Override
		public void onCallStateChanged(int state, String incomingNumber)
		{
			switch (state)
			{
			case TelephonyManager.CALL_STATE_RINGING:
				pause();
				break;
			default:
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}

	private void initListener()
	{
		CommonUI.setViewOnClick(this, R.id.iv_back, this);
		CommonUI.setViewOnClick(this, R.id.iv_mv_play, this);
		
		CommonUI.setViewOnClick(this, R.id.layout_main, this);
		CommonUI.setViewOnClick(this, R.id.layout_bottom, this);
		CommonUI.setViewOnClick(this, R.id.layout_top, this);

		CommonUI.setViewOnClick(this, R.id.iv_mv_pre, this);
		CommonUI.setViewOnClick(this, R.id.iv_mv_next, this);
	}

	@Override
	public void onClick(View v)
	{

		// Any click, including taps on the bars, restarts the idle timer that auto-hides the
		// controls.
		m_lastClickTime = System.currentTimeMillis();

		int id = v.getId();
		if (id == R.id.iv_back)
		{
			onBackPressed();
		} else if (id == R.id.iv_mv_play)
		{
			if (m_isSurfaceCreate)
			{
				if (m_player == null)
				{
					createPlayer();
				} else
				{
					m_musicStatus = m_player.getStatus();
					// Status 1 pauses and 2 resumes; any other status restarts m_worksUrl from the
					// beginning.
					if (m_musicStatus == 1)
					{// 播放暂停
						pause();
					} else if (m_musicStatus == 2)
					{// 暂停继续播放
						continuePlay();
					} else
					{// 终止或停止状态
						play(m_worksUrl);
					}
				}
			}

		} else if (id == R.id.layout_main)
		{
			if (m_isSurfaceCreate)
			{
				// 双击放大缩小MV
				long lastClickTime = System.currentTimeMillis();
				// The first tap starts a 200 ms timer thread. A second tap within that window sets
				// m_waitDouble back to true, so the timer does nothing and only the resize runs.
				// Otherwise the timer shows or hides the bars through m_refreshViewHandler.
				if (m_waitDouble)
				{// 单击显示隐藏控制条
					m_waitDouble = false;
					new Thread(new Runnable()
					{
						public void run()
						{
							try
							{
								Thread.sleep(200);
								if (!m_waitDouble)
								{
									m_waitDouble = true;
									// 单击显示隐藏控制条
									m_ShowControl = true;
									m_refreshViewHandler.sendEmptyMessage(0);
								}
							} catch (InterruptedException e)
							{
								e.printStackTrace();
							}
						}
					}).start();
				} else
				{
					// 双击放大缩小MV
					m_waitDouble = true;
					if (m_videoType == 1 && m_videoWidth != 0)
					{
						// Fits the screen width while keeping the aspect ratio. For example, a
						// 640x360 video on a 1080x1920 screen gives a height of 360*1080/640 =
						// 607.
						changeSurfaceView(mScreenWidth, m_videoHeight * mScreenWidth / m_videoWidth); // 横屏
						m_videoType = 0;

					} else if (m_videoWidth != 0)
					{
						// Fits the screen height instead. The same 640x360 video gives a width of
						// 640*1920/360 = 3413, wider than the screen.
						changeSurfaceView(m_videoWidth * mScreenHeight / m_videoHeight, mScreenHeight); // 竖屏
						m_videoType = 1;
					}
					TextView v1 = (TextView) findViewById(R.id.tv_temp);
					v1.setText("");
				}

				m_lastClickTime = lastClickTime;
			}
		} else if (id == R.id.layout_bottom || id == R.id.layout_top)
		{// 底部View不响应
		} else if (id == R.id.iv_mv_pre)
		{// 播放上一个歌曲

			preClick();

		} else if (id == R.id.iv_mv_next)
		{// 播放下一个歌曲

			nextClick(false);
		}

	}

	private void release()
	{
		stopService();
		releasePlayer();
	}

	private void exitFullScreen()
	{
		WindowManager.LayoutParams attr = getWindow().getAttributes();
		attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attr);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	private void setFullScreen()
	{
		WindowManager.LayoutParams attr = getWindow().getAttributes();
		attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attr);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	private void preClick()
	{
		if (m_isSurfaceCreate)
		{
			// In single-URL mode, or at index 0, only the first-item toast is shown.
			if (mCurrentIndex >= 0 && mMediaList != null)
			{
				if (mCurrentIndex == 0)
				{
					AppTools.showTost("当前已经是第一首歌了");
				} else
				{
					int curPos = mCurrentIndex - 1;
					SongMediaInfo songInfo = mMediaList.get(curPos);

					if (songInfo != null)
					{
						refreshMvTitle(songInfo.m_media_name);
						play(songInfo.m_stero_media_url);
						// The index moves only after play is called with the new item's URL.
						mCurrentIndex = curPos;
					}
				}
			} else
			{
				AppTools.showTost("当前已经是第一首歌了");
			}
		}
	}

	private void nextClick(boolean completion)
	{
		if (m_isSurfaceCreate)
		{
			// 播放下一个歌曲
			if (mCurrentIndex >= 0 && mMediaList != null)
			{
				// At the last item, an automatic completion leaves the screen, while a manual next
				// only shows a toast.
				if (mCurrentIndex >= mMediaList.size() - 1)
				{
					if (completion)
					{
						onBackPressed();
					} else
					{
						AppTools.showTost("当前已经是最后一首歌了");
					}
				} else
				{
					mCurrentIndex = mCurrentIndex + 1;

					SongMediaInfo songInfo = mMediaList.get(mCurrentIndex);

					if (songInfo != null)
					{

						// 重置进度条位置
						SeekBar sb = (SeekBar) findViewById(R.id.n_seekbar);
						// Resets the seek bar using the previous video's duration until the next
						// refresh tick reads the new one.
						if (sb != null && !m_isDrag)
						{
							sb.setMax(m_total);
							sb.setProgress(0);
						}
						CommonUI.setTextViewString(this, R.id.tv_mv_position, "00:00");

						CommonUI.setImageViewSource(this, R.id.iv_mv_play, R.drawable.ack_n_play_play_s);

						refreshMvTitle(songInfo.m_media_name);

						play(songInfo.m_stero_media_url);
					}
				}
			} else
			{
				if (completion)
				{
					onBackPressed();
				} else
				{
					AppTools.showTost("当前已经是最后一首歌了");
				}
			}
		}
	}

	private void refreshMvTitle(String title)
	{
		TextView mvTitle = (TextView) findViewById(R.id.tv_mv_name);
		mvTitle.setText(title);
	}

	// -----------------------------
	private void createPlayer()
	{
		// The buffering overlay stays visible until the player sends message 4.
		m_bufferView.setVisibility(View.VISIBLE);

		m_player = new MusicPlayer();
		m_player.setHandler(m_completionHandler);
		m_player.setOnBufferingUpdateListener(this);
		m_SurfaceView = (SurfaceView) findViewById(R.id.sv_mv);
		if (m_SurfaceView != null)
		{
			m_SurfaceHolder = m_SurfaceView.getHolder();
			m_SurfaceHolder.addCallback(this);
			// Push-buffer surfaces are requested only on API levels below 14.
			if (Build.VERSION.SDK_INT < 14)
			{
				m_SurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			}
		}

		SeekBar sb = (SeekBar) findViewById(R.id.n_seekbar);
		if (sb != null)
		{
			sb.setOnSeekBarChangeListener(new SeekChangeListener());
		}

		CommonUI.setImageViewSource(this, R.id.iv_mv_play, R.drawable.ack_n_play_pause_s);

	}

	private void releasePlayer()
	{
		// 停止播放暂停播放，完成销毁播放对象
		if (m_player != null)
		{
			stop();
			m_player.release();
			mIsInitStarted = false;
		}
	}

	private void play(String url)
	{
		// 这里MV开始播放或者重复播放，这里必须要判断SurfaceView创建有没有好，否则会出错，主要在Surface刚创建时
		if (m_player != null && m_isSurfaceCreate)
		{
			m_bufferView.setVisibility(View.VISIBLE);
			// Stops any playing or paused video before loading the new URL. stop shows the play
			// icon, and the line after the load switches it back to pause.
			stop();
			m_worksUrl = url;
			m_player.play(url);
			CommonUI.setImageViewSource(this, R.id.iv_mv_play, R.drawable.ack_n_play_pause_s);
		}
	}

	private void replay()
	{
		// 这里MV开始播放或者重复播放，这里必须要判断SurfaceView创建有没有好，否则会出错，主要在Surface刚创建时
		if (m_player != null && m_isSurfaceCreate)
		{
			m_bufferView.setVisibility(View.VISIBLE);
			stop();
			m_player.play(m_worksUrl);
			CommonUI.setImageViewSource(this, R.id.iv_mv_play, R.drawable.ack_n_play_pause_s);
		}
	}

	/**
	 * Unlike play, this binds the surface holder, stops only when the player reports playing, and
	 * starts the URL at the given offset in milliseconds.
	 */
	private void playOnTime(String url, int time)
	{
		// 这里MV开始播放或者重复播放，这里必须要判断SurfaceView创建有没有好，否则会出错，主要在Surface刚创建时
		if (m_player != null && m_isSurfaceCreate)
		{
			m_bufferView.setVisibility(View.VISIBLE);

			// 切换的时候重置
			m_player.setHolder(m_SurfaceHolder);

			if (m_player.isPlaying())
			{
				m_player.stop();
			}
			m_worksUrl = url;
			m_player.positionPlay(url, time);
			CommonUI.setImageViewSource(this, R.id.iv_mv_play, R.drawable.ack_n_play_pause_s);
		}
	}

	private void continuePlay()
	{
		if (m_isSurfaceCreate)
		{
			CommonUI.setImageViewSource(this, R.id.iv_mv_play, R.drawable.ack_n_play_pause_s);
			if (m_player != null)
			{
				// 切换的时候重置
				m_player.setHolder(m_SurfaceHolder);

				m_player.continuePlay();
			}
		}
	}

	/**
	 * Seeks to a millisecond offset. It does not check m_isSurfaceCreate.
	 */
	private void posContinuePlay(int time)
	{
		if (m_player != null)
		{

			m_player.continuePositionPlay(time);
			CommonUI.setImageViewSource(this, R.id.iv_mv_play, R.drawable.ack_n_play_pause_s);
		}
	}

	private void pause()
	{
		// The icon switches to play even when the player is not in the playing state.
		CommonUI.setImageViewSource(this, R.id.iv_mv_play, R.drawable.ack_n_play_play_s);
		// 状态1: 播放中
		if (m_player != null && m_player.getStatus() == 1)
		{
			m_player.pause();
		}
	}

	private void stop()
	{
		CommonUI.setImageViewSource(this, R.id.iv_mv_play, R.drawable.ack_n_play_play_s);
		// 状态1: 播放中, 状态2: 已暂停
		if (m_player != null && (m_player.getStatus() == 1 || m_player.getStatus() == 2))
		{
			m_player.stop();
		}
	}

	// -----------------------------
	protected boolean refreshControlVisable(int type)
	{
		if (!m_isDrag)
		{
			View vTop = findViewById(R.id.layout_top);
			View vBottom = findViewById(R.id.layout_bottom);

			if (vTop != null && vBottom != null)
			{
				if (type == 1)
				{// 双击全屏
					if (vTop.getVisibility() == View.VISIBLE)
					{
						setFullScreen();
						vTop.setVisibility(View.GONE);
						vBottom.setVisibility(View.GONE);
					} else
					{
						exitFullScreen();
						vTop.setVisibility(View.VISIBLE);
						vBottom.setVisibility(View.VISIBLE);
					}
				} else
				{
					if (vTop.getVisibility() == View.VISIBLE)
					{// 设置定时时间
						long curTime = System.currentTimeMillis();
						// abs keeps the delay positive even if the clock moved backwards since the
						// last click.
						long delay = Math.abs(curTime - m_lastClickTime);
						if (delay > IDLE_HIDE_CONTROL)
						{// 时间大于指定时间隐藏
							m_ShowControl = false;
						}

						if (m_ShowControl)
						{
							exitFullScreen();
							vTop.setVisibility(View.VISIBLE);
							vBottom.setVisibility(View.VISIBLE);

						} else
						{
							setFullScreen();
							vTop.setVisibility(View.GONE);
							vBottom.setVisibility(View.GONE);
						}
					}
				}
				return m_ShowControl;
			}
		}

		return false;
	}

	protected void freshDuration()
	{
		if (m_player != null && m_player.isPrepared())
		{
			m_position = m_player.getCurrentTime(); // 获取当前进度
			m_total = m_player.getDuration(); // 获取视频总长度

			// 异常播放状态
			if (m_position == 0 && m_total == 0 && m_player.getStatus() == 1)
			{
				replay();
			} else
			{
				// Seconds clamped to 0..1800. For example, 754321 ms shows as 12:34, and a 2000000
				// ms duration shows as 30:00.
				int position = Math.min(30 * 60, Math.max(0, m_position / 1000));
				int total = Math.min(30 * 60, Math.max(0, m_total / 1000));

				// 显示不要反向逆行
				if (total < position)
				{
					total = position;
				}

				String sCurrTime = String.format("%02d:%02d", position / 60, position % 60);
				String sTotalTime = String.format("%02d:%02d", total / 60, total % 60);
				CommonUI.setTextViewString(this, R.id.tv_mv_position, sCurrTime);
				CommonUI.setTextViewString(this, R.id.tv_mv_duration, sTotalTime);

				// 显示时间上限为1800秒
				// 这里判断视频播放停止
				SeekBar sb = (SeekBar) findViewById(R.id.n_seekbar);
				// Position at or past a nonzero total is treated as the end: the bar and label
				// reset and the play icon is shown.
				if (m_position > 0 && m_position >= m_total)
				{
					if (sb != null && !m_isDrag)
					{
						sb.setMax(m_total);
						sb.setProgress(0);
					}
					CommonUI.setTextViewString(this, R.id.tv_mv_position, "00:00");
					CommonUI.setImageViewSource(this, R.id.iv_mv_play, R.drawable.ack_n_play_play_s);
				} else if (sb != null && !m_isDrag)
				{
					sb.setMax(m_total);
					sb.setProgress(m_position);
				}
			}
		}
	}

	// --控制服务
	protected void startService()
	{
		// Any previous loop is told to stop before a new handler and thread replace it.
		if (m_thread != null)
		{
			m_thread.terminate();
		}
		m_handler = new ServiceHanler();
		m_thread = new ServiceThread();
		new Thread(m_thread).start();
	}

	protected void stopService()
	{
		if (m_thread != null)
		{
			m_thread.terminate();
			m_thread = null;
			m_handler = null;
			System.gc();
		}
	}

	// 为进度条内容改变添加监听器
	private class SeekChangeListener implements SeekBar.OnSeekBarChangeListener
	{

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
			// 拖动期间不刷新进度条
			m_isDrag = true;
		}

		// 触摸停止时 跳转到拖动的位置继续播放
		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			m_isDrag = false;
			if (m_player != null)
			{
				// Progress is in milliseconds because the bar maximum is set to the duration; a
				// drop at or beyond the end stops playback instead of seeking.
				int pregress = seekBar.getProgress();
				int totalProgress = m_player.getDuration();
				if (pregress >= totalProgress)
				{
					stop();
				} else
				{
					m_lastClickTime = System.currentTimeMillis();
					posContinuePlay(pregress);
				}
			}
		}
	}

	private class ServiceHanler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			refreshControlVisable(0);
			if (m_player != null)
			{
				m_musicStatus = m_player.getStatus();
				// 刷新
				freshDuration();
			}
		}
	}

	protected class ServiceThread implements Runnable
	{
		/**
		 * Cleared by terminate; the loop then exits after its current sleep.
		 */
		boolean m_bRunning = true;

		public void terminate()
		{
			m_bRunning = false;
		}

		public void run()
		{
			while (m_bRunning)
			{
				try
				{
					// Ticks about every 300 ms, driving the progress refresh and the idle hide
					// check.
					Thread.sleep(300);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
					break;
				}
				// stopService clears m_handler, so a tick after shutdown sends nothing.
				if (m_handler != null)
				{
					m_handler.sendEmptyMessage(0);
				}
			}
		}
	}

	private void changeSurfaceView(int width, int height)
	{
		// Writes the new size into the surface's existing RelativeLayout params.
		m_SurfaceView = (SurfaceView) findViewById(R.id.sv_mv);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) m_SurfaceView.getLayoutParams();
		params.width = width;
		params.height = height;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent)
	{
		// Refits the surface to the screen height only when the reported video size changes. For
		// example, 1280x720 on a 1920-pixel-tall screen gives a width of 1280*1920/720 = 3413.
		if (mp != null && mp.getVideoHeight() != 0)
		{
			if (m_videoHeight != mp.getVideoHeight() || m_videoWidth != mp.getVideoWidth())
			{
				m_videoHeight = mp.getVideoHeight();
				m_videoWidth = mp.getVideoWidth();
				if (m_videoWidth != 0)
				{
					changeSurfaceView(m_videoWidth * mScreenHeight / m_videoHeight, mScreenHeight); // 竖屏
				}
			}
		}
	}

	/**
	 * Starts the first video only when the activity is resumed and not yet started for this
	 * surface. In list mode the item at mCurrentIndex overrides m_worksUrl and sets the title.
	 */
	private void initStart()
	{
		if (mIsOnResume && !mIsInitStarted)
		{
			mIsInitStarted = true;

			String songUrl = m_worksUrl;

			if (mCurrentIndex >= 0 && mMediaList != null)
			{

				SongMediaInfo songInfo = mMediaList.get(mCurrentIndex);

				if (songInfo != null)
				{
					songUrl = songInfo.m_stero_media_url;
					refreshMvTitle(songInfo.m_media_name);
				}
			}

			if (m_player != null)
			{
				// 切换的时候重置
				m_player.setHolder(m_SurfaceHolder);
			}

			play(songUrl);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// Keeps the new holder so later play calls bind to it, then starts playback if onResume
		// has already run.
		m_isSurfaceCreate = true;
		m_SurfaceHolder = holder;
		
		initStart();
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// Clearing both flags blocks playback calls until the next surfaceCreated, which restarts
		// the current item from the beginning through initStart.
		mIsInitStarted = false;
		m_isSurfaceCreate = false;
	}
}
