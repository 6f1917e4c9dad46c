/*
 * Drives the last step after recording (or picking a local file): the user sets a title, share
 * text, visibility, an optional activity zone and a work type, then the work is uploaded and
 * optionally shared. On the first onResume, initData reads the intent extras and starts two
 * queries whose replies come back to onHttpRespondContent with tags 131 (work types) and 129
 * (activities); both end in viewChanged. The upload button goes through upload(). Video works send
 * the video file first (tag 237), then uploadWorks and packageUploadWork send the work request
 * (tag 21). On success the screen either finishes at once or registers a share (tag 44) and then
 * posts to each enabled site. AutoTransformService progress arrives through mTransformHandler,
 * which can start upload() when transforming ends.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.HttpComm;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.OnHttpPostListener;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryPopularizeUpload;
import com.torrono.imusic.kalaok.comm.QueryWorksTypeResponsePackage;
import com.torrono.imusic.kalaok.comm.UploadFilePackage;
import com.torrono.imusic.kalaok.comm.UploadWorksRequestPackage;
import com.torrono.imusic.kalaok.comm.UploadWorksResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.PlayerInfo;
import com.torrono.imusic.kalaok.model.PopularizeUploadInfo;
import com.torrono.imusic.kalaok.model.RecordListStorage;
import com.torrono.imusic.kalaok.model.RecordListStorageUnit;
import com.torrono.imusic.kalaok.model.UploadActInfo;
import com.torrono.imusic.kalaok.model.UploadGroupInfo;
import com.torrono.imusic.kalaok.model.UploadZoonInfo;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.service.AutoTransformService;
import com.torrono.imusic.kalaok.util.AppShare;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.util.WorksType;
import com.torrono.imusic.kalaok.view.N_CustomPopView;
import com.torrono.imusic.kalaok.view.ProgressDialog;
import com.tencent.weibo.oauthv2.OAuthV2;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXWebPageMessageData;
import im.yixin.sdk.util.BitmapUtil;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 作品录制分享
 */
public class WorksUploadActivity extends BaseActivity implements AppShare.IAuthListener, OnHttpResponseListener, OnHttpPostListener, AutoTransformService.ITransformCompleteListener, AsyncLoadImage.CallBack {

	/**
	 * Extra keys read in initData. KEY_VIDEO_IS_UPDATED and KEY_REMOTE_VIDEO_FILENAME let a caller
	 * say the video file already sits on the server, so only the work request is sent.
	 */
	public static final String KEY_WORKS_LOCAL_URL = "key_works_local_url";
	public static final String KEY_WORKS_NEED_TRANSFORM = "key_works_need_transform";
	public static final String KEY_WORKS_LOCAL_ID = "key_works_local_id";
	public static final String KEY_WORKS_DEFEAT_COUNT = "key_works_defeat_count";
	public static final String KEY_VIDEO_IS_UPDATED = "key_video_is_updated";
	public static final String KEY_REMOTE_VIDEO_FILENAME = "key_remote_video_filename";

	/**
	 * Placeholder tokens searched for in server share templates. Each occurrence of mNickName
	 * becomes the user's nickname (or "我"), and each mWorkName becomes m_songName.
	 */
	private static final String mNickName = "demo1"; // 昵称
	private static final String mWorkName = "demo2"; // 歌曲名字

	private AppShare m_appShare;
	/**
	 * Built by initEditText, setPopuText or viewChanged. setShareWords finishes it after upload by
	 * prefixing the user's words and appending m_shareUrl.
	 */
	private String m_shareContent; // 分享的内容
	/**
	 * Starts as AppTools.getShareUrl(""). After a successful upload it becomes a leading space, a
	 * base URL and m_shareMd5.
	 */
	private String m_shareUrl;
	private String m_shareMd5;
	private String m_workFilename;
	private String m_remoteFilename;
	private String m_songName;
	private String m_singerName;
	/**
	 * When true, an upload click waits for AutoTransformService. It proceeds only once
	 * mIsTransformCompleted is set, and is refused once mIsTransformError is set.
	 */
	private boolean m_isNeedTransform = false;
	private int m_duration;
	private int m_worksScore;
	/**
	 * Taken from the extras, or set to the current time in milliseconds for local uploads.
	 * saveRecordWork also formats it as the record's time stamp.
	 */
	private long m_local_works_id;
	/**
	 * Mirrors the public checkbox. It is sent as 1 or 0 in the upload request and in the saved
	 * record.
	 */
	private boolean m_isOpen = true;
	private String m_defeatCount;
	/**
	 * Set in initData only when neither a song name nor a singer name was passed in.
	 */
	private boolean m_isLocalUpload = false;
	private EditText mEditName; // 编辑词条
	private CheckBox mIsPublic;
	private EditText mShareWords; // 编辑分享信息
	private int m_friendCountSina; // 朋友个数
	private int m_friendCountTencent; // 朋友个数
	private boolean m_isSinaShare = false;
	private boolean m_isRenrenShare = false;
	private boolean m_isTencentShare = false;
	private boolean m_isWXShare = false;
	private boolean m_isYXShare = false;
	private String m_shareFriendSina; // 新浪微博分享的人
	private String m_shareFriendTencent; // 腾讯微博分享的人
	/**
	 * The text typed into mShareWords, captured by mIsAbleToUpload just before upload;
	 * setShareWords puts it in front of the generated share text.
	 */
	private String m_multContent; // 前面的词条
	private String m_shareFriendRenren;
	private String m_mediaCode;
	/**
	 * When m_mediaCode equals this value, the title editor is shown, and initEditText picks its
	 * first wording unless the work is a local upload. viewChanged then skips the server template.
	 */
	private String mediaCode = "000100000001";
	/**
	 * The value 1 marks a video work, whose video file is uploaded before the work request. Any
	 * other value uploads only the audio file.
	 */
	private int mRecordType = 0;
	private String m_workID;
	private Bitmap m_headBitmap;
	private AsyncLoadImage m_imageLoad;
	private int m_averScore;
	private QueryPopularizeUpload mQPopularizeUpload;
	/**
	 * -1 means no activity is chosen. Otherwise it holds mSelectedZoon[0], an index into
	 * user_all_activity_list.
	 */
	private int mHoldPosition = -1;
	/**
	 * Set from N_ChooseZoonAct as {activity index, zone index, group index or -1}; null when
	 * nothing is chosen.
	 */
	private int[] mSelectedZoon;
	private ArrayList<WorksType> m_worksType;
	/**
	 * Index into m_worksType; -1 means no type is chosen. setWorkTypeText turns -1 into 0 once the
	 * list is non-empty, and mIsAbleToUpload refuses to upload while it is -1.
	 */
	private int m_workType = 0;
	private int m_frequency = 0;
	private String mVideoFilename; // 视频文件名
	/**
	 * Byte total used as the denominator for upload progress. countProgressMax computes it once
	 * per upload click, guarded by m_isCountMax, so the audio phase keeps the combined total set
	 * during the video phase.
	 */
	private long mProgressMax = 0; // 进度条最大值
	private String m_kscFilename; // KSC文件路径
	/**
	 * 1 once the video is on the server, either from the extras or after a successful tag 237
	 * reply; 0 otherwise.
	 */
	private int m_is_video_updated = 0;
	/**
	 * Makes onResume run initialisation only once for this instance, after onCreate has set the
	 * layout.
	 */
	private boolean m_isFristCreate = false;
	private int m_rotate;

	/**
	 * Optional fully qualified class name. gotoPrePage opens it by reflection and otherwise goes
	 * to MainActivity.
	 */
	private String from;

	/************** User Events **************/

