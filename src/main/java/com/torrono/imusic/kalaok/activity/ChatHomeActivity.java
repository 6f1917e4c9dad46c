/*
 * Runs the chat screen for one conversation: it reads the partner from intent extras, pages stored
 * history out of ChatDBUtil into ChatUI, and sends typed text or recorded voice messages. Each
 * outgoing message is saved with status 1, shown, handed to ChatUnitJsonUtil, and tracked in a map
 * of row id to send time. A background poller marks a tracked message failed after 60 s unless a
 * ChatResponse clears it first. Callbacks from XMPP, the poller, the recording timer and the
 * player reach the views through Handlers. Setup runs once, on the first onResume after onCreate,
 * and onDestroy tears it down.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.R;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryUserInfoResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.database.ChatDBUtil;
import com.torrono.imusic.kalaok.model.ChatMsgInfo;
import com.torrono.imusic.kalaok.model.ChatUsrInfo;
import com.torrono.imusic.kalaok.service.AppInitService;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.util.HomeConstant;
import com.torrono.imusic.kalaok.view.ChatUI;
import com.torrono.imusic.kalaok.view.N_CustomPopView;
import com.torrono.imusic.kalaok.view.VoicePromptView;
import com.torrono.imusic.kalaok.xmpp.ChatResponse;
import com.torrono.imusic.kalaok.xmpp.ChatUnitJsonUtil;
import com.torrono.imusic.kalaok.xmpp.XmppMessageReceiveListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.jivesoftware.smack.Chat;

/**
 * The activity is its own listener for clicks, touches, HTTP replies, ChatUI callbacks,
 * MediaPlayer events and XMPP messages. The KEY_ constants name the intent extras read in
 * initBoundParams. CHAT_TYPE_MSG (0) and CHAT_TYPE_VOICE (1) serve both as the input mode in
 * mChatType and as the content type stored in each ChatMsgInfo.
 */
