/*
 * Shows a campaign's postcard backgrounds in a pager, plays a recommended or user-chosen song, and
 * lets the signed-in user send the card with an editable wish by SMS or through several share
 * services. initData prepares the player and requests the campaign data. onHttpRespondContent then
 * fills the song and wish fields, starts playback and loads background images into mBgBitmap and
 * mKeyList, which feed ViewPageAdapter. mCurPage is shared by the arrow buttons, the pager
 * listener and setWorksToShare. Each share target first uploads a record through setWorksToShare
 * under an MD5-derived header. One-shot flags then tell the later upload response whether to share
 * again.
 */
package com.torrono.imusic.kalaok.activity;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.ChristmasElement;
import com.torrono.imusic.kalaok.model.ChristmasElementList;
import com.torrono.imusic.kalaok.model.ChristmasInfo;
import com.torrono.imusic.kalaok.model.PopularizeInfo;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.model.WorksInfo;
import com.torrono.imusic.kalaok.util.AppShare;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.util.MusicPlayer;
import com.torrono.imusic.kalaok.view.N_CustomPopView;
import com.torrono.imusic.kalaok.view.SharePopupWindow;
import com.tencent.weibo.oauthv2.OAuthV2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.Header;

public class PopularizePostcardAct extends PopularizeMainAct
{
	/**
	 * These public keys are not read or written anywhere in this class.
	 */
	public static final String KEY_WORKS_MEDIA_URL = "key_works_media_url";
	public static final String KEY_WORKS_ID = "key_works_id";
	public static final String KEY_MEDIA_CODE = "key_media_code";
	private String mSongUrl;
	private MusicPlayer m_player;
	private PopularizeInfo mInfo;
	private ChristmasInfo mChristmasInfo;

	private ViewPager mCardPager;
	private TextView mCardNum;
	private TextView mSongName;
	private TextView mSinger;
	private EditText mWish;
	private ImageView mPlayBtn;
	private Button mSendWishs;
	private ViewPageAdapter mAdapter;
	/**
	 * Card views keyed by element_name; a repeated name replaces the earlier view, and the
	 * adapter's page count is the size of this map.
	 */
	private HashMap<String, ImageView> mBgBitmap = new HashMap<String, ImageView>();
	/**
	 * Page order of the loaded background elements; position n in the pager resolves to
	 * mKeyList.get(n).element_name and then to its view in mBgBitmap.
	 */
	private ArrayList<ChristmasElement> mKeyList = new ArrayList<ChristmasElement>();
	/**
	 * Index of the shown card, clamped by the arrow buttons and updated by the pager listener;
	 * setWorksToShare uploads the element at this index.
	 */
	private int mCurPage = 0;
	private ObjectAnimator mColorAnim;
	private N_CustomPopView mRuleDialog;
	private String mStrSongName, mStrSinger, mWorksID, mWishWords;

	private SharePopupWindow m_popSpecalWindow;
	/**
	 * Request code for the song-picker screen; its RESULT_OK reply is handled in onActivityResult.
	 */
	public static final int m_requestCode = 21;
	// 分享
	private int m_shareType = -1;
	private String m_shareUrl;
	/**
	 * Flags read and cleared when a 230 response arrives in onHttpRespondContent, so a share
	 * already sent by the caller is not sent a second time.
	 */
	boolean m_isWXSHareTarget = false;
	boolean m_isYXShare = false;
	boolean m_isSmsMessageShare = false;
	boolean m_isAuthed = false;
	private AppShare mAppShare;
	private String SHARE_URL = "http://share.example:8080/activity_share/";
	private String YX_SHARE = "http://share.example:8080/activity_share/";

	private AppShare.IAuthListener shareListener = new AppShare.IAuthListener()
	{

		@Override
		public void onFail()
		{
			AppTools.showTost("授权失败,请稍候再试");

		}

		// Called when a sina_weibo or renren_weibo authorization started from authFromType
		// finishes; it only saves the credentials, so the next share tap takes the authorized
		// branch.
		@Override
		public void onComplete(Bundle values)
		{

			// 处理授权信息
			String uuid = values.getString("uid");
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			String loginType = values.getString("login_type"); // 登录类型

			// The four values are written back into the same Bundle unchanged before the whole
			// Bundle is saved under loginType.
			values.putString("uid", uuid);
			values.putString("access_token", token);
			values.putString("expires_in", expires_in);
			values.putString("login_type", loginType);

			if (mAppShare == null)
			{
				mAppShare = new AppShare();
			}
			// 保存授权信息
			mAppShare.writeAuthInfo(mSelf, loginType, values);

		}

	};