	/**
	 * 全控件点击事件
	 */
	protected View.OnClickListener m_allViewOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves every clickable view; it branches on the view id.
			int id = v.getId();
			if (id == R.id.iv_works_upload_back) {
				onBackPressed();
			} else if (id == R.id.iv_works_upload_show_tag) { // 所有点击事件
				// m_isOpen and the checkbox are flipped together, so the flag always matches what
				// the user sees.
				if (m_isOpen) {
					m_isOpen = false;
					mIsPublic.setChecked(false);
				} else {
					mIsPublic.setChecked(true);
					m_isOpen = true;
				}
			} else if (id == R.id.iv_works_upload_share_sina) {
				// A selected site is switched off at once and its unselected background restored.
				// Otherwise authFromType switches it on: immediately when a stored token has not
				// yet expired, or later from onComplete or onActivityResult.
				if (m_isSinaShare) {
					m_isSinaShare = false;
					CommonUI.setViewBackground(WorksUploadActivity.this, R.id.iv_works_upload_share_sina, R.drawable.ack_n_share_xl_01);
				} else {
					authFromType("sina_weibo");
				}
			} else if (id == R.id.iv_works_upload_share_renren) {
				if (m_isRenrenShare) {
					m_isRenrenShare = false;
					CommonUI.setViewBackground(WorksUploadActivity.this, R.id.iv_works_upload_share_renren, R.drawable.ack_n_share_rr_01);
				} else {
					authFromType("renren_weibo");
				}
			} else if (id == R.id.iv_works_upload_share_tencent) {
				if (m_isTencentShare) {
					m_isTencentShare = false;
					CommonUI.setViewBackground(WorksUploadActivity.this, R.id.iv_works_upload_share_tencent, R.drawable.ack_n_share_txwb_01);
				} else {
					authFromType("qq_weibo");
				}
			} else if (id == R.id.iv_share_edit_wx) {
				if (m_isWXShare) {
					m_isWXShare = false;
					CommonUI.setViewBackground(WorksUploadActivity.this, R.id.iv_share_edit_wx, R.drawable.ack_n_share_wx_01);
				} else {
					// These two sites need no login, so authFromType switches them on directly
					// through changeShareStatus.
					m_isWXShare = true;
					authFromType("qq_weixin");
				}
			} else if (id == R.id.iv_share_edit_yx) {
				if (m_isYXShare) {
					m_isYXShare = false;
					CommonUI.setViewBackground(WorksUploadActivity.this, R.id.iv_share_edit_yx, R.drawable.ack_n_share_yx_01);
				} else {
					m_isYXShare = true;
					authFromType("yx");
				}
			} else if (id == R.id.iv_works_upload_upload) { // 上传作品
				// Cleared so that this click recomputes mProgressMax from the current file sizes.
				m_isCountMax = false;
				// A private work cannot go to an activity, so with an activity chosen the user
				// must first confirm in upLoadWaring, which drops the selection.
				if ((!m_isOpen && mHoldPosition != -1)) {
					upLoadWaring();
				} else if (m_isNeedTransform) {
					// While transforming is still running, the dialog is shown at 1%.
					// mTransformHandler later calls upload() when completion is reported; after a
					// transform error the user is told to record again instead.
					if (mIsTransformCompleted) {
						upload();
					} else {
						if (!mIsTransformError) {
							showProgressDialog();
							setDialogTitle("正在为您处理，请稍后");
							setDialogProgress(1, 100);
						} else {
							AppTools.showTost("转码出现异常，请返回重录");
						}
					}
				} else {
					upload();
				}
			} else if (id == R.id.popularize_upload_text) {
				// mQPopularizeUpload stays null until the tag 129 reply is parsed. The chooser
				// returns its choice to onActivityResult with request code 1002.
				if (mQPopularizeUpload == null) {
					Toast.makeText(WorksUploadActivity.this, "正在请求数据,请稍后再试...", 300).show();
				} else if (mQPopularizeUpload.user_all_activity_list != null && mQPopularizeUpload.user_all_activity_list.size() != 0) {
					Intent zoonIntent = new Intent(WorksUploadActivity.this, N_ChooseZoonAct.class);
					zoonIntent.putExtra("QueryPopularizeUpload", mQPopularizeUpload);
					startActivityForResult(zoonIntent, 1002);
				} else {
					Toast.makeText(WorksUploadActivity.this, "您没有报名活动,或者上传活动作品达到上限.", 300).show();
				}
			} else if (id == R.id.tv_upload_classify) {
				// Only possible once the tag 131 work-type list has arrived; the choice returns
				// with request code 1003.
				if (m_worksType != null) {
					Intent cIntent = new Intent(WorksUploadActivity.this, N_ChooseUpType.class);
					cIntent.putExtra("WorksType", m_worksType);
					startActivityForResult(cIntent, 1003);
				}
			} else if (id == R.id.ib_share_edit_friends) {
				// Passes the current friend choices and counts to the friends editor, which
				// reports back with request code 1001.
				Intent intent = new Intent(WorksUploadActivity.this, ShareEditFriendsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("key_friend_sina", m_shareFriendSina);
				bundle.putInt("key_count_sina", m_friendCountSina);
				bundle.putString("key_friend_tencent", m_shareFriendTencent);
				bundle.putInt("key_count_tencent", m_friendCountTencent);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1001);
			}
		}
	};
	/************** end User Events ***********************/

	/************** Activity Events *************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only the layout is set here; reading data and binding views are deferred to the first
		// onResume.
		super.onCreate(savedInstanceState);
		setContentView(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_activity_works_record_upload"));
		m_isFristCreate = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Called on every resume, not only the first one.
		AppTools.setGlobalControlIsLock(true);
		if (m_isFristCreate) {
			m_isFristCreate = false;
			initData();
			initView();
			initListener();
			// Registers for transform callbacks, which are forwarded to mTransformHandler.
			// onDestroy clears the listener so the service stops calling back into this instance.
			AutoTransformService service = AutoTransformService.getInstance();
			if (service != null) {
				service.setTransformListener(this);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Runs on every pause, including when this screen opens one of its chooser or friends
		// activities.
		Home.getInstance(this).getHomeInterface().stopConnect();
		Home.getInstance(this).getHomeInterface().stopLightConect();
	}

	@Override
	protected void onDestroy() {
		// Cleared before teardown so no further transform callbacks reach this activity.
		AutoTransformService service = AutoTransformService.getInstance();
		if (service != null) {
			service.setTransformListener(null);
		}
		AppTools.setGlobalViewIsLock(false);
		// hideProgressDialog sets mIsHideDialog first, so the dialog's dismiss listener does not
		// call stopConnect a second time.
		hideProgressDialog();
		super.onDestroy();
	}

	/************** end Activity Events **************/

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	protected void initData() {
		// Without extras every field keeps its default, and the null song and singer names then
		// make this a local upload.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			m_mediaCode = bundle.getString("media_code");
			m_workFilename = bundle.getString(KEY_WORKS_LOCAL_URL);
			m_songName = bundle.getString("song_name");
			m_singerName = bundle.getString("singer_name");
			m_isNeedTransform = bundle.getBoolean(KEY_WORKS_NEED_TRANSFORM);
			m_duration = bundle.getInt("key_works_duration");
			m_worksScore = bundle.getInt("key_works_score");
			m_local_works_id = bundle.getLong(KEY_WORKS_LOCAL_ID);
			m_defeatCount = bundle.getString(KEY_WORKS_DEFEAT_COUNT);
			m_frequency = bundle.getInt("works_record_frequency");
			m_averScore = bundle.getInt("key_aver_score");
			mRecordType = bundle.getInt("key_record_type");
			mVideoFilename = bundle.getString("key_video_file");
			m_remoteFilename = bundle.getString(KEY_REMOTE_VIDEO_FILENAME);
			m_is_video_updated = bundle.getInt(KEY_VIDEO_IS_UPDATED);
			m_kscFilename = bundle.getString("ksc_filename");
			m_rotate = bundle.getInt("video_rotate");

			from = bundle.getString("from");
		}

		// Local upload: the singer is the user's own nickname, the local id is the current time,
		// and no transforming is waited for.
		if (m_songName == null && m_singerName == null) {
			m_isLocalUpload = true;
			m_singerName = Home.getInstance(this).getHomeModel().getUserInfo().m_nick_name;
			m_local_works_id = System.currentTimeMillis();
			m_isNeedTransform = false;
		}

		// load returns a cached bitmap straight away when one exists; otherwise onLoaded stores a
		// scaled copy when it arrives.
		m_imageLoad = AsyncLoadImage.getAysncLoadImageInstance(this);
		UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
		String userLogo = null;
		if (userInfo != null) {
			userLogo = userInfo.m_logo;
		}
		if (userLogo != null) {
			Bitmap bitmap = m_imageLoad.load(AppTools.getTagImageUrl(userLogo, 2), userLogo, 0, 0, this);
			if (bitmap != null) { // 读取缓冲的图片存在
				m_headBitmap = bitmap;
			}
		}
		m_appShare = new AppShare();
		m_appShare.registerAppToWX(this);
		// Temporary URL; the tag 21 success handler replaces it with one that carries the share
		// hash.
		m_shareUrl = AppTools.getShareUrl("");
		// Both requests are asynchronous. Their replies arrive in the five-argument
		// onHttpRespondContent as tag 131 (work types) and tag 129 (activities), in either order.
		queryWorksTypeList();
		String userID = Home.getInstance(this).getHomeModel().getUserId();
		Home.getInstance(this).getHomeInterface().queryPopularizeList(this, 129, userID, m_mediaCode, this);
	}

	protected void initView() {
		// The checkbox starts checked, matching the initial m_isOpen of true.
		mIsPublic = (CheckBox) findViewById(R.id.iv_works_upload_show_tag);
		mIsPublic.setChecked(true);
		mEditName = (EditText) findViewById(R.id.upload_edit_worksname);
		mEditName.setText(m_songName);
		if (mediaCode.equals(m_mediaCode)) {
			mEditName.setVisibility(View.VISIBLE);
		} else {
			mEditName.setVisibility(View.GONE);
		}
		mShareWords = (EditText) findViewById(R.id.et_works_upload_workname);
		UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
		// This sets the default share text. At this point setPopuText shows "未选择活动" because
		// mHoldPosition is -1, and setWorkTypeText does nothing until the type list arrives.
		initEditText(userInfo);
		setPopuText();
		setWorkTypeText(false);
	}

	private void viewChanged() {
		// Called after either query reply. It refreshes the type label; when m_mediaCode differs
		// from mediaCode it also rebuilds the share text from a server template. Example: the
		// template "mNickName sang mWorkName", with nickname A and song B, gives "A sang B".
		UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
		setWorkTypeText(false);
		if (mediaCode.equals(m_mediaCode)) {
			setPopuText();
		} else {
			if (mQPopularizeUpload != null && mQPopularizeUpload.share_info != null) {
				if (mHoldPosition == -1) {
					// An empty template, or the literal text "null", falls back to the generated
					// default text.
					if (!mQPopularizeUpload.share_info.equals("") && !mQPopularizeUpload.share_info.equals("null")) {
						if (mWorkName != null && m_songName != null) {
							String shareName = mQPopularizeUpload.share_info.replace(mNickName, userInfo == null ? "我" : userInfo.m_nick_name);
							shareName = shareName.replace(mWorkName, m_songName);
							m_shareContent = shareName;
						}
					} else {
						initEditText(userInfo);
					}
				} else {
					// With a zone chosen, the zone's own template is preferred, and the global
					// share_info is used when it is empty.
					String shareinfo = mQPopularizeUpload.user_all_activity_list.get(mSelectedZoon[0]).activity_zone_list.get(mSelectedZoon[1]).zone_share_info;
					String shareName;
					if (shareinfo != null && !shareinfo.equals("")) {
						shareName = shareinfo.replace(mNickName, userInfo == null ? "我" : userInfo.m_nick_name);
					} else {
						shareName = mQPopularizeUpload.share_info.replace(mNickName, userInfo == null ? "我" : userInfo.m_nick_name);
					}
					if (mWorkName != null && m_songName != null) {
						shareName = shareName.replace(mWorkName, m_songName);
						m_shareContent = shareName;
					}
				}
				// setPopuText may overwrite m_shareContent again when an activity is selected.
				setPopuText();
			}
		}
	}

	private void initEditText(UserInfo userInfo) {
		// Three wordings: one when m_mediaCode equals mediaCode and the work is not local, one for
		// local uploads, and otherwise one that includes the song name. A missing user gives "我"
		// as the subject.
		if (mediaCode.equals(m_mediaCode) && !m_isLocalUpload) {
			if (userInfo != null) {
				m_shareContent = userInfo.m_nick_name + "通过# 卡拉OK #" + "清唱了一首歌" + " #唱的不错哦,赶快来听听吧。";
			} else {
				m_shareContent = "我 通过# 卡拉OK #清唱了一首歌 #唱的不错哦,赶快来听听吧。";
			}
		} else if (m_isLocalUpload) {
			if (userInfo != null) {
				m_shareContent = userInfo.m_nick_name + "通过# 卡拉OK #" + "上传了一首歌" + " #唱的不错哦,赶快来听听吧。";
			} else {
				m_shareContent = "我 通过# 卡拉OK #上传了一首歌 #唱的不错哦,赶快来听听吧。";
			}
		} else {
			if (userInfo != null) {
				m_shareContent = userInfo.m_nick_name + "通过# 卡拉OK #录制的# " + m_songName + " #唱的不错哦,赶快来听听吧。";
			} else {
				m_shareContent = "我 通过# 卡拉OK #录制的# " + m_songName + " #唱的不错哦,赶快来听听吧。";
			}
		}
	}

	private void setPopuText() {
		// Re-binds the click listener on every call. With no selection the label reads "未选择活动" and
		// m_shareContent is left alone.
		String text;
		TextView tv = (TextView) findViewById(R.id.popularize_upload_text);
		tv.setOnClickListener(m_allViewOnClickListener);
		if (mHoldPosition != -1) {
			// A selection exists only after the chooser has run, and the chooser opens only once
			// mQPopularizeUpload is set, so it is non-null here.
			text = mQPopularizeUpload.user_all_activity_list.get(mHoldPosition).activity_name;
			PopularizeUploadInfo uInfo = mQPopularizeUpload.user_activity_list.get(mHoldPosition);
			UploadActInfo uInfo2 = mQPopularizeUpload.user_all_activity_list.get(mSelectedZoon[0]);
			String share = null;
			// Looks up the chosen activity's code in user_activity_list to find its share
			// template. If several entries match, the last one wins.
			for (PopularizeUploadInfo pInfo : mQPopularizeUpload.user_activity_list) {
				if (uInfo2.activity_code.equals(pInfo.activity_code)) {
					share = pInfo.share_info;
				}
			}
			UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
			if (share != null && !"".equals(share)) {
				String shareName = share.replace(mNickName, userInfo == null ? "我" : userInfo.m_nick_name);
				if (m_songName != null) {
					shareName = shareName.replace(mWorkName, m_songName);
				}
				m_shareContent = shareName;
			} else {
				// No activity-specific template, so the global share_info is used with the same
				// token replacement.
				String shareName = mQPopularizeUpload.share_info.replace(mNickName, userInfo == null ? "我" : userInfo.m_nick_name);
				if (m_songName != null) {
					shareName = shareName.replace(mWorkName, m_songName);
				}
				m_shareContent = shareName;
			}
		} else {
			text = "未选择活动";
		}
		tv.setText(text);
	}

	private void setWorkTypeText(boolean isUp) {
		// Does nothing until the tag 131 list has arrived. Once it has, a -1 index is replaced by
		// 0, so a non-empty list always shows a type name.
		if (m_worksType != null) {
			String text;
			TextView tv = (TextView) findViewById(R.id.tv_upload_classify);
			tv.setOnClickListener(m_allViewOnClickListener);
			if (m_worksType.size() > 0 && m_workType == -1) {
				m_workType = 0;
			}

			if (m_workType == -1) {
				text = "未选择类型";
			} else {
				text = m_worksType.get(m_workType).m_typeName;
			}
			tv.setText(text);
		}
	}

	private void initListener() {
		// The activity label and the type label get this listener in setPopuText and
		// setWorkTypeText instead, because those views are refreshed there.
		CommonUI.setupViewOnClick(this, R.id.iv_works_upload_back, m_allViewOnClickListener);
		CommonUI.setupViewOnClick(this, R.id.iv_works_upload_show_tag, m_allViewOnClickListener);
		CommonUI.setupViewOnClick(this, R.id.iv_works_upload_share_sina, m_allViewOnClickListener);
		CommonUI.setupViewOnClick(this, R.id.iv_works_upload_share_renren, m_allViewOnClickListener);
		CommonUI.setupViewOnClick(this, R.id.iv_works_upload_share_tencent, m_allViewOnClickListener);
		CommonUI.setupViewOnClick(this, R.id.iv_share_edit_wx, m_allViewOnClickListener);
		CommonUI.setupViewOnClick(this, R.id.iv_share_edit_yx, m_allViewOnClickListener);
		CommonUI.setupViewOnClick(this, R.id.iv_works_upload_upload, m_allViewOnClickListener);
		CommonUI.setupViewOnClick(this, R.id.ib_share_edit_friends, m_allViewOnClickListener);
	}

	/**
	 * 选择不对外公开时的总弹出框
	 */
	public void upLoadWaring() {
		// "Continue" clears the activity choice, so packageUploadWork sends an empty activity
		// list, then follows the same transform-gated path as the upload button. Either cancel
		// control only closes the dialog.
		final N_CustomPopView dialog = new N_CustomPopView(this, R.style.ack_noTitleDialog);
		dialog.setPopType(2);
		dialog.setClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.iv_cancel) {
					dialog.dismiss();
				} else if (id == R.id.tv_sure) {
					dialog.dismiss();
					mSelectedZoon = null;
					mHoldPosition = -1;
					if (m_isNeedTransform) {
						if (mIsTransformCompleted) {
							upload();
						} else {
							if (!mIsTransformError) {
								showProgressDialog();
								setDialogTitle("正在为您处理，请稍后");
								setDialogProgress(1, 100);
							} else {
								AppTools.showTost("转码出现异常，请返回重录");
							}
						}
					} else {
						upload();
					}
				} else if (id == R.id.tv_cancel) {
					dialog.dismiss();
				}
			}
		});
		dialog.setTitleString("温馨提示");
		dialog.setSureTextString("继续上传");
		dialog.setCancelTextString("稍后上传");
		ArrayList<String> list = new ArrayList<String>();
		list.add("选择“不公开”后，您的作品将无法上传到活动.");
		list.add("是否继续上传?");
		dialog.setHintString(list, 1);
		dialog.setIsShowControl(false);
		dialog.show();
	}

	/**
	 * 授权
	 * 
	 * @param type
	 */
	private void authFromType(String type) {
		// The three weibo-type sites need a login unless a stored token is still valid. The 2
		// passed to startQQAuth is the request code that onActivityResult checks.
		if ("sina_weibo".equals(type)) { // 新浪授权
			if (isAuthed("sina_weibo")) {
				changeShareStatus("sina_weibo");
			} else {
				m_appShare.startSina(this, this);
			}
		} else if ("renren_weibo".equals(type)) { // 人人授权
			if (isAuthed("renren_weibo")) {
				changeShareStatus("renren_weibo");
			} else {
				m_appShare.startRenren(this, this);
			}
		} else if ("qq_weibo".equals(type)) { // 腾讯授权
			if (isAuthed("qq_weibo")) {
				changeShareStatus("qq_weibo");
			} else {
				m_appShare.startQQAuth(this, 2);
			}
		} else if ("qq_weixin".equals(type)) { // 微信分享
			changeShareStatus("qq_weixin");
		} else if ("yx".equals(type)) { // 易信分享
			changeShareStatus("yx");
		}
	}

	/**
	 * 看是否是否授权过
	 * 
	 * @param type
	 * @return
	 */
	private boolean isAuthed(String type) {
		// expires_in is stored as an absolute time in milliseconds; onActivityResult, for
		// instance, writes now plus the lifetime in seconds times 1000. A missing or empty value,
		// or a time already past, counts as not authorised.
		String expires_in = null;
		if ("sina_weibo".equals(type)) { // 新浪授权
			expires_in = CommonTools.readPreference("sina_weibo_expires_in", "", this, "weibo_info.dat");
		} else if ("renren_weibo".equals(type)) { // 人人授权
			expires_in = CommonTools.readPreference("renren_weibo_expires_in", "", this, "weibo_info.dat");
		} else if ("qq_weibo".equals(type)) { // 腾讯授权
			expires_in = CommonTools.readPreference("qq_weibo_expires_in", "", this, "weibo_info.dat");
		}
		if (expires_in == null || "".equals(expires_in) || Long.valueOf(expires_in) < System.currentTimeMillis()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 修改分享的状态
	 * 
	 * @param type
	 */
	protected void changeShareStatus(String type) {
		// Only switches flags and icons on; turning a share off is done in the click listener.
		if ("qq_weibo".equals(type)) { // 腾讯授权
			m_isTencentShare = true;
			CommonUI.setViewBackground(this, R.id.iv_works_upload_share_tencent, R.drawable.ack_n_share_txwb_02);
		} else if ("renren_weibo".equals(type)) { // 人人授权
			m_isRenrenShare = true;
			CommonUI.setViewBackground(this, R.id.iv_works_upload_share_renren, R.drawable.ack_n_share_rr_02);
		} else if ("sina_weibo".equals(type)) { // 新浪授权
			m_isSinaShare = true;
			CommonUI.setViewBackground(this, R.id.iv_works_upload_share_sina, R.drawable.ack_n_share_xl_02);
		} else if ("qq_weixin".equals(type)) { // 微信分享
			m_isWXShare = true;
			CommonUI.setViewBackground(this, R.id.iv_share_edit_wx, R.drawable.ack_n_share_wx_02);
		} else if ("yx".equals(type)) { // 易信分享
			m_isYXShare = true;
			CommonUI.setViewBackground(this, R.id.iv_share_edit_yx, R.drawable.ack_n_share_yx_02);
		}
	}

	/**
	 * 分享的接口
	 * 
	 * @param shareType
	 * @param content
	 */
	protected void appShare(final String shareType, final String content) {
		// Posts the finished share text to one site. Its siteCode joins the work id and 3 with
		// "<>", for example "123<>3". The two weibo sites in the middle get the chosen friends
		// appended after " ,". Results are reported through m_shareHandler, except for WeChat,
		// which reports at once with a toast.
		if (shareType == null) {
			return;
		}
		if (m_appShare == null) { // 初始化m_appShare
			m_appShare = new AppShare();
		}
		String siteCode = m_workID + "<>" + 3;
		String workName = m_songName;

		if ("sina_weibo".equals(shareType)) { // 新浪分享
			m_appShare.sinaShare(this, m_shareFriendSina == null ? content : content + " ," + m_shareFriendSina, siteCode, workName, m_shareHandler);
		} else if ("renren_weibo".equals(shareType)) { // 人人分享
			m_appShare.renrenShare(this, content, m_shareUrl, siteCode, workName, m_shareHandler);
		} else if ("qq_weibo".equals(shareType)) { // 腾讯分享
			m_appShare.tencentShare(this, m_shareFriendTencent == null ? content : content + " ," + m_shareFriendTencent, siteCode, workName, m_shareHandler);
		} else if ("qq_weixin".equals(shareType)) { // 微信分享
			UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
			String nickName = "我";
			if (userInfo != null) {
				nickName = userInfo.m_nick_name;
			}
			// With no avatar loaded, the app icon is used as the WeChat thumbnail.
			if (m_headBitmap == null) {
				m_headBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ack_app);
			}
			boolean isSuccess = m_appShare.sendMusicToWx(m_headBitmap, m_songName, nickName, m_shareUrl, siteCode, workName);
			if (isSuccess) {
				AppTools.showTost("耶!微信分享成功");
			} else {
				AppTools.showTost("微信分享失败");
			}
		} else if ("yx".equals(shareType)) { // 易信分享
			UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
			String nickName = "我";
			if (userInfo != null) {
				nickName = userInfo.m_nick_name;
			}
			YXWebPageMessageData webpage = new YXWebPageMessageData();
			webpage.webPageUrl = m_shareUrl.trim();
			YXMessage msg = new YXMessage(webpage);
			msg.title = m_songName;
			msg.description = nickName;
			// The avatar is drawn into a new ARGB_8888 bitmap, and that copy is converted to
			// bytes, so m_headBitmap itself is not passed to the SDK.
			if (m_headBitmap != null && !m_headBitmap.isRecycled()) {
				Bitmap bitmap = Bitmap.createBitmap(m_headBitmap.getWidth(), m_headBitmap.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				canvas.drawBitmap(m_headBitmap, 0.0F, 0.0F, null);
				canvas.save(Canvas.ALL_SAVE_FLAG);
				canvas.restore();
				msg.thumbData = BitmapUtil.bmpToByteArray(bitmap, true);
			} else {
				msg.thumbData = BitmapUtil.bmpToByteArray(BitmapFactory.decodeResource(getResources(), R.drawable.ack_app), true);
			}

			SendMessageToYX.Req req = new SendMessageToYX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = 1;
			IYXAPI api = YXAPIFactory.createYXAPI(this, "YOUR_YX_APP_ID");
			api.registerApp();
			api.sendRequest(req);
		}
	}

	private String buildTransaction(final String type) {
		// Tags the request with the type followed by the current time in milliseconds, for example
		// "webpage" plus the millis, so separate requests get separate transaction strings.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Dialog and progress state shared by the upload and transform paths. mProgress and mPbCount
	 * drive the slow climb in changeTransformProgress, and mUploadCount limits the retry in
	 * onException.
	 */
	private ProgressDialog mProgressDialog;
	private int mProgress;
	private int mPbCount;
	private boolean mIsHideDialog = false;
	private int mUploadCount = 0;
	private boolean mIsTransformCompleted;
	private boolean mIsTransformError;
	private boolean m_isCountMax = false;

	private void showProgressDialog() {
		// The dialog is reused, and its listener is set only when it is not already showing. If
		// the user dismisses it, mIsHideDialog is still false and the connections are stopped,
		// which cancels the work in progress.
		mIsHideDialog = false;
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this, R.style.ack_noTitleDialog);
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.setIsShowControl(false);
			mProgressDialog.setTitleString("正在为您处理，请稍后");
			mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					if (!mIsHideDialog) {
						Home.getInstance(WorksUploadActivity.this).getHomeInterface().stopConnect();
						Home.getInstance(WorksUploadActivity.this).getHomeInterface().stopLightConect();
					}
				}
			});
			mProgressDialog.show();
		}
	}

	private void hideProgressDialog() {
		// The flag is set before dismiss so the dismiss listener treats this as a normal close and
		// leaves the connections running.
		mIsHideDialog = true;
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		// Resets the transform progress counters so the next transform starts its climb from zero.
		mProgress = 0;
		mPbCount = 0;
	}

	private void setDialogProgress(int progress, int total) {
		if (mProgressDialog != null) {
			mProgressDialog.setProgress(progress, total);
		}
	}

	private void setDialogTitle(String title) {
		if (mProgressDialog != null) {
			mProgressDialog.setTitleString(title);
		}
	}

	/**
	 * 请求作品类型列表
	 */
	protected void queryWorksTypeList() {
		// The reply arrives as tag 131 in the five-argument onHttpRespondContent.
		String userID = Home.getInstance(this).getHomeModel().getUserId();
		Home.getInstance(this).getHomeInterface().queryWorksType(this, userID, this);
	}

	protected void changeDialogProgress(int position, int total, int type) {
		// Maps bytes sent to a percentage of mProgressMax; the total argument is not used. While
		// the video is being sent for a not-yet-uploaded video work, that counts on its own.
		// During the audio phase, the video file's length is added first. Example: video 6000
		// bytes and audio 4000 give a max of 10000, so 2000 audio bytes show (2000 + 6000) / 10000
		// = 80%.
		int pos;
		if (mRecordType == 1) {
			if (type == 1 && m_is_video_updated != 1) { // video
				pos = (int) ((position * 1.0 / mProgressMax) * 100);
			} else { // audio
				long videoFileLength = getVideoFileLength(mVideoFilename);
				pos = (int) (((position + videoFileLength) * 1.0 / mProgressMax) * 100);
			}
		} else {
			pos = (int) (position * 100 / mProgressMax);
		}
		// Capped at 98; the dialog is hidden when the reply arrives rather than shown at 100.
		if (pos >= 98) {
			pos = 98;
		}
		setDialogProgress(pos, 100);
	}

	private void changeTransformProgress(int position, int total) {
		// Percentage from the real transform progress, capped at 98.
		int pos = (int) (position * 100 / total);
		if (pos >= 98) {
			pos = 98;
		}
		// While the real value stays 0, every 11th call raises mProgress by one: calls 1 to 10
		// raise mPbCount to 10, and call 11 resets it and bumps mProgress. This keeps the bar
		// moving.
		if (pos == 0) {
			if (mPbCount >= 10) {
				mPbCount = 0;
				mProgress++;
			} else {
				mPbCount++;
			}
		}
		// The made-up value is shown only while it is ahead of the real one, and never above 66.
		// Once the real percentage catches up, the counter resets and the real value is shown.
		if (mProgress > pos) {
			if (mProgress >= 66) {
				pos = 66;
			} else {
				pos = mProgress;
			}
		} else {
			mProgress = 0;
		}
		setDialogProgress(pos, 100);
	}

	/**
	 * 上传完成弹窗提示
	 */
	private void showUploadCompleteHint() {
		// Shown after a video work uploads. Either control leaves the screen through gotoPrePage.
		final N_CustomPopView dialog = new N_CustomPopView(this, R.style.ack_noTitleDialog);
		dialog.setPopType(1);
		dialog.setClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.iv_cancel) {
					dialog.dismiss();
					gotoPrePage();
				} else if (id == R.id.tv_sure) {
					dialog.dismiss();
					gotoPrePage();
				}
			}
		});
		dialog.setTitleString("温馨提示");
		dialog.setSureTextString("确定");
		ArrayList<String> list = new ArrayList<String>();
		list.add("亲，视频作品需要待审核通过后显示喔！");
		dialog.setHintString(list, 1);
		dialog.setIsShowControl(false);
		dialog.show();
	}

	/**
	 * 上传视频文件,http 网络提示
	 */
	private void showUploadHttpHint() {
		// Shown by upload() for an unsent video when the device is not on WiFi; "继续上传" starts the
		// video upload anyway.
		final N_CustomPopView dialog = new N_CustomPopView(this, R.style.ack_noTitleDialog);
		dialog.setPopType(2);
		dialog.setClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.iv_cancel) {
					dialog.dismiss();
				} else if (id == R.id.tv_sure) {
					dialog.dismiss();
					uploadVideoFile(m_workFilename, mVideoFilename);
				} else if (id == R.id.tv_cancel) {
					dialog.dismiss();
				}
			}
		});
		dialog.setTitleString("网络提示");
		dialog.setSureTextString("继续上传");
		dialog.setCancelTextString("稍后上传");
		ArrayList<String> list = new ArrayList<String>();
		list.add("检测当前不是WIFI环境，为节省流量，");
		list.add("建议使用无线网络(WIFI)上传!");
		dialog.setHintString(list, 1);
		dialog.setIsShowControl(false);
		dialog.show();
	}

	/**
	 * 保存作品到记录列表
	 */
	protected void saveRecordWork() {
		// Saves a snapshot of the current fields. It is called once after the video upload
		// (m_workID may still be null then) and again after the work upload succeeds.
		RecordListStorage recordListStorage = new RecordListStorage();
		RecordListStorageUnit recordListStorageUnit = new RecordListStorageUnit();
		recordListStorageUnit.m_averScore = m_averScore;
		recordListStorageUnit.m_duration = m_duration;
		recordListStorageUnit.m_file_name = m_workFilename;

		recordListStorageUnit.m_is_video_updated = m_is_video_updated;
		recordListStorageUnit.m_ksc_filename = m_kscFilename;

		recordListStorageUnit.m_local_works_id = m_local_works_id;
		recordListStorageUnit.m_media_code = m_mediaCode;
		recordListStorageUnit.m_open_flag = m_isOpen ? 1 : 0;
		recordListStorageUnit.m_record_type = mRecordType;
		recordListStorageUnit.m_remote_filename = m_remoteFilename;
		recordListStorageUnit.m_singer_name = m_singerName;
		recordListStorageUnit.m_song_name = m_songName;
		recordListStorageUnit.m_video_filename = mVideoFilename;
		recordListStorageUnit.m_defeat_count = m_defeatCount;
		recordListStorageUnit.m_works_id = m_workID;
		recordListStorageUnit.m_worksScore = m_worksScore;
		recordListStorageUnit.m_time_stamp = CommonTools.dataFormat(recordListStorageUnit.m_local_works_id);
		recordListStorage.save(recordListStorageUnit);
	}

	private void uploadVideoFile(String audiofile, String videofile) {
		// Also checks the title and work type before anything is sent, so a rejected upload sends
		// no video bytes.
		if (!mIsAbleToUpload(audiofile)) {
			return;
		}

		// The video is already on the server, so only the audio size counts toward progress and
		// the work request goes out at once.
		if (m_is_video_updated == 1) { // 已转好
			if (!m_isCountMax) {
				countProgressMax(audiofile, null);
				m_isCountMax = true;
			}
			packageUploadWork(audiofile);
		} else { // 未转好
			if (AppTools.isNull(videofile)) {
				return;
			}
			String userID = Home.getInstance(this).getHomeModel().getUserId();
			if (AppTools.isNull(userID)) {
				return;
			}
			File file = new File(videofile);
			// The video must exist and be at least 1000 bytes. It is stored remotely as the user
			// id followed by a millisecond timestamp with ".mp4".
			if (videofile.length() > 0 && file.exists() && file.length() >= 1000) {
				// 视频文件地址
				String remotePath = AppTools.getLocalData() + "/" + userID + "/" + System.currentTimeMillis() + ".mp4";
				if (!m_isCountMax) {
					countProgressMax(audiofile, videofile);
					m_isCountMax = true;
				}

				showProgressDialog();
				setDialogTitle("正在为您上传，请稍后");
				setDialogProgress(1, 100);
				// The reply arrives as tag 237 in the three-argument onHttpRespondContent, which
				// then calls uploadWorks for the audio.
				Home.getInstance(this).getHomeInterface().upLoadFile(this, userID, videofile, remotePath, this, mVideoProgressListener);
			} else {
				String msg = "";
				if (videofile.length() < 0) {
					msg += "路径不对";
				}
				if (!file.exists()) {
					msg += " 文件不存在";
				}
				if (file.length() < 1000) {
					msg += " 文件长度不正确";
				}
				AppTools.showTost("源文件已损坏,请返回重试");
			}
		}
	}

	private void countProgressMax(String audiofile, String videofile) {
		// For an unsent video work the total is audio plus video bytes, so one bar covers both
		// uploads. In every other case it is the audio size alone.
		if (mRecordType == 1 && !AppTools.isNull(videofile)) {
			if (m_is_video_updated == 1) { // 已转好
				mProgressMax = getAudioFileLength(audiofile);
			} else {
				long audioFileLength = getAudioFileLength(audiofile);
				long videoFileLength = getVideoFileLength(videofile);
				mProgressMax = audioFileLength + videoFileLength;
			}
		} else {
			mProgressMax = getAudioFileLength(audiofile);
		}
	}

	private long getAudioFileLength(String filename) {
		// File.length() returns 0 when the file is missing, which gives a zero denominator in
		// changeDialogProgress.
		File file = new File(filename);
		return file.length();
	}

	private long getVideoFileLength(String filename) {
		File file = new File(filename);
		return file.length();
	}

	private void upload() {
		// Video works that are not yet uploaded ask for confirmation when the device is not on
		// WiFi. Audio works go straight to uploadWorks.
		if (mRecordType == 1) {
			if (m_is_video_updated == 0 && !AppTools.isWifi(this)) {
				showUploadHttpHint();
			} else {
				uploadVideoFile(m_workFilename, mVideoFilename);
			}
		} else {
			uploadWorks(m_workFilename);
		}
	}

	protected void uploadWorks(String filename) {
		// Also reached from the tag 237 success handler and from the retry in onException. There
		// m_isCountMax is still set, so the combined total from the video phase is kept.
		if (!mIsAbleToUpload(filename)) {
			return;
		}

		if (!m_isCountMax) {
			countProgressMax(filename, null);
			m_isCountMax = true;
		}
		packageUploadWork(filename);
	}

	private boolean mIsAbleToUpload(final String filename) {
		// Checks run in order: file name, work type, file of at least 1000 bytes, user id, title.
		// Only some failures show a toast; a missing file name or user id fails silently.
		boolean isAble = false;
		if (AppTools.isNull(filename)) {
			return isAble;
		}

		if (m_workType == -1) {
			AppTools.showTost("请先选择作品类型");
			return isAble;
		}

		File file = new File(filename);
		if (!file.exists() || file.length() < 1000) {
			AppTools.showTost("源文件已损坏,请返回重试");
			return isAble;
		}

		String songname = null;

		if (mShareWords != null) {
			songname = mShareWords.getText().toString().trim();
		}
		// Side effect: the text typed into mShareWords is stored for setShareWords, even when a
		// later check fails.
		m_multContent = songname;

		String userID = Home.getInstance(this).getHomeModel().getUserId();
		if (AppTools.isNull(userID)) {
			return isAble;
		}

		// The title typed into the editor replaces m_songName, so it becomes the work name in the
		// request, the record and the share text.
		m_songName = mEditName.getText().toString().trim();
		if (AppTools.isNull(m_songName)) {
			AppTools.showTost("亲，请输入作品名喔！");
			return isAble;
		}
		return true;
	}

	private void packageUploadWork(String filename) {
		// Builds the work request. The server path is the user id followed by a millisecond
		// timestamp with ".mp3". The reply arrives as tag 21, and progress is reported through
		// mAudioProgressListener.
		String userID = Home.getInstance(this).getHomeModel().getUserId();
		UploadWorksRequestPackage reqPackage = new UploadWorksRequestPackage();
		reqPackage.m_file_name = filename;
		reqPackage.m_is_open = m_isOpen ? 1 : 0;
		reqPackage.m_local_works_id = String.valueOf(m_local_works_id);
		reqPackage.m_mv_id = m_mediaCode;
		reqPackage.m_user_id = userID;
		reqPackage.m_mark = m_worksScore;
		reqPackage.m_avgMark = m_averScore;
		reqPackage.m_works_name = m_songName;
		reqPackage.m_defeat_count = m_defeatCount;
		reqPackage.m_version_code = CommonTools.getVersionName(this);
		reqPackage.m_if_point = 1;
		reqPackage.m_works_path = AppTools.getLocalData() + "/" + userID + "/" + System.currentTimeMillis() + ".mp3";
		reqPackage.mDuration = m_duration;
		reqPackage.mStoreCode = AppTools.getConfigCode(this);

		// The type code is sent only for a valid index; otherwise the field keeps its default.
		if (m_worksType != null && m_workType >= 0) {
			reqPackage.m_works_type = m_worksType.get(m_workType).m_typeCode;
		}

		if (m_isLocalUpload) {
			reqPackage.m_isLocalWork = 1;
		}

		UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
		// Empty strings replace a null nickname or logo, so the request never carries null for
		// them.
		if (userInfo != null) {
			String userName = userInfo.m_nick_name;
			String userLogo = userInfo.m_logo;
			if (userName == null) {
				userName = "";
			}
			if (userLogo == null) {
				userLogo = "";
			}
			reqPackage.nick_name = userName;
			reqPackage.logo = userLogo;
		}

		// Without a remote video this is an audio-only work, and the bar starts at 1%. With one,
		// video works also send the rotation, and the bar keeps its progress from the video phase.
		if (AppTools.isNull(m_remoteFilename)) { // 没有远程视频文件,上传音频文件
			reqPackage.m_isVideo = 0;
			showProgressDialog();
			setDialogTitle("正在为您上传，请稍后");
			setDialogProgress(1, 100);
		} else { // 已有远程视频文件
			if (mRecordType == 1) { // 视频作品
				reqPackage.m_isVideo = 1;
				reqPackage.m_rotate = m_rotate;
			} else { // 音频作品
				reqPackage.m_isVideo = 0;
			}
			reqPackage.m_videoFilename = m_remoteFilename;
			showProgressDialog();
			setDialogTitle("正在为您上传，请稍后");
		}

		ArrayList<PopularizeUploadInfo> myActivity = new ArrayList<PopularizeUploadInfo>();
		// At most one activity entry is sent. It is built from the chosen activity, zone and
		// group; the group code is "" when the group index is -1.
		if (mSelectedZoon != null) {
			UploadActInfo actInfo = mQPopularizeUpload.user_all_activity_list.get(mSelectedZoon[0]);
			UploadZoonInfo zoonInfo = actInfo.activity_zone_list.get(mSelectedZoon[1]);
			String group = "";
			if (mSelectedZoon[2] != -1) {
				UploadGroupInfo groupInfo = zoonInfo.activity_make_groups.get(mSelectedZoon[2]);
				group = groupInfo.group_code;
			}
			PopularizeUploadInfo add = new PopularizeUploadInfo();
			add.activity_code = actInfo.activity_code;
			add.activity_make = zoonInfo.zone_make;
			add.activity_name = actInfo.activity_name;
			add.zone_code = zoonInfo.zone_code;
			add.share_info = zoonInfo.zone_share_info;
			add.group_code = group;
			myActivity.add(add);
		}

		Home.getInstance(this).getHomeInterface().uploadMyWorks(this, reqPackage, mAudioProgressListener, myActivity, this);
	}

	/**
	 * 获取MD5字符串
	 * 
	 * @param input
	 * @return MD5字符串
	 */
	protected String getMD5String(String input) {
		// MD5 of the input bytes in the platform's default charset, turned into hex by
		// toHexString. Characters 7 to 22 (16 characters) are kept. If MD5 is not available, the
		// input is returned unchanged.
		try {
			/** MD5加密* */
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.reset();
			md5.update(input.getBytes());

			input = toHexString(md5.digest(), "").substring(7, 23);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return input;
	}

	/**
	 * 把byte[]转为字符串
	 * 
	 * @param keyData
	 * @return
	 */
	private String toHexString(byte[] keyData, String delim) {
		// Each byte is masked to 0..255 and written without zero padding: -1 becomes "ff", but 10
		// becomes "a". delim follows every byte, including the last one.
		int len = keyData.length;
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < len; i++) {
			int intVal = keyData[i] & 255;
			builder.append(Integer.toHexString(intVal)).append(delim);
		}
		String str = builder.toString();
		return str;
	}

	/**
	 * 做作品分享
	 * 
	 * @param md5String
	 */
	protected void setWorksToShare(final String md5String, String shareContent) {
		// Registers m_shareMd5 for the work id with the server, and nothing happens while m_workID
		// is null. The tag 44 reply is what fires the actual posts.
		if (m_workID != null) {
			String userID = Home.getInstance(this).getHomeModel().getUserId();
			Home.getInstance(this).getHomeInterface().setWorksShare(this, userID, m_workID, md5String, this);
		}
	}

	private int parsePopularize(String content) {
		// The same object is reused on each parse. A parse error or a non-zero result shows a
		// toast and returns -1.
		if (mQPopularizeUpload == null) {
			mQPopularizeUpload = new QueryPopularizeUpload();
		}
		int error = JSONParser.parse(content, mQPopularizeUpload);
		if (error != 0 || mQPopularizeUpload.result != 0) {
			AppTools.showTost(getString(R.string.ack_system_error));
			error = -1;
		}
		return error;
	}

	/************** 授权结果返回 ***********************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result of startQQAuth, sent with request code 2. The lifetime in seconds is turned into
		// an absolute time in milliseconds for isAuthed; for example, 3600 gives now plus
		// 3,600,000.
		if (requestCode == 2) { // 腾讯微博授权
			if (resultCode == 2) {
				OAuthV2 oAuth = (OAuthV2) data.getExtras().getSerializable("oauth");
				if (oAuth.getStatus() == 0) {
					Bundle values = new Bundle();
					String uuid = oAuth.getOpenid();
					String access_token = oAuth.getAccessToken();
					String expires_in = "" + (System.currentTimeMillis() + 1000L * Long.valueOf(oAuth.getExpiresIn()));

					values.putString("uid", uuid);
					values.putString("access_token", access_token);
					values.putString("expires_in", expires_in);
					values.putString("login_type", "qq_weibo");

					if (m_appShare == null) {
						m_appShare = new AppShare();
					}

					m_appShare.writeAuthInfo(this, "qq_weibo", values);
					changeShareStatus("qq_weibo");
				}
			}
		} else if (requestCode == 1001) {
			// The friends editor's extras are read whenever its result is anything other than
			// RESULT_OK. A count of zero still updates the label, for example "0位".
			if (resultCode != RESULT_OK) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					m_shareFriendSina = bundle.getString("key_friend_sina");
					m_shareFriendTencent = bundle.getString("key_friend_tencent");
					String sinaAuth = bundle.getString("key_sina_friends_auth");
					String tencentAuth = bundle.getString("key_tencent_friends_auth");

					m_friendCountSina = bundle.getInt("key_count_sina");
					m_friendCountTencent = bundle.getInt("key_count_tencent");

					int totalFriends = m_friendCountSina + m_friendCountTencent;
					if (totalFriends >= 0) { // has selected
						TextView btn = (TextView) findViewById(R.id.ib_share_friends_num);
						btn.setText(totalFriends + "位");
					}
					// Friend choices made on a weibo site also switch sharing to that site on.
					if ("true".equals(sinaAuth)) {
						m_isSinaShare = true;
						changeShareStatus("sina_weibo");
					}
					if ("true".equals(tencentAuth)) {
						m_isTencentShare = true;
						changeShareStatus("qq_weibo");
					}
				}
			}
		} else if (requestCode == 1002) {
			// A null choice clears the selection. setPopuText runs even on cancel, to refresh the
			// label and share text.
			if (resultCode == RESULT_OK && data != null) {
				int[] selected = data.getIntArrayExtra("ChooseZoon");
				mSelectedZoon = selected;
				if (mSelectedZoon == null) {
					mHoldPosition = -1;
				} else {
					mHoldPosition = mSelectedZoon[0];
				}
			}
			setPopuText();
		} else if (requestCode == 1003 && data != null) {
			if (resultCode == RESULT_OK) {
				// -1 (no choice) keeps the previous type index.
				int selected = data.getIntExtra("SELECTED", -1);
				if (selected != -1) {
					m_workType = selected;
				}
				setWorkTypeText(false);
			}

		}
	}

	/**
	 * Popup whose showing and dismissing both refresh the work-type label.
	 */
	class WorkTypeWindow extends PopupWindow {

		public WorkTypeWindow(View contentView, int width, int height) {
			super(contentView, width, height, false);
		}

		@Override
		public void dismiss() {
			super.dismiss();
			setWorkTypeText(false);
		}

		@Override
		public void showAsDropDown(View anchor) {
			super.showAsDropDown(anchor);
			setWorkTypeText(true);
		};
	}

	/**
	 * AppShare reports a finished login here. The values are saved under the login type, and that
	 * site's sharing is switched on.
	 */
	@Override
	public void onComplete(Bundle values) {
		String uuid = values.getString("uid");
		String token = values.getString("access_token");
		String expires_in = values.getString("expires_in");
		String loginType = values.getString("login_type");
		values.putString("uid", uuid);
		values.putString("access_token", token);
		values.putString("expires_in", expires_in);
		values.putString("login_type", loginType);

		if (m_appShare == null) {
			m_appShare = new AppShare();
		}

		m_appShare.writeAuthInfo(this, loginType, values);
		changeShareStatus(loginType);
	}

	@Override
	public void onFail() {
		AppTools.showTost("授权失败,请稍候再试");
	}

	/**
	 * Receives share results from AppShare: what 1 means success and 2 means failure, with obj
	 * naming the site for the toast.
	 */
	protected Handler m_shareHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// 分享成功
				AppTools.showTost("耶!" + msg.obj.toString() + "分享成功");
				break;
			case 2:
				// 分享失败
				AppTools.showTost(msg.obj.toString() + "分享失败,请稍后再试");
				break;
			}
		}
	};

	/************** end 授权结果返回 ***********************/

	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {
		// Stores a copy scaled by 0.3 as the thumbnail for WeChat and Yixin shares.
		if (bitmap != null && tag != null) {
			m_headBitmap = CommonTools.smallBitmap(bitmap, 0.3F);
		}
	}

	private void gotoPrePage() {
		// With no "from", MainActivity opens with MENU_KEY 23, and the same bundle is also stored
		// in Home. An unknown class name falls back to onBackPressed.
		if (from == null) {
			Bundle bundle = new Bundle();
			bundle.putInt("MENU_KEY", 23);
			Home.getInstance(getApplicationContext()).setMenuBundle(bundle);
			Home.getInstance(this).getHomeView().appShowWindow(this, MainActivity.class, bundle);
		} else {
			try {
				Home.getInstance(this).getHomeView().appShowWindow(WorksUploadActivity.this, Class.forName(from));
			} catch (ClassNotFoundException e) {
				onBackPressed();
			}
		}
	}

	/****************************** callbacks ************************/

	@Override
	public void onHttpRespondContent(int tag, int statusCode, String content, Header[] reponseHeaders, Object arg) {
		// Tag 44 is the share-registration reply. Each enabled site is posted to in turn, whatever
		// the reply content, and the screen then finishes just as in the branch with no shares.
		if (44 == tag) {
			if (m_isSinaShare) { // 新浪分享
				appShare("sina_weibo", m_shareContent);
			}

			if (m_isTencentShare) { // 腾讯分享
				appShare("qq_weibo", m_shareContent);
			}

			if (m_isRenrenShare) { // 人人分享
				appShare("renren_weibo", m_shareContent);
			}

			if (m_isWXShare) { // 微信分享
				appShare("qq_weixin", m_shareContent);
			}

			if (m_isYXShare) { // 易信分享
				appShare("yx", m_shareContent);
			}

			saveRecordWork();
			// 视频作品
			if (mRecordType == 1) {
				showUploadCompleteHint();
			} else {
				if (m_isOpen) {
					AppTools.showTost("亲，上传成功啦，待审核通过后显示。");
				} else {
					AppTools.showTost("亲，上传成功啦，待审核通过后显示。");
				}
				gotoPrePage();
			}
		} else if (tag == 129) {
			// Tag 129 is the activity list. viewChanged runs only when the parse succeeds and the
			// list has entries.
			int error = parsePopularize(content);
			if (error == 0) {
				if (mQPopularizeUpload.user_all_activity_list.size() > 0) {
					viewChanged();
				}
			}
		} else if (tag == 131) {
			// Tag 131 is the work-type list, which enables the type chooser and the label in
			// setWorkTypeText.
			QueryWorksTypeResponsePackage rspp = new QueryWorksTypeResponsePackage();
			int error = JSONParser.parse(content, rspp);
			if (error == 0 && rspp.result == 0) {
				m_worksType = rspp.m_typeList;
				if (m_worksType != null && m_worksType.size() > 0) {
					viewChanged();
				}
			}
		}
	}

	@Override
	public void onException(int tag, Exception e, Object arg) {
		// Any failure here closes the progress dialog, so the upload has to be started again.
		AppTools.showTost(R.string.ack_net_error);
		hideProgressDialog();
	}

	/**
	 * Progress for the work request (type 0). Ticks with a non-positive total are dropped.
	 */
	private HttpComm.OnProgressListener mAudioProgressListener = new HttpComm.OnProgressListener() {
		@Override
		public void onProgressChange(int progress, int total) {
			if (total > 0) {
				changeDialogProgress(progress, total, 0);
			}
		}
	};

	/**
	 * Progress for the video file (type 1), scaled against the combined total set in
	 * countProgressMax.
	 */
	private HttpComm.OnProgressListener mVideoProgressListener = new HttpComm.OnProgressListener() {
		@Override
		public void onProgressChange(int progress, int total) {
			if (total > 0) {
				changeDialogProgress(progress, total, 1);
			}
		}
	};

	@Override
	public void onHttpRespondContent(int tag, int statusCode, String content) {
		// Tag 21 is the work upload reply. On success the work count goes up, the work id is kept,
		// and the share hash is built from the song name, "0", the id, "0", the singer name and
		// the current millis. The share URL uses a different fixed base when Yixin sharing is on.
		if (21 == tag) {
			hideProgressDialog();
			UploadWorksResponsePackage rspp = new UploadWorksResponsePackage();
			int error = JSONParser.parse(content, rspp);
			if (error == 0 && rspp.result == 0) {
				PlayerInfo playerInfo = Home.getInstance(this).getHomeModel().getPlayerInfo();
				if (playerInfo != null) {
					playerInfo.m_my_works_count++;
				}
				m_workID = rspp.m_works_id;
				m_shareMd5 = getMD5String(m_songName + "0" + m_workID + "0" + m_singerName + System.currentTimeMillis());
				String ulr = AppTools.getShareUrl("");
				if (m_isYXShare) {
					ulr = "http://203.0.113.10:8080/us/";
				}
				m_shareUrl = " " + ulr + m_shareMd5;
				setShareWords();
				// With no site selected, the record is saved and the screen finishes now.
				// Otherwise finishing waits for the tag 44 reply.
				if (!m_isRenrenShare && !m_isSinaShare && !m_isTencentShare && !m_isWXShare && !m_isYXShare) {
					saveRecordWork();
					// 视频作品
					if (mRecordType == 1) {
						showUploadCompleteHint();
					} else {
						if (m_isOpen) {
							AppTools.showTost("亲，上传成功啦，待审核通过后显示。");
						} else {
							AppTools.showTost("亲，上传成功啦，待审核通过后显示。");
						}
						gotoPrePage();
					}
				} else {
					setWorksToShare(m_shareMd5, m_shareContent);
				}
			} else {
				CommonUI.showMessage(this, getResources().getString(R.string.ack_system_error));
			}
		} else if (237 == tag) {
			// Tag 237 means the video file is on the server. Its remote path is saved in the
			// record before the work request is sent with that path attached.
			UploadFilePackage value = new UploadFilePackage();
			int error = JSONParser.parse(content, value);
			if (error == 0 && value.result == 0) {
				m_is_video_updated = 1;
				m_remoteFilename = value.mFilePath;

				saveRecordWork();
				uploadWorks(m_workFilename);
			} else {
				CommonUI.showMessage(this, getResources().getString(R.string.ack_system_error));
				hideProgressDialog();
			}
		}
	}

	private void setShareWords() {
		// If the user typed nothing, the generated or template text (regenerated when empty) is
		// followed by the URL. A default text, recognised by its fixed ending, is replaced by the
		// user's words. A template is kept in brackets; for example, "hi" with template X gives
		// "hi(X)" plus the URL.
		if (m_multContent == null || m_multContent.equals("")) {
			if (m_shareContent == null || m_shareContent.equals("")) {
				UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
				initEditText(userInfo);
			}
			m_shareContent = m_shareContent + m_shareUrl;
		} else {
			if (m_shareContent == null || !m_shareContent.endsWith("#唱的不错哦,赶快来听听吧。")) {
				m_shareContent = m_multContent + "(" + m_shareContent + ")" + m_shareUrl;
			} else {
				m_shareContent = m_multContent + m_shareUrl;
			}
		}
	}

	@Override
	public void onException(int tag, Exception e) {
		// The first failure of the work request is retried once, as mUploadCount goes from 0 to 1.
		// Later failures, and failures with other tags, show a network error and close the dialog.
		if (21 == tag && mUploadCount <= 0) {
			mUploadCount++;
			uploadWorks(m_workFilename);
		} else {
			AppTools.showTost(R.string.ack_net_error);
			hideProgressDialog();
		}
	}

	@Override
	public void onTransformChanged(int position, int total) {
		if (mTransformHandler != null) {
			Message msg = Message.obtain();
			if (msg == null) {
				msg = new Message();
			}
			msg.what = 1;
			int pos = position * 100 / total;
			msg.arg1 = pos;
			msg.arg2 = 100;
			mTransformHandler.sendMessage(msg);
		}
	}

	@Override
	public void onTransformCompleted() {
		if (mTransformHandler != null) {
			Message msg = Message.obtain();
			if (msg == null) {
				msg = new Message();
			}
			msg.what = 2;
			mTransformHandler.sendMessage(msg);
		}
	}

	@Override
	public void onTransformError() {
		if (mTransformHandler != null) {
			Message msg = Message.obtain();
			if (msg == null) {
				msg = new Message();
			}
			msg.what = 3;
			mTransformHandler.sendMessage(msg);
		}
	}

	/**
	 * At 100 the dialog closes, a negative value reports a failed recording, and other values feed
	 * the slow climb. Completion calls upload() straight away, whether or not the user has already
	 * pressed the upload button.
	 */
	private Handler mTransformHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				if (msg.what == 1) {
					int position = msg.arg1;
					int total = msg.arg2;
					if (position == 100) {
						hideProgressDialog();
					} else if (position < 0) {
						hideProgressDialog();
						AppTools.showTost("录制失败，请返回录制页面重新录制");
					} else {
						changeTransformProgress(position, total);
					}
				} else if (msg.what == 2) {
					mIsTransformCompleted = true;
					upload();
				} else if (msg.what == 3) {
					hideProgressDialog();
					mIsTransformError = true;
				}
			}
		}
	};
}