public class ChatHomeActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, OnHttpResponseListener,
		ChatUI.IChatUIListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, XmppMessageReceiveListener {

	/** 聊天类型-文字 */
	public static final int CHAT_TYPE_MSG = 0;
	/** 聊天类型-语音 */
	public static final int CHAT_TYPE_VOICE = CHAT_TYPE_MSG + 1;
	/** 聊天类型的KEY */
	public static final String KEY_CHAT_UI_TYPE = "key_chat_ui_type";
	/** 聊天attr_value的KEY */
	public static final String KEY_CHAT_KEY_ID = "key_chat_key_id";
	/** 聊天对方昵称的KEY */
	public static final String KEY_CHAT_NAME = "key_chat_title";
	/** 聊天对方头像的KEY */
	public static final String KEY_CHAT_LOGO = "key_chat_logo";

	/** 私聊 */
	public static final int CHAT_UI_TYPE_PRIVATE = 0;// private
	/** 群聊 */
	public static final int CHAT_UI_TYPE_GROUP = CHAT_UI_TYPE_PRIVATE + 1;// group

	// -----data
	private String mUserToName;
	/**
	 * Partner name and logo are seeded from the extras, then replaced when the user-info query
	 * answers. Every later insertRecord copies the current values into the database row.
	 */
	private String mUserToLogo;
	/**
	 * Used as the conversation key for every database query, unread reset and history page. A
	 * message from XMPP is only shown when its sender equals this id.
	 */
	private String mUserToID;
	private String mTitle;
	private String mGroupID;
	private boolean mIsCreate = false;
	private boolean mIsShowSoft = false;// 键盘标志
	private int mChatType = CHAT_TYPE_MSG;
	private int mChatUiType = CHAT_UI_TYPE_PRIVATE;

	// -----components
	private ImageView mIvBack;
	private TextView mTvTitle;
	private ChatUI mChatUI;
	private ImageView mImgChatVoice;
	private TextView mTvSend;
	private EditText mEdtChat;
	private ImageView mImgChatKeyboard;
	private TextView mTvChatPress;
	private VoicePromptView mVpvChat;
	private ImageView mIvClear;
	private N_CustomPopView mClearDialog;

	private OnePhoneStateListener mPhoneStateListener;

	// -----data;
	/** user表 */
	private HashMap<String, ChatUsrInfo> mUserList;
	/** 等待发送的消息表 */
	private HashMap<Long, Long> mSendMsgInfos;
	/**
	 * Scratch list for keys that have expired. It is collected while the tracker map is iterated
	 * and removed afterwards, so the map is never changed during its own iteration.
	 */
	private ArrayList<Long> mSendMsgRemove;
	/** 等待发送的消息管理线程 */
	private SendMsgRunnable mSendMsgRunnable;

	// -----音频录制相关

	private static final int CHAT_VOICE_MAX = 14100;
	/** 本次录音开始的时间 */
	private long mCurVoiceID;
	/**
	 * Recording state. onTouchStart sets mCurVoiceID to the current time to mark a take in
	 * progress, and a send path sets it back to 0 so the same take is not sent twice.
	 */
	private MediaRecorder mRecorder;
	private boolean mIsRecording;
	private boolean mIsRecorderPrepared;
	private ChatRecordRunnable mChatRunnable;
	/** 本次语音文件时长 */
	private int mDuration;

	/** 音频播放相关 */
	private MediaPlayer mMusicPlayer;

	/**
	 * Absolute path of the voice file now loaded in the player, or null. onClickVioceView compares
	 * against it so that a second tap on the same message stops playback instead of restarting it.
	 */
	private String mCurPath;

	/**
	 * Player states. releasePlay only calls stop and reset when the state is STATUS_PLAYING, and
	 * startPlay only starts the voice animation when the state is not STATUS_ERROR.
	 */
	private static final int STATUS_PLAYING = 1;
	private static final int STATUS_PREPARED = 2;
	private static final int STATUS_ERROR = 3;
	private static final int STATUS_UNKNOW = 4;

	private int mStatus = STATUS_UNKNOW;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout id is looked up by name at run time through MyReSources. Views are bound
		// later, in initView, on the first resume.
		setContentView(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_chat_home_activity"));
		mIsCreate = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On every resume, when the music service singleton exists, its controlPlayPause is called
		// before the chat screen is used.
		MusicControllerServices controlService = MusicControllerServices.getInstance();
		if (controlService != null) {
			controlService.controlPlayPause();
		}
		// mIsCreate is set only in onCreate, so the init sequence runs once per activity instance
		// and not on later resumes. initData must come first because it fills mUserList and
		// mUserToID, which initView hands to ChatUI.
		if (mIsCreate) {// 首次进入时初始化
			mIsCreate = false;
			initData();
			initView();
			initListener();
		}
	}

	@Override
	protected void onPause() {
		// Resets the unread counter for this partner every time the screen leaves the foreground,
		// so messages that arrived while it was visible do not count as unread.
		ChatDBUtil.getInstance(this).clearNotReadMsg(mUserToID);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// release stops the tracker thread and frees ChatUI and the player. The phone listener is
		// then unregistered with LISTEN_NONE, matching its registration in createPhoneListener.
		release();
		if (mPhoneStateListener != null) {
			((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		super.onDestroy();
	}

	private void initData() {
		// Extras are read before anything else because every later step keys on mUserToID. The
		// tracker map must exist before its poller thread starts.
		initBoundParams();
		mUserList = new HashMap<String, ChatUsrInfo>();
		mSendMsgInfos = new HashMap<Long, Long>();
		mSendMsgRemove = new ArrayList<Long>();
		startRefreshCurSendMsgManager();

		// Only private chats with a partner id get a profile lookup and a user entry. The entry is
		// built from the last stored message, or a fresh ChatUsrInfo when there is none, and then
		// takes the name and logo from the extras. This lets ChatUI draw the partner before the
		// asynchronous query in onHttpRespondContent returns.
		if (mChatUiType == CHAT_UI_TYPE_PRIVATE && !AppTools.isNull(mUserToID)) {
			queryUserinfo(mUserToID);
			ChatDBUtil.getInstance(this).clearNotReadMsg(mUserToID);
			ChatUsrInfo userInfo = ChatDBUtil.getInstance(this).queryLastMsg(mUserToID);
			if (userInfo == null) {
				userInfo = new ChatUsrInfo();
			}
			userInfo.setmUsrId(mUserToID);
			userInfo.setmUsrName(mUserToName);
			userInfo.setmUsrLogo(mUserToLogo);
			mUserList.put(mUserToID, userInfo);
		}
	}

	private void initBoundParams() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// getInt returns 0 for a missing key, and 0 is CHAT_UI_TYPE_PRIVATE, so a bundle
			// without a type opens a private chat. A group chat only stores mGroupID and leaves
			// mTitle unset.
			mChatUiType = bundle.getInt(KEY_CHAT_UI_TYPE);// 默认私聊
			if (mChatUiType == CHAT_UI_TYPE_PRIVATE) {
				mUserToID = bundle.getString(KEY_CHAT_KEY_ID);
				mUserToName = bundle.getString(KEY_CHAT_NAME);
				mUserToLogo = bundle.getString(KEY_CHAT_LOGO);
				mTitle = mUserToName;
			} else if (mChatUiType == CHAT_UI_TYPE_GROUP) {
				mGroupID = bundle.getString(KEY_CHAT_KEY_ID);
			}
		}
	}

	private void initView() {
		mIvBack = (ImageView) findViewById(R.id.iv_menu);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mIvClear = (ImageView) findViewById(R.id.iv_clear);
		mTvTitle.setText(mTitle);
		mChatUI = (ChatUI) findViewById(R.id.cui_chat);
		mImgChatVoice = (ImageView) findViewById(R.id.iv_voice);
		mTvSend = (TextView) findViewById(R.id.tv_chat_send);
		mEdtChat = (EditText) findViewById(R.id.edt_chat);
		mImgChatKeyboard = (ImageView) findViewById(R.id.iv_keyboard);
		mTvChatPress = (TextView) findViewById(R.id.tv_chat_press);
		mVpvChat = (VoicePromptView) findViewById(R.id.vpv_chat);
		initChatUI();
	}

	private void initChatUI() {
		if (mChatUI != null) {
			mChatUI.setUserList(mUserList);
			mChatUI.setGetMoreDataListener(this);
			mChatUI.setOnTouchListener(onChatUITouchListener);
			// The first page holds the 10 newest rows from offset 0. hasNextPage is asked whether
			// rows exist beyond the count just loaded, which decides whether ChatUI offers to load
			// more.
			ArrayList<ChatMsgInfo> info = (ArrayList<ChatMsgInfo>) ChatDBUtil.getInstance(this).queryMsgByPage(mUserToID, 0, 10);
			if (info != null && info.size() > 0) {
				progressMsgInfos(info);
				boolean hasNext = ChatDBUtil.getInstance(this).hasNextPage(mUserToID, info.size());
				mChatUI.setData(info, hasNext);
			}
		}
	}

	/**
	 * 处理MsgInfos
	 */
	private void progressMsgInfos(ArrayList<ChatMsgInfo> infos) {
		// Stored messages left in status 1 (sending) have no entry in the in-memory tracker, so
		// nothing would ever time them out. They are turned into status 0 (failed) so the user can
		// resend them through onClickErrorView. Only the in-memory objects change, not the
		// database.
		if (infos != null) {
			int size = infos.size();
			for (int i = 0; i < size; i++) {
				ChatMsgInfo ms = infos.get(i);
				if (ms != null) {
					if (ms.getmContentStatus() == 1) {// 发送中，改成发送失败，去重发。
						ms.setmContentStatus(0);
					}
				}
			}
		}
	}

	private void initListener() {
		mIvBack.setOnClickListener(this);
		mIvClear.setOnClickListener(this);
		mTvSend.setOnClickListener(this);
		mImgChatVoice.setOnClickListener(this);
		mImgChatKeyboard.setOnClickListener(this);
		mTvChatPress.setOnTouchListener(this);
		mEdtChat.setOnTouchListener(onEditTouchListener);
		mVpvChat.setOnTouchViewListener(onTouchViewListener);
		this.createPhoneListener();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Send and keyboard/voice switching are wired in initListener. The tv_delete branch pastes
		// the clipboard into the input box.
		if (id == R.id.iv_menu) {
			this.onBackPressed();
		} else if (id == R.id.iv_clear) {
			showClearDialog();
		} else if (id == R.id.iv_voice) {
			changeKeyboardToVoice();
		} else if (id == R.id.iv_keyboard) {
			changeVoiceToKeyboard();
		} else if (id == R.id.tv_chat_send) {
			chatSendMsg(mUserToID, CHAT_TYPE_MSG);
		} else if (id == R.id.tv_delete) {
			paseMessageToEdit();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes the whole gesture on the press-to-talk button. The actual
		// recording is driven by mVpvChat's OnTouchViewListener, while this method only restyles
		// the button and stops any voice playback when a press begins.
		mVpvChat.onTouchEvent(event);// 调用控件的onTouch事件//必须调用！！
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			releasePlay();
			if (mChatUI != null) {
				mChatUI.stopCurVoiceAnim();
			}
			mVpvChat.setVisibility(View.VISIBLE);
			mTvChatPress.setBackgroundResource(R.drawable.ack_chat_press_2);
			mTvChatPress.setTextColor(ChatHomeActivity.this.getResources().getColor(R.color.ack_white));
			mTvChatPress.setText("松开结束");
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVpvChat.dimiss();
			mTvChatPress.setBackgroundResource(R.drawable.ack_chat_press_1);
			mTvChatPress.setTextColor(ChatHomeActivity.this.getResources().getColor(R.color.ack_n_pink));
			mTvChatPress.setText("按住说话");
			break;
		default:
			break;
		}
		return true;
	}

	public void showClearDialog() {
		// An offset of 0 asks whether the conversation has any stored rows at all. With none, only
		// a toast is shown.
		boolean hasNext = ChatDBUtil.getInstance(this).hasNextPage(mUserToID, 0);
		if (!hasNext) {
			AppTools.showTost("亲，您的聊天记录已经清空了喔~~");
		} else {

			// The dialog is created once and reused. A second tap while it is open returns early
			// instead of stacking another listener and show call.
			if (mClearDialog == null) {
				mClearDialog = new N_CustomPopView(this, R.style.ack_noTitleDialog);
			} else if (mClearDialog.isShowing()) {
				return;
			}
			mClearDialog.setPopType(2);
			mClearDialog.setClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = v.getId();
					if (id == R.id.iv_cancel) {
						mClearDialog.dismiss();
					} else if (id == R.id.tv_sure) {
						mClearDialog.dismiss();
						clearAllData();
					} else if (id == R.id.tv_cancel) {
						mClearDialog.dismiss();
					}
				}
			});
			mClearDialog.setTitleString("温馨提示");
			ArrayList<String> list = new ArrayList<String>();
			list.add("亲,您真的要清空聊天记录吗?");
			mClearDialog.setHintString(list, 1);
			mClearDialog.setIsShowControl(false);
			mClearDialog.show();
		}
	}

	/**
	 * 从剪切板黏贴到编辑框
	 */
	private void paseMessageToEdit() {
		// Inserts at the cursor's selection start rather than appending. A null clipboard result
		// leaves the text unchanged.
		if (mEdtChat != null) {
			String content = AppTools.getFromClipboard(this);
			if (content != null) {
				int index = mEdtChat.getSelectionStart();// 获取光标所在位置
				Editable editable = mEdtChat.getText();
				editable.insert(index, content);
			}
		}
	}

	@Override
	public void getMoreData(int start) {
		// The page offset travels in msg.what, and the load is delayed 1 s before
		// mGetMoreDataHandler reads the database.
		Message msg = new Message();
		msg.what = start;
		mGetMoreDataHandler.sendMessageDelayed(msg, 1000);
	}

	@Override
	public void onClickHeaderView(String userID) {
		// Tapping one's own avatar does nothing. Otherwise the profile screen opens with type 1
		// for a private chat or 2 for a group chat.
		if (userID != null) {
			String myUserID = Home.getInstance(this).getHomeModel().getUserId();
			if (myUserID == null || !myUserID.equals(userID)) {
				Bundle bundle = new Bundle();
				bundle.putString("key_user_id", userID);
				if (mChatUiType == CHAT_UI_TYPE_PRIVATE) {
					bundle.putInt("type", 1);
				} else if (mChatUiType == CHAT_UI_TYPE_GROUP) {
					bundle.putInt("type", 2);
				}
				Home.getInstance(this).getHomeView().appShowWindow(this, N_UZoneAct.class, bundle);
			}
		}
	}

	@Override
	public void onClickErrorView(ChatMsgInfo unit) {
		// Resending replaces the failed message instead of updating it. The old row is removed
		// from the list and database, then reinserted with status 1 and the current server time.
		// The new row id from insertRecord becomes the message id, so the message moves to the
		// bottom under a new key.
		if (mChatUI != null) {
			mChatUI.removeOneData(unit);
		}
		if (unit != null && mChatUI != null) {
			ChatDBUtil.getInstance(this).delOneMsgById(unit.getmUsrId(), unit.getmMsgId());
			unit.setmContentStatus(1);
			unit.setmMsgDate(AppTools.dataFormat(CommonTools.getServiceCurTime()));
			ChatUsrInfo userInfo = new ChatUsrInfo();
			userInfo.setmUsrId(unit.getmUsrId());
			userInfo.setmUsrName(mUserToName);
			userInfo.setmUsrLogo(mUserToLogo);
			userInfo.setmNotReadNum(0);
			long chatID = ChatDBUtil.getInstance(this).insertRecord(userInfo, unit);
			unit.setmMsgId(chatID);
			mChatUI.sendOneData(unit);
			boolean isSuccess = chatSendUnit(unit);
			// Tracking starts before the result is checked. On failure the entry is removed again
			// and both the row and the bubble go back to status 0.
			addMsgToManager(chatID, CommonTools.getServiceCurTime());// 加入到正在发送的数组中
			if (!isSuccess) {
				removeMsgToManager(chatID);// 从这个数组中删除
				ChatDBUtil.getInstance(this).updateRecordStatus(unit.getmMsgId(), 0);
				mChatUI.changeOneStatus(unit.getmMsgId(), 0);
				AppTools.showTost("重发失败,请稍后再试!");
			}
		}
	}

	@Override
	public void onClickVioceView(ChatMsgInfo unit) {
		// For a voice message the content is the local file path. Missing files are ignored
		// silently.
		String path = unit.getmMsgContent();
		if (path != null) {
			File file = new File(path);
			if (file.exists()) {
				path = file.getAbsolutePath();
				if (path.equals(mCurPath)) {
					releasePlay();
				} else {
					startPlay(path);
				}
			}
		}
	}

	@Override
	public void onClickDeleteView(ChatMsgInfo unit) {
		// Removes the row from the database only; this method does not touch the list shown in
		// ChatUI.
		if (unit != null) {
			ChatDBUtil.getInstance(this).delOneMsgById(unit.getmUsrId(), unit.getmMsgId());
		}
	}

	@Override
	public void onClickCopyView(ChatMsgInfo unit) {
		// Only text messages can be copied, because a voice message's content is a file path.
		if (unit != null && unit.getmContentType() == CHAT_TYPE_MSG) {
			AppTools.copyToClipboard(unit.getmMsgContent(), this);
		}
	}

	private Handler mSmoothScrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mChatUI != null) {
				mChatUI.smoothScrollToLastCount();
			}
		}
	};

	// ---------------------------------------------------
	private android.view.View.OnTouchListener onEditTouchListener = new android.view.View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The scroll to the last item is delayed 300 ms, so it runs after the soft keyboard
			// has had time to open. Returning false lets the EditText still take focus and place
			// the cursor.
			mSmoothScrollHandler.sendEmptyMessageDelayed(0, 300);
			mIsShowSoft = true;
			return false;
		}
	};

	private View.OnTouchListener onChatUITouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Touching the message list closes the keyboard, but only in text mode while it is
			// marked shown. Returning false keeps list scrolling working.
			if (mChatType == CHAT_TYPE_MSG) {
				if (mIsShowSoft) {
					hideSoft();
				}
			}
			return false;
		}
	};

	private VoicePromptView.OnTouchViewListener onTouchViewListener = new VoicePromptView.OnTouchViewListener() {

		@Override
		public void onTouchStart() {
			AppTools.logInfo("onTouchStart!");
			// Recording starts when the finger goes down. mCurVoiceID becomes non-zero as the
			// marker that a take is in progress.
			prepareMediaRecorder();// 准备录音
			startMediaRecorder();// 开始录音
			mCurVoiceID = System.currentTimeMillis();
			mVpvChat.isPrepared(true);
		}

		@Override
		public void onTouchInprogress() {
			AppTools.logInfo("onTouchInprogress!");
		}

		@Override
		public void onTouchDelEnd() {
			AppTools.logInfo("onTouchDelEnd!");
			// A cancelled gesture stops and frees the recorder without sending. The temporary file
			// is left behind and deleted by the next prepareMediaRecorder.
			stopMediaRecorder();// 结束录音
			releaseMediaRecorder();// 释放录音
		}

		@Override
		public void onTouchSendEnd() {
			AppTools.logInfo("onTouchSendEnd!");
			stopMediaRecorder();// 结束录音
			releaseMediaRecorder();// 释放录音
			// The check against 0 prevents a second send after mViewRefreshHandler has already
			// sent a take that reached the length limit. mDuration counts in 200 ms ticks, so a
			// take is accepted only from 11 ticks (2200 ms) up. At 10 ticks, 2000 ms is still
			// rejected.
			if (mCurVoiceID != 0) {
				mCurVoiceID = 0;
				if (mDuration <= 2000) {
					AppTools.showTost("语音消息不能低于两秒!");
				} else {
					chatSendMsg(mUserToID, CHAT_TYPE_VOICE);
				}
			}

		}
	};

	// ---------------------------------------------------

	private Handler mGetMoreDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				int start = msg.what;
				// Loads the next 10 rows from the offset passed by getMoreData. More rows are
				// reported when some exist past start + loaded. For example, start 10 with 10 rows
				// returned asks about rows beyond 20.
				ArrayList<ChatMsgInfo> history = (ArrayList<ChatMsgInfo>) ChatDBUtil.getInstance(ChatHomeActivity.this).queryMsgByPage(mUserToID, start,
						10);
				if (mChatUI != null && history != null && history.size() > 0) {
					progressMsgInfos(history);// 处理返回的数据
					boolean hasNext = ChatDBUtil.getInstance(ChatHomeActivity.this).hasNextPage(mUserToID, history.size() + start);
					mChatUI.addHistoryData(history, hasNext);
				}
			}
		}
	};

	private Handler mMessageReceiveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mChatUI != null && msg != null && msg.obj != null) {
				// what 0 is an incoming message from the open partner, and what 1 is a delivery
				// response. For a response, a send result of 0 maps to status 2, a result of 2
				// maps to status 3 with a toast, and any other result maps to failed (0). Every
				// response clears the message from the timeout tracker.
				if (msg.what == 0) {
					mChatUI.sendOneData((ChatMsgInfo) msg.obj);
				} else if (msg.what == 1) {
					ChatResponse cr = ((ChatResponse) msg.obj);
					int status;
					if (cr.getmSendResult() == 0) {
						status = 2;
					} else if (cr.getmSendResult() == 2) {
						status = 3;
						AppTools.showTost("亲，对方设置了TA关注你才能给TA私信喔，所以对方收不到喔！");
					} else {
						status = 0;
					}
					removeMsgToManager(cr.getmPackageId());
					mChatUI.changeOneStatus(cr.getmPackageId(), status);
				} else if (msg.what == MUES) {
					// what MUES comes from updateMsgsFromManager when a tracked message passes 60
					// s. Only the bubble is set to failed; the database row is left unchanged.
					final long key = (Long) msg.obj;// 超时未发送成功的消息，标记为失败
					mChatUI.changeOneStatus(key, 0);
				}
			}
		}
	};
	private static final int MUES = 2;

	private Handler mViewRefreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs when ChatRecordRunnable reaches CHAT_VOICE_MAX while the finger is still down.
			// It resets the press button, stops the recorder and sends the take directly, without
			// the two-second minimum, since the take is at the maximum length. It then zeroes
			// mCurVoiceID so the later release gesture does not send again.
			mVpvChat.dimiss();
			mTvChatPress.setBackgroundResource(R.drawable.ack_chat_press_1);
			mTvChatPress.setTextColor(ChatHomeActivity.this.getResources().getColor(R.color.ack_n_pink));
			mTvChatPress.setText("按住说话");
			stopMediaRecorder();// 结束录音
			releaseMediaRecorder();// 释放录音
			if (mCurVoiceID != 0) {
				chatSendMsg(mUserToID, CHAT_TYPE_VOICE);
			}
			mCurVoiceID = 0;
		}
	};

	// ---------------------------------------------------

	private class OnePhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			// An incoming call stops any voice message that is playing.
			case TelephonyManager.CALL_STATE_RINGING:
				releasePlay();
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				break;
			default:
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	};

	private void createPhoneListener() {
		if (mPhoneStateListener == null) {
			mPhoneStateListener = new OnePhoneStateListener();
		}
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Listens only for call-state changes. The registration is removed in onDestroy.
		telephony.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	// ---------------------------------------------------

	// ---------------------------------------------------
	private synchronized void addMsgToManager(long msgID, long curTime) {
		// Keys are database row ids and values are server times in ms. A non-positive time is
		// ignored and never tracked. These three methods synchronize on the activity because the
		// poller thread and the UI thread both change the map.
		if (mSendMsgInfos != null && curTime > 0) {
			mSendMsgInfos.put(msgID, curTime);
		}
	}

	private synchronized void removeMsgToManager(long msgID) {
		if (mSendMsgInfos != null) {
			mSendMsgInfos.remove(msgID);
		}
	}

	private synchronized void updateMsgsFromManager() {
		if (mSendMsgRemove == null) {
			mSendMsgRemove = new ArrayList<Long>();
		} else {
			mSendMsgRemove.clear();
		}
		if (mSendMsgInfos != null) {
			long curTime = CommonTools.getServiceCurTime();
			// A message counts as timed out 60000 ms after it was tracked. Because the poller
			// wakes every 3000 ms, it is flagged between 60 and 63 s after sending. For example, a
			// message tracked at t = 1000 is flagged by the first poll at or after t = 61000.
			long dis = 60000;
			long key;
			long time;
			for (Long l : mSendMsgInfos.keySet()) {
				key = l;
				time = mSendMsgInfos.get(key);
				if (curTime - time >= dis) {
					mSendMsgRemove.add(key);
					Message msg = new Message();
					msg.what = MUES;
					msg.obj = key;
					mMessageReceiveHandler.sendMessage(msg);
				}
			}
			int size = mSendMsgRemove.size();
			for (int i = 0; i < size; i++) {
				key = mSendMsgRemove.get(i);
				removeMsgToManager(key);
			}
		}
	}

	private void startRefreshCurSendMsgManager() {
		// Any earlier poller is cancelled first. cancle only clears a flag, so that thread ends
		// after its current 3 s sleep.
		if (mSendMsgRunnable != null) {
			mSendMsgRunnable.cancle();
			mSendMsgRunnable = null;
		}
		mSendMsgRunnable = new SendMsgRunnable();
		new Thread(mSendMsgRunnable).start();
	}

	private void stopRefreshCurSendMsgManager() {
		if (mSendMsgRunnable != null) {
			mSendMsgRunnable.cancle();
		}
	}

	/**
	 * Background loop that sleeps 3 s and then sweeps the tracker, until cancelled or interrupted.
	 */
	private class SendMsgRunnable implements Runnable {
		private boolean isRunnable = true;

		private void cancle() {
			isRunnable = false;
		}

		@Override
		public void run() {
			while (isRunnable) {
				try {
					Thread.sleep(3000);
					updateMsgsFromManager();
				} catch (InterruptedException e) {
					isRunnable = false;
					e.printStackTrace();
				}
			}
		}
	}

	// ---------------------------------------------------

	/**
	 * 个人信息回调
	 */
	@Override
	public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag) {
		// what 3 is the answer to queryUserinfo. It is used only when JSON parsing returns 0 and
		// the server result is 0. The new nickname and logo update the fields used for later
		// inserts, rewrite the stored rows for that user, and are pushed back into ChatUI.
		if (what == 3) {
			if (content != null) {
				QueryUserInfoResponsePackage rsp = new QueryUserInfoResponsePackage();
				int error = JSONParser.parse(content, rsp);
				if (error == 0) {
					if (rsp.result == 0) {
						if (rsp.m_user_info != null) {
							ChatUsrInfo userInfo = ChatDBUtil.getInstance(this).queryLastMsg(mUserToID);
							if (userInfo == null) {
								userInfo = new ChatUsrInfo();
							}
							mUserToLogo = rsp.m_user_info.m_logo;
							mUserToName = rsp.m_user_info.m_nick_name;
							userInfo.setmUsrId(rsp.m_user_info.m_user_id);
							userInfo.setmUsrName(rsp.m_user_info.m_nick_name);
							userInfo.setmUsrLogo(rsp.m_user_info.m_logo);
							ChatDBUtil.getInstance(this).updateNicknameAndLogo(rsp.m_user_info.m_user_id, rsp.m_user_info.m_nick_name,
									rsp.m_user_info.m_logo);
							mUserList.put(mUserToID, userInfo);
							if (mChatUI != null) {
								mChatUI.setUserList(mUserList);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onException(int what, Exception e, Object tag) {

	}

	private void queryUserinfo(String userID) {
		// Sends the asynchronous profile request with this activity as the listener, so the reply
		// arrives in onHttpRespondContent. An id rejected by AppTools.isNull sends nothing.
		if (!AppTools.isNull(userID)) {
			Home.getInstance(this).getHomeInterface().queryUserInfo(this, userID, this);
		}
	}

	// ------键盘与语音包切换-------------------------------------
	private void changeKeyboardToVoice() {
		// Voice mode needs mounted external storage because the recording is written to a file
		// there. Without it, the mode stays text and a toast explains why.
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			mChatType = CHAT_TYPE_VOICE;
			mImgChatVoice.setVisibility(View.GONE);
			mTvSend.setVisibility(View.INVISIBLE);
			mEdtChat.setVisibility(View.GONE);
			mImgChatKeyboard.setVisibility(View.VISIBLE);
			mTvChatPress.setVisibility(View.VISIBLE);
			hideSoft();
		} else {
			AppTools.showTost("您的存储卡存在异常，暂时不能使用语音功能");
		}
	}

	private void changeVoiceToKeyboard() {
		// Returning to text mode reverses the visibility swap and opens the keyboard on the input
		// box.
		mChatType = CHAT_TYPE_MSG;
		mImgChatKeyboard.setVisibility(View.GONE);
		mTvChatPress.setVisibility(View.GONE);
		mImgChatVoice.setVisibility(View.VISIBLE);
		mTvSend.setVisibility(View.VISIBLE);
		mEdtChat.setVisibility(View.VISIBLE);
		showSoft();
	}

	// ---------------------------------------------------
	/**
	 * 隐藏键盘
	 */
	private void hideSoft() {
		// mIsShowSoft is kept in step with the keyboard so the list-touch listener only hides the
		// keyboard when it was shown.
		if (mEdtChat != null) {
			mIsShowSoft = false;
			mEdtChat.clearFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEdtChat.getWindowToken(), 0);
		}
	}

	/**
	 * 显示键盘
	 */
	private void showSoft() {
		// The 100 ms delayed scroll brings the newest message into view above the opening
		// keyboard.
		if (mEdtChat != null) {
			mIsShowSoft = true;
			mEdtChat.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(mEdtChat, InputMethodManager.SHOW_IMPLICIT);
			mSmoothScrollHandler.sendEmptyMessageDelayed(0, 100);
		}
	}

	// ---------------------------------------------------

	/**
	 * ----------释放资源----------
	 */
	private void release() {
		// ChatUI is nulled after release, so handler messages that arrive later skip their UI work
		// through the mChatUI null checks.
		ChatDBUtil.getInstance(this).clearNotReadMsg(mUserToID);
		stopRefreshCurSendMsgManager();
		AppInitService.getInstance();
		if (mChatUI != null) {
			mChatUI.release();
			mChatUI = null;
		}
		this.releasePlay();
	}

	private void clearAllData() {
		// Clears both the on-screen list and every stored message for this partner.
		if (mChatUI != null) {
			mChatUI.clearAllData();
		}
		ChatDBUtil.getInstance(this).delAllMsgById(mUserToID);
		AppTools.showTost("清除成功");
	}

	// ---------------------------------------------------
	/**
	 * 发送消息
	 * 
	 * @param friend
	 * @param type
	 */
	private void chatSendMsg(String friend, int type) {
		// An empty partner id sends nothing. Each message is stored first with status 1, and
		// insertRecord's row id becomes the message id and tracker key. If neither branch builds a
		// unit, the failure path still runs with chatID 0.
		if (!AppTools.isNull(friend)) {
			boolean isSuccess = false;
			long chatID = 0;
			ChatMsgInfo unit = null;
			if (type == CHAT_TYPE_MSG) {
				String content = checkEditMessage();
				// checkEditMessage has already cleared the box or shown a toast, so a null or
				// blank result simply returns.
				if (content == null || "".equals(content.trim())) {
					return;
				}
				unit = AppTools.getOneChatMsgInfo(chatID, content, friend, AppTools.dataFormat(CommonTools.getServiceCurTime()), type,
						1, 0);
				ChatUsrInfo usrInfo = new ChatUsrInfo();
				usrInfo.setmUsrId(mUserToID);
				usrInfo.setmUsrName(mUserToName);
				usrInfo.setmUsrLogo(mUserToLogo);
				usrInfo.setmNotReadNum(0);
				chatID = ChatDBUtil.getInstance(this).insertRecord(usrInfo, unit);
				unit.setmMsgId(chatID);
			} else if (type == CHAT_TYPE_VOICE) {
				// The duration is rounded up to whole seconds, so 2400 ms becomes 3 and 14200 ms
				// becomes 15. The temporary recording is renamed to a new per-message path, which
				// then becomes the message content.
				int duration = (int) Math.ceil(mDuration / 1000.0);
				File file = new File(HomeConstant.getChatRecordTmpfile());
				String newPath = HomeConstant.getChatNewRecordFile();
				if (newPath != null) {
					file.renameTo(new File(newPath));
					unit = AppTools
							.getOneChatMsgInfo(chatID, newPath, friend, AppTools.dataFormat(CommonTools.getServiceCurTime()), CHAT_TYPE_VOICE, 1, duration);
					ChatUsrInfo usrInfo = new ChatUsrInfo();
					usrInfo.setmUsrId(mUserToID);
					usrInfo.setmUsrLogo(mUserToLogo);
					usrInfo.setmUsrName(mUserToName);
					usrInfo.setmNotReadNum(0);
					chatID = ChatDBUtil.getInstance(this).insertRecord(usrInfo, unit);
					unit.setmMsgId(chatID);
				}
			}
			if (unit != null && mChatUI != null) {
				mChatUI.sendOneData(unit);
				isSuccess = chatSendUnit(unit);
				addMsgToManager(chatID, CommonTools.getServiceCurTime());// 加入到正在发送的数组中
			}
			// On failure the stored status and the bubble go back to 0 (failed), and the message
			// leaves the tracker, so the poller will not flag it again.
			if (!isSuccess) {
				ChatDBUtil.getInstance(this).updateRecordStatus(chatID, 0);
				removeMsgToManager(chatID);// 从这个数组中删除
				if (mChatUI != null) {
					mChatUI.changeOneStatus(chatID, 0);
					AppTools.showTost("信息发送失败");
				}
			}
		}
	}

	/**
	 * 获取编辑框的内容
	 * 
	 * @return
	 */
	private String checkEditMessage() {
		// On the branch that keeps the text, the input box is cleared, so the returned string is
		// the only copy. Otherwise a toast is shown and null is returned.
		String content = mEdtChat.getText().toString();
		if (content != null && !"".endsWith(content.trim())) {
			mEdtChat.setText("");
		} else {
			AppTools.showTost("亲,输入内容不能为空哦!");
			content = null;
		}
		return content;
	}

	/**
	 * 发送信息
	 * 
	 * @param unit
	 * @return boolean
	 */
	private boolean chatSendUnit(ChatMsgInfo unit) {
		// The unit is passed to ChatUnitJsonUtil only when the AppInitService singleton exists.
		// The caller treats the returned flag as the send result.
		boolean isSuccess = false;
		if (unit != null) {
			// 发消息
			AppInitService service = AppInitService.getInstance();
			if (service != null) {
				ChatUnitJsonUtil.getJsonStringFromChatUnit(this, unit);
			}
		}
		return isSuccess;
	}

	/**
	 * Only messages whose sender is the open partner are shown. They are posted to
	 * mMessageReceiveHandler, which was created on the UI thread, so ChatUI is updated there.
	 */
	@Override
	public void received(Chat chat, ChatMsgInfo unit, org.jivesoftware.smack.packet.Message msg) {
		if (chat != null && msg != null && unit != null) {
			if (mUserToID.equals(unit.getmUsrId())) {
				Message m = Message.obtain();
				m.what = 0;
				m.obj = unit;
				mMessageReceiveHandler.sendMessage(m);
			}
		}
	}

	@Override
	public void received(ChatResponse response) {
		// Delivery responses are forwarded without filtering. Responses for other conversations
		// reach ChatUI's changeOneStatus and the tracker under their own ids.
		if (response != null) {
			Message m = Message.obtain();
			m.what = 1;
			m.obj = response;
			mMessageReceiveHandler.sendMessage(m);
		}
	}

	@Override
	public void notifyChatDataChanged() {

	}

	// ---------------------------------------------------

	/**
	 * -----------------录音相关---------------------
	 */

	private class ChatRecordRunnable implements Runnable {
		/**
		 * Counts recorded time in 200 ms steps on its own thread. The limit 14100 is first reached
		 * on tick 71 (14200 ms), when it posts to mViewRefreshHandler and ends itself.
		 */
		private boolean mIsRunnable = true;

		private void cancel() {
			mIsRunnable = false;
		}

		@Override
		public void run() {
			while (mIsRunnable) {
				try {
					Thread.sleep(200);
					mDuration += 200;
					if (mDuration >= CHAT_VOICE_MAX) {
						mViewRefreshHandler.sendEmptyMessage(0);
						mIsRunnable = false;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 准备录音
	 */
	private void prepareMediaRecorder() {
		// Resets the prepared flag and the counter, and deletes any temporary file left by an
		// earlier take, before building a fresh recorder.
		mIsRecorderPrepared = false;
		mDuration = 0;
		String path = HomeConstant.getChatRecordTmpfile();
		if (path != null) {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
			mIsRecorderPrepared = initMediaRecorder(path);
		}
	}

	/**
	 * Returns true only when prepare succeeds. Any existing recorder is released first.
	 * MediaRecorder requires this setup order: source, format, encoder, output file, then prepare.
	 */
	private boolean initMediaRecorder(String path) {
		boolean result = false;
		if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			AppTools.showTost("存储卡状态异常,请检查存储卡!");
		} else {
			if (!AppTools.isNull(path)) {
				if (mRecorder != null) {
					releaseMediaRecorder();
				}
				try {
					mRecorder = new MediaRecorder();
					// setting recorder parameter
					mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					mRecorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
					mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					File file = new File(path);
					if (file.exists()) {
						file.delete();
					}
					mRecorder.setOutputFile(path);
					mRecorder.prepare();// 准备录制

					result = true;
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * 录音重置
	 */
	private void resetMediaRecorder() {
		if (mRecorder != null) {
			if (mIsRecording) {
				mRecorder.stop();
				mRecorder.release();
			}
			prepareMediaRecorder();
		}
	}

	/**
	 * 开始录音
	 */
	private void startMediaRecorder() {
		// The recorder starts only after a successful prepare, and the duration counter starts
		// with it.
		if (mRecorder != null && !mIsRecording && mIsRecorderPrepared) {
			mRecorder.start();
			startRecordCount();
		}
	}

	/**
	 * 停止录音
	 */
	private void stopMediaRecorder() {
		// MediaRecorder.stop throws a RuntimeException when almost no audio was captured, for
		// example when stop follows start at once. The exception is caught so the duration is
		// still read from the counter.
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mDuration = stopRecordCount();
		}
	}

	/**
	 * 释放录音
	 */
	private void releaseMediaRecorder() {
		// Nulling the field lets initMediaRecorder and stopMediaRecorder tell that no recorder
		// exists.
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * 录音计时开始
	 */
	private void startRecordCount() {
		// A counter left from an earlier take is cancelled before the new one starts, so only one
		// thread adds to mDuration.
		if (mChatRunnable != null) {
			mChatRunnable.cancel();
			mChatRunnable = null;
		}
		mDuration = 0;
		mChatRunnable = new ChatRecordRunnable();
		new Thread(mChatRunnable).start();
	}

	/**
	 * 结束录音计时
	 * 
	 * @return 返回时间
	 */
	private int stopRecordCount() {
		// Returns 0 when no counter was ever started. This keeps a take that never started below
		// the two-second minimum.
		int result = 0;
		if (mChatRunnable != null) {
			mChatRunnable.cancel();
			result = mDuration;
		}
		return result;
	}

	// ---------------------------------------------------

	/**
	 * --------------音乐播放--------------------------------
	 */


	@Override
	public void onPrepared(MediaPlayer mp) {
		// Moving to STATUS_PLAYING tells releasePlay that stop and reset are needed before
		// release.
		mStatus = STATUS_PREPARED;
		mp.start();
		mStatus = STATUS_PLAYING;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Completion is posted to a Handler, which stops the animation and clears mCurPath so the
		// same message can be played again.
		mMusicPlayerHandler.sendEmptyMessage(0);
	}

	private Handler mMusicPlayerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mChatUI != null) {
				mChatUI.stopCurVoiceAnim();// 音频播放完毕后UI返回值
			}
			mCurPath = null;
		}
	};

	/**
	 * 音乐播放器的初始化
	 */
	private void initMusicPlayer() {
		// A new player is created for each playback. It plays at full volume, and this activity
		// receives its prepared and completion callbacks.
		mStatus = STATUS_UNKNOW;
		mMusicPlayer = new MediaPlayer();
		mMusicPlayer.setVolume(1, 1);
		mMusicPlayer.setOnPreparedListener(this);
		mMusicPlayer.setOnCompletionListener(this);
	}

	/**
	 * 音频开始播放
	 * 
	 * @param path
	 */
	private void startPlay(String path) {
		// Any earlier player is released first, so only one voice message plays at a time.
		// mCurPath is set before setDataSource, and every failure sets it back to null with
		// STATUS_ERROR, so the voice animation starts only for a file that loaded.
		releasePlay();
		initMusicPlayer();
		if (!AppTools.isNull(path)) {
			if (mMusicPlayer != null) {
				try {
					mCurPath = path;
					mMusicPlayer.setDataSource(path);
					mMusicPlayer.prepare();
				} catch (IllegalArgumentException e) {
					mStatus = STATUS_ERROR;
					mCurPath = null;
					e.printStackTrace();
				} catch (SecurityException e) {
					mStatus = STATUS_ERROR;
					mCurPath = null;
					e.printStackTrace();
				} catch (IllegalStateException e) {
					mStatus = STATUS_ERROR;
					mCurPath = null;
					e.printStackTrace();
				} catch (IOException e) {
					mStatus = STATUS_ERROR;
					mCurPath = null;
					e.printStackTrace();
				}
				if (mStatus != STATUS_ERROR) {
					if (mChatUI != null) {
						mChatUI.startCurVoiceAnim();// 开始播放语音动画
					}
				}
			}
		}
	}

	/**
	 * 释放播放器
	 */
	private void releasePlay() {
		// stop and reset are only called while playing, but release always runs. Nulling the
		// player and the path makes this method safe to call repeatedly, as onTouch, the call
		// listener and onDestroy all do.
		if (mMusicPlayer != null) {
			if (mStatus == STATUS_PLAYING) {
				mMusicPlayer.stop();
				mMusicPlayer.reset();
			}
			mMusicPlayer.release();
		}
		mCurPath = null;
		mMusicPlayer = null;
	}
}