	protected void initData()
	{
		// 业务数据初始化部分
		mInfo = (PopularizeInfo) getIntent().getSerializableExtra("EXTRA_INFO");
		// Without a PopularizeInfo extra the activity is asked to finish, because mInfo supplies
		// the act_code for the request and the title name.
		if (mInfo == null)
		{
			finish();
		}
		// The player is recreated before the campaign request, and the progress view shown here is
		// hidden at the start of onHttpRespondContent.
		onStartCommand();
		Home.getInstance(PopularizePostcardAct.this).getHomeInterface().queryChristmas(mSelf, mInfo.act_code, this);
		CommonUI.showProgressView(mSelf);
		mAppShare = new AppShare();
		mAppShare.initQQShare(this);
		mAppShare.initYXShare(this);
		mAppShare.registerAppToWX(this);
		initSharePopView();
	}

	/**
	 * Only play=true touches the player, restarting mSongUrl from the beginning; play=false just
	 * swaps the button icon, and that is how the finish handler resets the button.
	 */
	private void playMusic(boolean play)
	{
		if (play)
		{
			play(mSongUrl);
			mPlayBtn.setImageResource(R.drawable.ack_postcard_pause);
		} else
		{
			mPlayBtn.setImageResource(R.drawable.ack_postcard_play);
		}
	}

	/**
	 * 准备播放器
	 */
	public void onStartCommand()
	{

		// 停止并释放
		stop();
		// Stopping, releasing and then creating leaves exactly one fresh, idle player, so a song
		// picked later does not overlap the previous one.
		releasePlayer();
		// 创建播放器
		createPlayer();
	}

	/**
	 * 停止播放
	 */
	private void stop()
	{
		// A null or idle player is left as it is.
		if (m_player != null)
		{
			if (m_player.isPlaying())
			{
				m_player.stop();
			}
		}
	}

	/**
	 * 释放播放器
	 */
	public void releasePlayer()
	{
		// The field is set to null after release, so every later null check skips the released
		// player until one is created again.
		if (m_player != null)
		{
			if (m_player.isPlaying())
			{
				m_player.stop();
			}
			m_player.release();
			m_player = null;
		}
	}

	/**
	 * 创建播放器
	 */
	private void createPlayer()
	{
		m_player = new MusicPlayer();
		// The handler runs on the main looper because it changes the play button's image.
		m_player.setHandler(new Handler(Looper.getMainLooper())
		{

			@Override
			public void handleMessage(android.os.Message msg)
			{

				// 5: 播放结束
				if (msg.what == 5)
				{
					playMusic(false);
				}

			}

		});
	}

	/**
	 * 重头再播放
	 * 
	 * @param url
	 *            路径
	 */
	private void play(String url)
	{
		// Creates the player with the same finish handler when it has been released, so playing
		// after releasePlayer still works.
		if (m_player == null)
		{
			m_player = new MusicPlayer();
			m_player.setHandler(new Handler(Looper.getMainLooper())
			{

				@Override
				public void handleMessage(android.os.Message msg)
				{

					// 5: 播放结束
					if (msg.what == 5)
					{
						playMusic(false);
					}

				}

			});
		}
		m_player.play(url);

	}

	/**
	 * 暂停播放
	 */
	public void pause()
	{
		if (m_player != null)
		{
			if (m_player.isPlaying())
			{
				m_player.pause();
			}
		}
	}

	/**
	 * 继续播放
	 */
	public void continuePlay()
	{
		// A paused player resumes where it stopped; any other status restarts mSongUrl from the
		// start, and nothing happens while the player is null.
		if (m_player != null)
		{
			// 2: 暂停状态
			if (m_player.getStatus() == 2)
			{
				m_player.continuePlay();
			} else
			{
				m_player.play(mSongUrl);
			}
		}
	}

	@Override
	protected void initAction()
	{
	}

	/**
	 * 初始化分享浮出层
	 */
	private void initSharePopView()
	{
		// The layout is found by name at run time, and this activity is the popup's click
		// listener, so the share icons (iv_share_pop_*, tv_share) reach onClick.
		View view = LayoutInflater.from(this).inflate(
				MyReSources.getIdByName(getApplicationContext(), "layout", "ack_activity_share_pop"), null);
		// 设置popupWindow对象大小
		m_popSpecalWindow = new SharePopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		m_popSpecalWindow.setOnclickListener(this);

	}

	private void showSharePopWindow()
	{
		// The popup opens only when at least one card has loaded, because every share path calls
		// setWorksToShare, which reads mKeyList at mCurPage.
		if (m_popSpecalWindow != null && !m_popSpecalWindow.isShowing() && mCentreContainer != null
				&& !mKeyList.isEmpty())
		{
			m_popSpecalWindow.showAtLocation(mCentreContainer, Gravity.BOTTOM, 0, 0);
		}
	}

	private void hideSharePopWindow()
	{
		if (m_popSpecalWindow != null)
		{
			m_popSpecalWindow.dismiss();
		}
	}

	@Override
	protected void addTitle()
	{
		super.addTitle();
		// The right title button created here is handled in onClick as popularize_title_btn_right
		// and opens the rules dialog.
		setTitleName(mInfo.act_name, -1);
		setTitleBtnRight(0, R.string.ack_n_act_details);
	}

	@Override
	protected boolean isShowMusicControl()
	{
		return false;
	}
	@Override
	protected void addTop()
	{

	}

	@Override
	protected void addCentre()
	{
		// All clickable views in the centre layout report to this activity's onClick, which
		// dispatches on the view id.
		LinearLayout mView = (LinearLayout) LayoutInflater.from(mSelf).inflate(
				MyReSources.getIdByName(getApplicationContext(), "layout", "ack_layout_popularize_postcard"), null);
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mView.setLayoutParams(mParams);
		mCentreContainer.addView(mView);
		mCardPager = (ViewPager) mView.findViewById(R.id.postcard_viewpage);
		mCardPager.setOnPageChangeListener(mPageChanged);
		mCardNum = (TextView) mView.findViewById(R.id.postcard_num);
		mSongName = (TextView) mView.findViewById(R.id.postcard_works_name);
		mSinger = (TextView) mView.findViewById(R.id.postcard_singer);
		mWish = (EditText) mView.findViewById(R.id.postcard_words);
		mPlayBtn = (ImageView) mView.findViewById(R.id.postcard_play);
		mPlayBtn.setOnClickListener(mSelf);
		mSendWishs = (Button) mView.findViewById(R.id.postcard_post);
		mSendWishs.setOnClickListener(mSelf);
		mView.findViewById(R.id.postcard_pre).setOnClickListener(mSelf);
		mView.findViewById(R.id.postcard_next).setOnClickListener(mSelf);
		mView.findViewById(R.id.postcard_choose).setOnClickListener(mSelf);
	}

	@Override
	protected void addBottom()
	{

	}

	@Override
	public void onClick(View v)
	{
		// The base class handles the click first, then the id decides the action; ids not listed
		// here are ignored.
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.popularize_title_btn_right)
		{
			if (mChristmasInfo != null)
			{
				initRuleDialog();
			}
		} else if (id == R.id.postcard_play)
		{
			// A playing track is paused; otherwise playback resumes or restarts, but only once a
			// song URL is known.
			if (m_player != null && m_player.isPlaying())
			{
				pause();
				mPlayBtn.setImageResource(R.drawable.ack_postcard_play);
			} else
			{
				if (mSongUrl != null)
				{
					continuePlay();
					mPlayBtn.setImageResource(R.drawable.ack_postcard_pause);
				}
			}
		} else if (id == R.id.postcard_pre)
		{
			// The arrows clamp instead of wrapping: with 3 cards, pressing next on page 2 gives 3,
			// which is clamped back to 2; with no cards both arrows stay on 0.
			mCurPage--;
			if (mCurPage < 0)
			{
				mCurPage = 0;
			}
			mCardPager.setCurrentItem(mCurPage);
		} else if (id == R.id.postcard_next)
		{
			mCurPage++;
			if (mCurPage >= mBgBitmap.size())
			{
				mCurPage = Math.max(mBgBitmap.size() - 1, 0);
			}
			mCardPager.setCurrentItem(mCurPage);
		} else if (id == R.id.postcard_choose)
		{
			Intent songList = new Intent(mSelf, PopularizePostcardSongsAct.class);
			songList.putExtra("Christmas", mChristmasInfo);
			startActivityForResult(songList, m_requestCode);
		} else if (id == R.id.postcard_dialog_ok)
		{
			if (mRuleDialog != null && mRuleDialog.isShowing())
			{
				mRuleDialog.dismiss();
			}
		} else if (id == R.id.postcard_post)
		{
			// Sending needs a loaded song and a logged-in user; a logged-out user is sent to the
			// login screen and must press the button again afterwards.
			if (mSongUrl != null)
			{
				if (!Home.getInstance(mSelf).getHomeModel().isLogin())
				{
					Home.getInstance(mSelf).getHomeView().appShowWindow(mSelf, LoginTypeActivity.class);

				} else
				{
					showSharePopWindow();
				}
			} else
			{
				AppTools.showTost("正在为您加载作品信息,请稍后再试!");
			}
		} else if (id == R.id.iv_share_pop_sina)
		{
			hideSharePopWindow();
			authFromType("sina_weibo");
		} else if (id == R.id.iv_share_pop_tencent)
		{
			hideSharePopWindow();
			authFromType("qq_weibo");
		} else if (id == R.id.iv_share_pop_message)
		{
			hideSharePopWindow();
			// The flag makes the 230 reply to the upload below clear itself without starting a
			// second share.
			m_isSmsMessageShare = true;
			String siteCode;
			String workName;
			// 还需构造链接的内容
			String header = getMD5String(mStrSongName + "0" + mWorksID + "0" + mStrSinger + System.currentTimeMillis());
			// The SMS body is the trimmed wish text followed by the share address and the
			// 16-character header that setWorksToShare also uploads.
			String shareMessage = getWishWords() + SHARE_URL + header;
			setWorksToShare(header, getWishWords());
			siteCode = mWorksID + "<>" + 3;
			workName = mStrSongName;
			AppTools.startAction("share", 8, siteCode, workName);
			Intent mIntent = new Intent(Intent.ACTION_VIEW);
			// sms_body 短信内容
			// address 收件人地址
			mIntent.putExtra("address", "");
			mIntent.putExtra("sms_body", shareMessage);
			mIntent.setType("vnd.android-dir/mms-sms");
			startActivity(mIntent);
		} else if (id == R.id.tv_share)
		{
			hideSharePopWindow();
		}
	}

	protected void authFromType(String loginType)
	{
		// For each key, an unexpired stored token means upload and share at once; otherwise the
		// matching authorization flow starts and nothing is shared yet.
		if ("sina_weibo".equals(loginType))
		{
			if (isAuthed("sina_weibo"))
			{
				String header = getMD5String(mStrSongName + "0" + mWorksID + "0" + mStrSinger + System.currentTimeMillis());
				m_shareUrl = SHARE_URL + header;
				setWorksToShare(header, getWishWords());
				m_isAuthed = true;
				appShare("sina_weibo", getWishWords() + m_shareUrl);
			} else
			{
				mAppShare.startSina(mSelf, shareListener);
			}
		} else if ("renren_weibo".equals(loginType))
		{
			if (isAuthed("renren_weibo"))
			{
				String header = getMD5String(mStrSongName + "0" + mWorksID + "0" + mStrSinger + System.currentTimeMillis());
				m_shareUrl = SHARE_URL + header;
				setWorksToShare(header, getWishWords());
				m_isAuthed = true;
				appShare("renren_weibo", getWishWords() + m_shareUrl);
			} else
			{
				mAppShare.startRenren(mSelf, shareListener);
			}
		} else if ("qq_weibo".equals(loginType))
		{
			if (isAuthed("qq_weibo"))
			{
				String header = getMD5String(mStrSongName + "0" + mWorksID + "0" + mStrSinger + System.currentTimeMillis());
				m_shareUrl = SHARE_URL + header;
				setWorksToShare(header, getWishWords());
				m_isAuthed = true;
				appShare("qq_weibo", getWishWords() + m_shareUrl);
			} else
			{
				// The QQ flow uses request code 2, whose reply onActivityResult turns into stored
				// credentials.
				mAppShare.startQQAuth(mSelf, 2);
			}
		} else if ("qq_weixin".equals(loginType))
		{

			// qq_weixin has no stored-token check and always uploads, then shares straight away.
			String header = getMD5String(mStrSongName + "0" + mWorksID + "0" + mStrSinger + System.currentTimeMillis());
			m_shareUrl = SHARE_URL + header;
			setWorksToShare(header, getWishWords());
			m_isAuthed = true;
			appShare("qq_weixin", getWishWords() + m_shareUrl);
		}

	}

	private void appShare(String shaCode, String content)
	{
		if (shaCode != null)
		{

			if (mAppShare == null)
			{
				mAppShare = new AppShare();
			}
			// The site code joins the works id and 3 with "<>", e.g. works id "1024" gives
			// "1024<>3".
			String siteCode = (mWorksID) + "<>" + 3;
			String workName = mStrSongName;

			if ("sina_weibo".equals(shaCode))
			{
				mAppShare.sinaShare(this, content, siteCode, workName, mShareHandler);
			} else if ("renren_weibo".equals(shaCode))
			{
				mAppShare.renrenShare(this, content, m_shareUrl, siteCode, workName, mShareHandler);
			} else if ("qq_weibo".equals(shaCode))
			{
				mAppShare.tencentShare(this, content, siteCode, workName, mShareHandler);
			} else
			{
				// Any key other than the three weibo ones, qq_weixin included, goes to the
				// image-based music share, with the app icon as thumbnail and the result shown as
				// a toast.
				Bitmap m_headBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ack_app);
				// 微信朋友圈分享
				if (mAppShare.sendMusicToWx(m_headBitmap, mStrSongName, mStrSinger, m_shareUrl, siteCode, workName))
				{
					AppTools.showTost("耶！微信分享成功");
				} else
				{
					AppTools.showTost("微信分享失败");
				}
			}
		}
	}

	/**
	 * Token expiry is kept as an absolute epoch time in milliseconds under "<type>_expires_in", so
	 * a token counts as valid while that time is not yet past; unknown types and missing values
	 * return false.
	 */
	protected boolean isAuthed(String type)
	{
		String expires_in = null;
		if ("sina_weibo".equals(type))
		{
			expires_in = CommonTools.readPreference("sina_weibo_expires_in", "", this, "weibo_info.dat");
		} else if ("renren_weibo".equals(type))
		{
			expires_in = CommonTools.readPreference("renren_weibo_expires_in", "", this, "weibo_info.dat");
		} else if ("qq_weibo".equals(type))
		{
			expires_in = CommonTools.readPreference("qq_weibo_expires_in", "", this, "weibo_info.dat");
		}
		if (expires_in == null || "".equals(expires_in))
		{
			return false;
		}

		// Long.valueOf throws NumberFormatException if the stored text is not a whole number.
		long lExpires_in = Long.valueOf(expires_in);
		if (lExpires_in >= System.currentTimeMillis())
		{
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * The input is the song name, works id, singer and current time joined with "0" separators, so
	 * two calls for the same work give different headers.
	 */
	protected String getMD5String(String url)
	{
		try
		{
			// 生成一个MD5计算摘要
			MessageDigest md = MessageDigest.getInstance("MD5");
			// If MD5 is unavailable, the exception is printed and the input string is returned
			// unchanged.
			md.reset();
			// 添加要进行计算摘要的信息
			md.update(url.getBytes());
			// 得到该摘要
			byte[] bytes = md.digest();
			url = toHexString(bytes, "");
			// Keeps the 16 characters at indices 7 through 22 of the hex text built by
			// toHexString.
			url = url.substring(7, 23);
		} catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		return url;
	}

	private String toHexString(byte[] b, String separator)
	{
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < b.length; i++)
		{
			// Bytes are masked to 0–255 and written without zero padding: 0x05 becomes "5" and
			// 0xAB (-85 signed) becomes "ab", so the hex text is 16 to 32 characters for a 16-byte
			// digest.
			stringBuilder.append(Integer.toHexString(b[i] & 0xFF)).append(separator);
		}
		return stringBuilder.toString();
	}

	/**
	 * The wish sent is read again from the edit box rather than taken from content, and the
	 * element id comes from the card at mCurPage, so at least one card must be loaded.
	 */
	protected void setWorksToShare(String header, String content)
	{
		CommonUI.showProgressView(this);
		Home
				.getInstance(this)
				.getHomeInterface()
				.sharePostcard(this, Home.getInstance(this).getHomeModel().getUserId(), mWorksID, header,
						getWishWords(), mKeyList.get(mCurPage).element_id, this);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Dismisses the share popup after the base class has handled Back.
		hideSharePopWindow();
	}

	private void initRuleDialog()
	{
		// The dialog is built once and reused; its rule text is the first "rule_text" element, so
		// mChristmasInfo must already be parsed, which onClick checks before calling.
		if (mRuleDialog == null)
		{
			mRuleDialog = new N_CustomPopView(this, R.style.ack_noTitleDialog);
			mRuleDialog.setPopType(1);
			mRuleDialog.setIsShowControl(false);
			mRuleDialog.setClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					int id = v.getId();
					if (id == R.id.iv_cancel)
					{
						mRuleDialog.dismiss();
					} else if (id == R.id.tv_sure)
					{
						// The confirm button repeats the send button's checks: it needs a song URL
						// and a login, and it closes the dialog only when the share popup opens.
						if (mSongUrl != null)
						{
							if (!Home.getInstance(mSelf).getHomeModel().isLogin())
							{
								Home.getInstance(mSelf).getHomeView().appShowWindow(mSelf, LoginTypeActivity.class);
							} else
							{
								showSharePopWindow();
								mRuleDialog.dismiss();
							}
						} else
						{
							AppTools.showTost("正在为您加载作品信息,请稍后再试!");
						}
					}
				}
			});
			mRuleDialog.setTitleString("活动规则");
			ArrayList<String> rule = new ArrayList<String>();
			rule.add(mChristmasInfo.elements_map.get("rule_text").elements.get(0).element_value);
			mRuleDialog.setHintString(rule, -1);
		}
		mRuleDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		if (requestCode == m_requestCode)
		{

			if (resultCode == Activity.RESULT_OK)
			{
				// A picked song replaces the current one: the old player is released first, and
				// setWishAndSong also puts mWishWords back into the wish box.
				onStartCommand();
				mStrSongName = data.getStringExtra("songName");
				mStrSinger = data.getStringExtra("singer");
				mWorksID = data.getStringExtra("worksID");
				mSongUrl = data.getStringExtra("worksURL");
				setWishAndSong();
			}

		} else if (requestCode == 2)
		// qq授权回传
		{
			// A QQ authorization reply counts only when resultCode is 2 and the OAuth status is 0.
			if (resultCode == 2)
			{
				OAuthV2 oAuth = (OAuthV2) data.getExtras().getSerializable("oauth");

				if (oAuth.getStatus() == 0)
				{
					Bundle values = new Bundle();
					String uuid = oAuth.getOpenid();
					String access_token = oAuth.getAccessToken();
					// The relative lifetime in seconds becomes an absolute expiry time in
					// milliseconds, e.g. "7200" gives now + 7,200,000, which is the form isAuthed
					// compares against.
					String expires_in = (System.currentTimeMillis() + Long.valueOf(oAuth.getExpiresIn()) * 1000) + "";

					values.putString("uid", uuid);
					values.putString("access_token", access_token);
					values.putString("expires_in", expires_in);
					values.putString("login_type", "qq_weibo");

					if (mAppShare == null)
					{
						mAppShare = new AppShare();
					}

					// 保存授权信息
					mAppShare.writeAuthInfo(this, "qq_weibo", values);

				}
			}
		}

	}

	@Override
	public void onHttpRespondContent(int requestCode, int result, String content, Header[] headers, Object obj)
	{
		CommonUI.hideProgressView();
		switch (requestCode)
		{
		case 228:
			// On success the wish text, the button label and the first recommended work all come
			// from the parsed data, and the song starts at once.
			int error = parseChristmas(content);
			if (error == 0)
			{
				mWishWords = mChristmasInfo.elements_map.get("background_text").elements.get(0).element_value;
				String btnName = mChristmasInfo.elements_map.get("config_words").elements.get(0).element_value;
				mSendWishs.setText(btnName);
				WorksInfo info = mChristmasInfo.recommend_works_list.get(0);
				// The first recommended work fills the song fields and starts playback; when that
				// entry is null, the song fields stay unset and the play and send buttons do
				// nothing.
				if (info != null)
				{
					mStrSongName = info.m_works_name;
					mStrSinger = info.m_user_nick_name;
					mSongUrl = info.m_works_media_url;
					mWorksID = info.m_works_id + "";
					setWishAndSong();
					playMusic(true);
				}
				AsyncLoadImage m_load = AsyncLoadImage.getAysncLoadImageInstance(mSelf);
				ChristmasElementList list = mChristmasInfo.elements_map.get("background_image");
				for (ChristmasElement ele : list.elements)
				{
					// Each background URL is trimmed before loading; a bitmap returned at once
					// becomes a card here, while a null return adds nothing here and onLoaded adds
					// a card when a bitmap tagged with a ChristmasElement arrives.
					String logoUrl = ele.element_value.trim();
					Bitmap bitmap = m_load.load(logoUrl, ele, 0, 0, this);
					if (bitmap != null)
					{
						mBgBitmap.put(ele.element_name, createImg(bitmap));
						if (!mKeyList.contains(ele))
						{
							mKeyList.add(ele);
						}
						refreshPageView();
					}
				}
			}
			break;

		case 230:

			// Only one flag is consumed per response; the service-specific share below runs only
			// when none of the three flags was set.
			if (m_isSmsMessageShare)
			{
				m_isSmsMessageShare = false;
			} else if (m_isYXShare)
			{
				m_isYXShare = false;
			} else if (m_isAuthed)
			{// 避免初次授权时分享两个
				m_isAuthed = false;
			} else
			{
				String siteCode = mWorksID + "<>" + 3;
				String workName = mStrSongName;
				if (m_isWXSHareTarget)
				{
					m_isWXSHareTarget = false;
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ack_app);
					// 微信分享
					mAppShare.sendMusicToWxSession(bitmap, mStrSongName, mStrSinger, m_shareUrl, siteCode, workName);
				} else
				{
					// QQ分享
					shareMessageToQQ();
				}
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 读取登录信息
	 * 
	 * @param context
	 * @param loginType
	 * @param values
	 */
	public void readAuthInfo(Context context, String loginType, Bundle values)
	{
		// Reads the four values saved under "<loginType>_" keys into values, clearing it first;
		// missing keys come back as empty strings.
		if (context != null && values != null)
		{
			String uuid = CommonTools.readPreference(loginType + "_" + "uid", "", context, "weibo_info.dat");
			String access_token = CommonTools.readPreference(loginType + "_" + "access_token", "", context,
					"weibo_info.dat");
			String expires_in = CommonTools.readPreference(loginType + "_" + "expires_in", "", context,
					"weibo_info.dat");
			String login_type = CommonTools.readPreference(loginType + "_" + "login_type", "", context,
					"weibo_info.dat");

			values.clear();
			values.putString("uid", uuid);
			values.putString("access_token", access_token);
			values.putString("expires_in", expires_in);
			values.putString("login_type", login_type);
		}
	}

	/**
	 * 写入登录信息
	 * 
	 * @param context
	 * @param loginType
	 * @param values
	 */
	public void writeAuthInfo(Context context, String loginType, Bundle values)
	{
		// Keys have the form "<loginType>_<field>", e.g. "sina_weibo_expires_in", which is the key
		// isAuthed reads for that type.
		if (context != null && values != null)
		{
			String uuid = values.getString("uid");
			String access_token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			String login_type = values.getString("login_type");

			CommonTools.writePreference(loginType + "_" + "uid", uuid, context, "weibo_info.dat");
			CommonTools.writePreference(loginType + "_" + "access_token", access_token, context, "weibo_info.dat");
			CommonTools.writePreference(loginType + "_" + "expires_in", expires_in, context, "weibo_info.dat");
			CommonTools.writePreference(loginType + "_" + "login_type", login_type, context, "weibo_info.dat");
		}
	}

	/**
	 * Uses the user's avatar as the share image when one is known; only m_shareType 0 (QQ friends)
	 * and 1 (QQ Zone) do anything.
	 */
	private void shareMessageToQQ()
	{
		UserInfo userInfo = Home.getInstance(mSelf).getHomeModel().getUserInfo();
		String qqShareImgUrl = null;
		if (userInfo != null)
		{
			qqShareImgUrl = userInfo.m_logo;
		}
		String siteCode = mWorksID + "<>3";
		String workName = mStrSongName;
		if (m_shareType == 0)
		{
			// QQ好友
			Bundle mParams = new Bundle();
			if (mAppShare != null)
			{
				mAppShare.packageQQShareParams(2, mParams, mStrSongName, "http://app.example/us", mStrSinger,
						qqShareImgUrl == null ? "" : AppTools.getTagImageUrl(qqShareImgUrl, 1), "卡拉OK",
						m_shareUrl, 0);
				mAppShare.shareToQQ(mParams, siteCode, workName, mSelf);
			}
		} else if (m_shareType == 1)
		{
			// QQ空间
			Bundle mParams = new Bundle();
			if (mAppShare != null)
			{
				ArrayList<String> mFile = new ArrayList<String>();
				// Without an avatar the QQ Zone image list is passed empty.
				if (qqShareImgUrl != null)
				{
					mFile.add(AppTools.getTagImageUrl(qqShareImgUrl, 1));
				}
				mAppShare.packageQQZoneShareParams(1, mParams, mStrSongName, "来自 #卡拉OK# android客户端的分享",
						"http://app.example/us", mFile);
				mAppShare.shareToQQZone(mParams, siteCode, workName, mSelf, mQQZoneShareHandler);
			}
		}
	}

	// QQ空间
	Handler mQQZoneShareHandler = new Handler()
	{

		// arg1 selects the wording (1 for QQ, any other value for QQ Zone) and what gives the
		// outcome (0 failed, 1 succeeded); other values of what show nothing.
		public void handleMessage(Message msg)
		{
			int what = msg.arg1;
			int success = msg.what;
			String mShareSuccess;
			String mShareFailed = "分享失败";
			if (what == 1)
			{
				mShareSuccess = "耶！QQ分享成功";
			} else
			{
				mShareSuccess = "耶！QQ空间分享成功";
			}
			if (success == 0)
			{
				AppTools.showTost(mShareFailed);
			} else if (1 == success)
			{
				AppTools.showTost(mShareSuccess);
			}
		}

	};
	protected Handler mShareHandler = new Handler()
	{
		// what 1 reports success and 2 failure, using msg.obj as the service name, so obj must be
		// non-null; other values are ignored.
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				// 成功
				AppTools.showTost("耶!" + msg.obj.toString() + "分享成功");
				break;
			case 2:
				// 失败
				AppTools.showTost(msg.obj.toString() + "分享失败,请稍后再试");
				break;
			}
		}

	};

	private ImageView createImg(Bitmap bit)
	{
		// Each card view fills the pager and is center-cropped; on API levels above 13 its alpha
		// is set to 200 out of 255.
		ImageView img = new ImageView(mSelf);
		ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		img.setLayoutParams(lp);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		img.setImageBitmap(bit);
		if (Build.VERSION.SDK_INT > 13)
		{
			img.setAlpha(200);
		}
		return img;
	}

	private ViewPager.OnPageChangeListener mPageChanged = new ViewPager.OnPageChangeListener()
	{
		@Override
		public void onPageSelected(int index)
		{
			// Selecting a page updates the label and wish text color from that page's element, the
			// same steps refreshPageView takes.
			mCurPage = index;

			mCardNum.setText(mKeyList.get(mCurPage).element_name);
			String color = mKeyList.get(mCurPage).element_color;
			if (!AppTools.isNull(color))
			{
				// Color.parseColor throws IllegalArgumentException for text it cannot parse, such
				// as a color name it does not know or a malformed hex value.
				mWish.setTextColor(Color.parseColor(color));
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{
		}

		@Override
		public void onPageScrollStateChanged(int arg0)
		{
		}
	};

	private void refreshPageView()
	{
		// The adapter is created on the first loaded card and only notified after that, so every
		// new card calls this once.
		if (mAdapter == null)
		{
			mAdapter = new ViewPageAdapter();
			mCardPager.setAdapter(mAdapter);
		} else
		{
			mAdapter.notifyDataSetChanged();
		}
		mCardPager.setCurrentItem(mCurPage);
		mCardNum.setText(mKeyList.get(mCurPage).element_name);
		mCardPager.clearAnimation();
		String color = mKeyList.get(mCurPage).element_color;
		if (!AppTools.isNull(color))
		{
			mWish.setTextColor(Color.parseColor(color));
		}
		if (Build.VERSION.SDK_INT > 13)
		{
			// Each refresh replaces the endless 300 ms animation that swings the pager
			// background between the two colors and back.
			if (mColorAnim != null)
			{
				mColorAnim.cancel();
			}
			ObjectAnimator ColorAnim = ObjectAnimator.ofInt(mCardPager, "backgroundColor", 0xFFFF8080, 0xFF8080FF);
			mColorAnim = ColorAnim;
			ColorAnim.setDuration(300);
			ColorAnim.setEvaluator(new ArgbEvaluator());
			ColorAnim.setRepeatCount(ValueAnimator.INFINITE);
			ColorAnim.setRepeatMode(ValueAnimator.REVERSE);
			ColorAnim.start();
		}
	}

	private void setWishAndSong()
	{
		mSongName.setText(mStrSongName);
		mSinger.setText(mStrSinger);
		mWish.setText(mWishWords);
	}

	public class ViewPageAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			// The count comes from the view map, while positions index mKeyList, so both
			// collections must grow together, as onLoaded and the 228 branch make them do.
			return mBgBitmap.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Removes the cached view but keeps it in mBgBitmap, so the same ImageView is added
			// again when the page comes back.
			String key = mKeyList.get(position).element_name;
			((ViewPager) container).removeView(mBgBitmap.get(key));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			String key = mKeyList.get(position).element_name;
			ImageView child = mBgBitmap.get(key);
			((ViewPager) container).addView(child);
			child.setTag(position);
			return child;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			// instantiateItem returns the page view itself, so an identity comparison is enough.
			return arg0 == arg1;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Other playback is paused first, and the postcard song resumes only once a URL is known.
		AppTools.pauseServiceMusic();
		AppTools.hideGlobalControl();
		if (mSongUrl != null)
		{
			mPlayBtn.setImageResource(R.drawable.ack_postcard_pause);
			continuePlay();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mPlayBtn.setImageResource(R.drawable.ack_postcard_play);
		pause();
	}

	@Override
	protected void onDestroy()
	{
		// The endlessly repeating color animation is cancelled here, otherwise it would keep
		// running against the pager after the screen is gone.
		releasePlayer();
		if (mColorAnim != null)
		{
			mColorAnim.cancel();
			mColorAnim = null;
		}
		super.onDestroy();
		Iterator<ChristmasElement> it = mKeyList.iterator();
		while (it.hasNext())
		{
			ChristmasElement key = it.next();
			ImageView img = mBgBitmap.get(key.element_name);
			Drawable drawable = img.getDrawable();
			if (drawable != null && drawable instanceof BitmapDrawable)
			{
				BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
				bitmapDrawable.getBitmap();
			}
		}
	}

	/**
	 * Returns a scaled copy of the current card's bitmap, or null when its drawable is not a
	 * BitmapDrawable.
	 */
	private Bitmap getCurPostcard()
	{
		String key = mKeyList.get(mCurPage).element_name;
		ImageView img = mBgBitmap.get(key);
		Drawable drawable = img.getDrawable();
		if (drawable != null && drawable instanceof BitmapDrawable)
		{
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			Bitmap bitmap = bitmapDrawable.getBitmap();
			if (bitmap != null)
			{
				return matrixBitmaps(mScreenWidth, bitmap);
			}
		}
		return null;
	}

	public Bitmap matrixBitmaps(int wight, Bitmap bit)
	{
		int width = bit.getWidth(); // 获取宽
		int height = bit.getHeight(); // 获取高

		Matrix matrix = new Matrix(); // 创建操作图片用的matrix对象
		// Scales to one eighth of the given width, keeping the aspect ratio: width 1080 gives 135,
		// so a 540×960 bitmap gets scale 0.25 and becomes 135×240.
		int newW = (wight) / 8;// 缩略后图片的宽
		float scaleWidth = ((float) newW / width); // 计算缩放比例
		matrix.postScale(scaleWidth, scaleWidth); // 设置比例
		Bitmap resizedBitmap = Bitmap.createBitmap(bit, 0, 0, width, height, matrix, true); // 创建压缩后图片
		return resizedBitmap;
	}

	private String getWishWords()
	{
		// The wish is trimmed, so text of only spaces is sent as an empty string.
		String wishes = mWish.getText().toString().trim();
		return wishes;
	}

	private int parseChristmas(String content)
	{
		int error = -1;
		// The same ChristmasInfo is reused on every call; 0 is returned only when both the JSON
		// parse and the server result field are 0, and anything else shows a toast and returns -1.
		if (mChristmasInfo == null)
		{
			mChristmasInfo = new ChristmasInfo();
		}
		error = JSONParser.parse(content, mChristmasInfo);
		if (error != 0 || mChristmasInfo.result != 0)
		{
			AppTools.showTost(R.string.ack_system_error);
			error = -1;
		}
		return error;
	}

	@Override
	public void onLoaded(Bitmap b, Object tag)
	{
		// Only bitmaps tagged with a ChristmasElement become cards; contains keeps the page order
		// from getting duplicate entries for the same element.
		if (b != null && tag != null && tag instanceof ChristmasElement)
		{
			String key = ((ChristmasElement) tag).element_name;
			mBgBitmap.put(key, createImg(b));
			if (!mKeyList.contains((ChristmasElement) tag))
			{
				mKeyList.add((ChristmasElement) tag);
			}
			refreshPageView();
		}
	}
}
