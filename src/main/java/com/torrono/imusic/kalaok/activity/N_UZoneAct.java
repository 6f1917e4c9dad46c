/*
 * Shows another user's profile space: a square header with a two-page pager (avatar, name, level,
 * follow and chat controls on one page; birthday, city and signature on the other), an endless
 * strip of five section labels, and a list below whose rows depend on the selected section. Each
 * onResume runs initData, which requests the user info, the player stats and, when logged in, the
 * follow state, then posts a delayed message that mQueryHandler turns into one section query.
 * onHttpRespondContent parses each reply into a field that mZoneAdapterHelp reads for its count
 * and rows. Reaching the list end asks for the next page of fans, follows or works, and
 * parseResponse appends that page to the stored list. A report popup and an unread-message badge
 * fed by chat callbacks complete the screen.
 */
package com.torrono.imusic.kalaok.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torrono.imusic.kalaok.R;
import com.torrono.imusic.kalaok.adapter.N_ZoneAdapter;
import com.torrono.imusic.kalaok.adapter.N_ZoneAdapter.ZoneAdapterHelp;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.AchievementTime;
import com.torrono.imusic.kalaok.comm.GeneralResponse;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryFansResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryFollowResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryPictureListResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryPlayerInfoResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryUserInfoResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryUserIsAttentionResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryUserWorksResponsePackage;
import com.torrono.imusic.kalaok.comm.ResAchievementInfo;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.database.ChatDBUtil;
import com.torrono.imusic.kalaok.model.AchievementInfo;
import com.torrono.imusic.kalaok.model.ChatMsgInfo;
import com.torrono.imusic.kalaok.model.PageRequest;
import com.torrono.imusic.kalaok.model.PersonAllInfo;
import com.torrono.imusic.kalaok.model.PictureInfo;
import com.torrono.imusic.kalaok.model.PlayerInfo;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.model.WorksDetail;
import com.torrono.imusic.kalaok.model.WorksInfo;
import com.torrono.imusic.kalaok.service.AppInitService;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.view.CircleDrawable;
import com.torrono.imusic.kalaok.view.ListViewViewPager;
import com.torrono.imusic.kalaok.view.N_CustomPopView;
import com.torrono.imusic.kalaok.view.SlideView_02;
import com.torrono.imusic.kalaok.xmpp.ChatResponse;
import com.torrono.imusic.kalaok.xmpp.XmppMessageReceiveListener;

import java.util.ArrayList;

import org.apache.http.Header;
import org.jivesoftware.smack.Chat;

public class N_UZoneAct extends BaseActivity implements AsyncLoadImage.CallBack, OnScrollListener, OnClickListener, OnHttpResponseListener, XmppMessageReceiveListener {

	protected int mScreenWidth;
	protected int mscreenHeight;
	private ListView mListView;
	private AsyncLoadImage mLoadImage;
	/**
	 * Rows asked for per page; both queryInfo and onScroll send this value with each paged
	 * request.
	 */
	private static final int PAGE_SIZE = 20;
	/**
	 * Loading footer; setListViewFooterVisible adds it while a request is pending and removes it
	 * once a reply has been shown.
	 */
	private LinearLayout mListviewFooter;
	private FrameLayout mHeaderView;
	private ImageView mTopBg;
	private ImageView mUserIcons;
	private ImageView mUserSex;
	private TextView mUserName;
	private TextView mUserLevel;
	private TextView mLietened;
	private TextView mBirthday;
	private TextView mAddress;
	private TextView mMessage;
	private Gallery mGallery;
	private ViewPager mViewPager;
	private TextView mFollowBtn;
	private TextView mTvNums;
	private N_ZoneAdapter mAdapter;
	/**
	 * Count captions built by initUserInfo from the player stats; they stay empty until that reply
	 * arrives, so the handler may show a blank caption first.
	 */
	private String mFansNums = "";
	private String mFollowersNums = "";
	private String mWorksNums = "";
	/**
	 * Id of the logged-in viewer, or an empty string when nobody is logged in (set in initData).
	 */
	private String mMyID;
	/**
	 * Id of the profile owner, read from the "key_user_id" extra; initData finishes the activity
	 * when it is missing or empty.
	 */
	private String mUserID;
	/**
	 * Follow state from the follow-state reply; a successful follow or unfollow reply flips it.
	 */
	private boolean m_isUserAttention;
	/**
	 * Pixel height of one photo row, computed once in onCreate and applied to the photo layout of
	 * each new row view.
	 */
	private float mPicHeight;
	private RadioButton mPoint_01;
	private RadioButton mPoint_02;
	/**
	 * Set to this activity at the very start of onCreate; GalleryAdapter's constructor and the
	 * listeners read it, so it must be set before initView runs.
	 */
	private N_UZoneAct mySelf;
	private ArrayList<LinearLayout> mViewPagerItems;
	private ImageButton mMenuBtn;
	private ImageButton mAddFriends;
	/**
	 * True while a finger is down on the strip, so the selections passed over during a drag don't
	 * each queue a query.
	 */
	private boolean mIsGalleryLock;
	/**
	 * Selected section index 0 to 4; it decides which response field the list reads and what a row
	 * click does.
	 */
	private int mGallerySelected;
	private Animation mAnimationIn;
	private Animation mAnimationOut;
	/**
	 * View ids given to the two pager pages in initView.
	 */
	private final int PAGER_ITEM_ID_01 = 21;
	private final int PAGER_ITEM_ID_02 = 22;
	/**
	 * Int extra "type"; when it is 1, tapping chat goes back instead of opening a chat screen.
	 */
	private int mPreType;
	private PopupWindow m_popInformWindow;
	private N_CustomPopView mChatHintDialog;
	private FrameLayout mChatLayout;
	private Bitmap mUserBitmap;
	/**
	 * Latest parsed replies; queryInfo sets the matching one to null before each first-page
	 * request, so null means not loaded yet and getCount returns 0 for that section.
	 */
	private QueryUserInfoResponsePackage mUserRsp;
	private QueryFansResponsePackage mFansRes;
	private QueryFollowResponsePackage mFollowersRes;
	private QueryUserWorksResponsePackage mUserWorksRes;
	private QueryPictureListResponsePackage mIconRes;
	private ResAchievementInfo mAchievementRes;
	/**
	 * Page number taken from the last list reply; the handler resets it to 1 whenever a section is
	 * loaded again.
	 */
	private int mCurPage;
	
	/**
	 * Label strip that seems endless: getCount returns Integer.MAX_VALUE and getView wraps each
	 * position modulo the five icons, so the strip can scroll either way from its middle.
	 */
	class GalleryAdapter extends BaseAdapter {
		public int[] imgRes = { R.drawable.ack_n_zone_title_fans,
				R.drawable.ack_n_zone_title_follow,
				R.drawable.ack_n_zone_title_works,
				R.drawable.ack_n_zone_title_photos,
				R.drawable.ack_n_zone_title_honor };
		private String[] strs;

		public GalleryAdapter() {
			// The string array must hold at least five entries, because getView indexes it with
			// the same wrapped index as imgRes.
			strs = mySelf.getResources().getStringArray(
					R.array.ack_n_zone_titles);
		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv;
			if (convertView == null) {
				tv = (TextView) LayoutInflater.from(mySelf).inflate(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_n_textview"), null);
				convertView = tv;
			} else {
				tv = (TextView) convertView;
			}
			// Wraps any position onto one of the five icon and label pairs, for example position 7
			// gives index 2.
			final int i = position % imgRes.length;
			tv.setCompoundDrawablesWithIntrinsicBounds(imgRes[i], 0, 0, 0);
			tv.setText(strs[i]);
			return convertView;
		}

	}

	/**
	 * Serves the two prebuilt header pages from mViewPagerItems: instantiateItem adds the page to
	 * the pager and returns the view itself as the key, and destroyItem removes it again.
	 */
	public class ViewPageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(mViewPagerItems.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LinearLayout child = mViewPagerItems.get(position);
			((ViewPager) container).addView(child);
			child.setTag(position);
			return child;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	/**
	 * Caches the subviews of one list row in the row's tag so a recycled row needs no new lookups.
	 */
	class ViewHolder {
		LinearLayout mInclude01;
		LinearLayout mInclude02;
		ImageView mUserIcons;
		ImageButton mImg_01;
		ImageButton mImg_02;
		ImageButton mImg_03;
		ImageButton mImg_04;
		TextView mWorksName;
		TextView mUploadTime;
		TextView mTv_01;
		TextView mTv_02;
		TextView mTv_03;
		ImageView mTagMV;

		/**
		 * Stays -2 unless getView binds a fans, follows or works row, where it takes the row
		 * index; each bind resets it first.
		 */
		int position = -2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mySelf = this;
		// 获取屏幕的宽高
		int[] display = CommonTools.getScreenDisplay(this);
		mScreenWidth = display[0];
		mscreenHeight = display[1];

		MusicControllerServices servicesInstance = MusicControllerServices
				.getInstance();
		// finish() only schedules the close, so the rest of onCreate still runs.
		if (null == servicesInstance) {
			finish();
		}

		float density = getResources().getDisplayMetrics().density;
		// Four square thumbnails share the width, less three gaps of 3dp, plus one 3dp gap; at
		// width 1080 and density 3 this gives (1080 - 27) / 4 + 9 = 272.25 pixels.
		mPicHeight = (mScreenWidth - density * 3 * 3) / 4 + density * 3;
		// 初始化异步加载图片工具类实例
		mLoadImage = AsyncLoadImage.getAysncLoadImageInstance(this);
		
		mIsGalleryLock = false;

		// The layout is built in code: a white LinearLayout that holds only the list, with the
		// header and footer views added to the list.
		LinearLayout mainLayout = new LinearLayout(mySelf);
		LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mainLayout.setLayoutParams(llparams);
		mainLayout.setBackgroundColor(android.graphics.Color.WHITE);
		setContentView(mainLayout);

		mListView = new ListViewViewPager(mySelf);
		ViewGroup.LayoutParams vGParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mListView.setLayoutParams(vGParams);
		mListView.setDivider(null);
		mListView.setFadingEdgeLength(0);
		
		mListviewFooter = (LinearLayout) LayoutInflater.from(mySelf).inflate(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_layout_listview_foot_waiting"), null);
		AbsListView.LayoutParams alParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		mListviewFooter.setLayoutParams(alParams);
		// Header and footer are both added before setAdapter, which the platform's ListView needs
		// on older releases; setListViewFooterVisible later adds and removes the footer as needed.
		mListView.addFooterView(mListviewFooter);
		mainLayout.addView(mListView);
		
		mHeaderView = (FrameLayout) LayoutInflater.from(mySelf).inflate(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_n_zone_top"), null);
		mListView.addHeaderView(mHeaderView);
		mListView.setTag(mHeaderView);
		mListView.setOnScrollListener(this);
		// Every touch on the list is passed to the music service; returning false lets the list
		// still scroll and click normally.
		mListView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 处理全局触屏
				if (null != MusicControllerServices.getInstance()) {
					MusicControllerServices.getInstance()
							.setMotionEvent(event);
				}
				return false;
			}
		});

		// The adapter takes its count and rows from mZoneAdapterHelp, which reads mGallerySelected
		// and the response fields.
		mAdapter = new N_ZoneAdapter(mZoneAdapterHelp);
		mListView.setAdapter(mAdapter);
		// initView looks up views inside the header, so it has to run after the header is
		// inflated.
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		mPoint_01 = (RadioButton) mHeaderView.findViewById(R.id.n_zone_point_01);
		mPoint_02 = (RadioButton) mHeaderView.findViewById(R.id.n_zone_point_02);
		mPoint_01.setChecked(true);

		mMenuBtn = (ImageButton) mHeaderView.findViewById(R.id.n_zone_menu);
		mMenuBtn.setOnClickListener(mySelf);

		mMenuBtn.setImageResource(R.drawable.ack_n_back_s);

		mAddFriends = (ImageButton) mHeaderView.findViewById(R.id.n_zone_add_follow);
		mAddFriends.setImageResource(R.drawable.ack_n_zone_war);
		mAddFriends.setOnClickListener(mySelf);

		mTvNums = (TextView) mHeaderView.findViewById(R.id.n_zone_works_num);

		mTopBg = (ImageView) mHeaderView.findViewById(R.id.n_zone_header_bg);
		// Both the background image and the pager are sized to a square as wide as the screen.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTopBg.getLayoutParams();
		params.width = mScreenWidth;
		params.height = mScreenWidth;
		mTopBg.setLayoutParams(params);
		
		mViewPager = (ViewPager) mHeaderView.findViewById(R.id.n_zone_viewpager);
		FrameLayout.LayoutParams viewPagerParams = (FrameLayout.LayoutParams) mViewPager.getLayoutParams();
		viewPagerParams.width = mScreenWidth;
		viewPagerParams.height = mScreenWidth;
		mViewPager.setLayoutParams(viewPagerParams);

		LinearLayout item01 = (LinearLayout) LayoutInflater.from(mySelf)
				.inflate(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_n_zone_viewpager_01"), null);
		LinearLayout item02 = (LinearLayout) LayoutInflater.from(mySelf)
				.inflate(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_n_zone_viewpager_02"), null);
		item01.setId(PAGER_ITEM_ID_01);
		item02.setId(PAGER_ITEM_ID_02);
		// Both pages send their clicks to this activity's onClick.
		item01.setOnClickListener(mySelf);
		item02.setOnClickListener(mySelf);

		mViewPagerItems = new ArrayList<LinearLayout>();
		mViewPagerItems.add(item01);
		mViewPagerItems.add(item02);

		mUserIcons = (ImageView) item01.findViewById(R.id.n_zone_user_icon);
		mUserSex = (ImageView) item01.findViewById(R.id.n_zone_user_sex);
		mUserName = (TextView) item01.findViewById(R.id.n_zone_user_name);

		mUserLevel = (TextView) item01.findViewById(R.id.n_zone_user_level);
		mLietened = (TextView) item01.findViewById(R.id.n_zone_user_listened);
		mFollowBtn = (TextView) item01.findViewById(R.id.n_zone_follow);

		mChatLayout = (FrameLayout) item01.findViewById(R.id.frame_chat);
		mChatLayout.setOnClickListener(this);
		
		mBirthday = (TextView) item02.findViewById(R.id.n_zone_birthday);
		mAddress = (TextView) item02.findViewById(R.id.n_zone_address);
		mMessage = (TextView) item02.findViewById(R.id.n_zone_message);
		mMessage.setSelected(true);
		// Edit and id controls from the shared layout are hidden on this screen.
		item02.findViewById(R.id.n_zone_edit).setVisibility(View.GONE);
		item02.findViewById(R.id.n_zone_id).setVisibility(View.GONE);

		// The follow button stays hidden and unclickable until the follow-state reply makes it
		// visible and sets its text.
		mFollowBtn.setVisibility(View.INVISIBLE);
		mFollowBtn.setOnClickListener(mySelf);
		mFollowBtn.setClickable(false);

		mUserIcons.setOnClickListener(mySelf);

		ViewPageAdapter vpAdapter = new ViewPageAdapter();
		mViewPager.setAdapter(vpAdapter);
		mViewPager.setOnPageChangeListener(mPageChanged);

		mGallery = (Gallery) mHeaderView.findViewById(R.id.n_zone_gallery);
		GalleryAdapter adapter = new GalleryAdapter();
		mGallery.setAdapter(adapter);
		mGallery.setOnItemSelectedListener(onGalleryItemSelected);
		// The touch listener works with onGalleryItemSelected so that a query is sent only after
		// the finger lifts.
		mGallery.setOnTouchListener(mGalleryTouch);

		// Starts in the middle of the endless strip: Integer.MAX_VALUE / 2 - 1 is 1073741822, and
		// 1073741822 % 5 is 2, so the selection lands on index 2 and the strip can scroll both
		// ways.
		mGallery.setSelection(adapter.getCount() / 2 - 1);
		// Builds the report popup once; onClick only shows and dismisses it.
		initPopwindow() ;
	}
   /**
    * Builds the report popup: five reason buttons and a cancel button, all routed to this
    * activity's onClick, in a focusable window that spans the width at its content height.
    */
   protected void initPopwindow() {
		View view = LayoutInflater.from(this).inflate(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_layout_users_inform_pop"), null);
		CommonUI.setupViewOnClick(view, R.id.btn_type_1, mySelf);
		CommonUI.setupViewOnClick(view, R.id.btn_type_2, mySelf);
		CommonUI.setupViewOnClick(view, R.id.btn_type_3, mySelf);
		CommonUI.setupViewOnClick(view, R.id.btn_type_4, mySelf);
		CommonUI.setupViewOnClick(view, R.id.btn_type_5, mySelf);
		CommonUI.setupViewOnClick(view, R.id.btn_cancel, mySelf);
		m_popInformWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		m_popInformWindow.setOutsideTouchable(false);
		m_popInformWindow.setAnimationStyle(R.style.ack_work_play_anim_style);
		m_popInformWindow.setBackgroundDrawable(new BitmapDrawable());
	}
   @Override
  public void onBackPressed() {
 	if(m_popInformWindow!=null&&m_popInformWindow.isShowing()) {
 		m_popInformWindow.dismiss();
 	}else {
 		super.onBackPressed();
 	}
 	
 	
 }
	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		if (viewId == R.id.n_zone_menu) {
			onBackPressed();
		} else if (viewId == R.id.n_zone_add_follow) {
			// Shows the report popup at the bottom and hides the global control bar; each popup
			// button shows the bar again.
			m_popInformWindow.showAtLocation(mListView, Gravity.BOTTOM, 0, 0);
			AppTools.hideGlobalControl();

		} else if (viewId == R.id.n_sideview_item) {
			// The tag is the row position set by mZoneAdapterHelp.getView; fans and follows open a
			// new instance of this screen for that person, works open the player, and other
			// sections do nothing.
			if (v.getTag() != null && v.getTag() instanceof Integer) {
				int pos = (Integer) v.getTag();
				// 开启用户进入
				if (mGallerySelected == 0 || mGallerySelected == 1) {
					String userID;
					if (mGallerySelected == 0) {
						// The position indexes the merged list that parseResponse keeps, so it
						// matches the rows the adapter shows.
						userID = mFansRes.m_person_list.get(pos).m_user_info.m_user_id;
					} else {
						userID = mFollowersRes.m_person_list.get(pos).m_user_info.m_user_id;
					}
					Bundle bundle = new Bundle();
					bundle.putString("key_user_id", userID);
					// Stops the light connection before the next profile starts.
					Home.getInstance(mySelf).getHomeInterface().stopLightConect();
					Intent intent = new Intent(mySelf, N_UZoneAct.class);
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				// 作品详情
				else if (mGallerySelected == 2) {
					// Only the works section reaches here; the position indexes
					// m_lst_works_detail, and an entry without work info is skipped.
					WorksInfo info = mUserWorksRes.m_lst_works_detail.get(pos).m_works_info;
					if (info != null) {
						Bundle bundle = new Bundle();
						bundle.putString("key_works_id", info.m_works_id);
						Home.getInstance(mySelf).startWorksPlayActivity(mySelf, bundle);
					}
				}
			}
		} else if (viewId == R.id.n_zone_user_icon) {
			// The avatar can be opened only after the user info reply is stored; until then a
			// waiting toast is shown.
			if (mUserRsp == null) {
				AppTools.showTost("正在为您加载用户信息，请稍后...");
			} else {
				// A PictureInfo with an empty id and the owner's logo url is passed to
				// SpaceEditPicActivity together with this class name, the owner id and the "head"
				// type.
				PictureInfo info = new PictureInfo();
				info.m_picture_id = "";
				info.m_picture_url = mUserRsp.m_user_info.m_logo;
				Bundle picBundle = new Bundle();
				picBundle.putString("class_name", N_UZoneAct.class.getName());
				picBundle.putString("key_user_id", mUserID);
				picBundle.putString("pickture_type", "head");
				picBundle.putSerializable("PictureInfo", info);
				Home.getInstance(mySelf).getHomeView().appShowWindow(mySelf, SpaceEditPicActivity.class, picBundle);
			}
		} else if (viewId == R.id.n_zone_add_01 
				|| viewId == R.id.n_zone_add_02
				|| viewId == R.id.n_zone_add_03 
				|| viewId == R.id.n_zone_add_04) {
			// Photo cells carry their PictureInfo as a tag from getView; a cell with no such tag
			// does nothing.
			if (v.getTag() != null && v.getTag() instanceof PictureInfo) {
				PictureInfo info = (PictureInfo) v.getTag();
				Bundle picBundle = new Bundle();
				picBundle.putString("class_name", N_UZoneAct.class.getName());
				picBundle.putString("key_user_id", mUserID);
				picBundle.putString("pickture_type", "head");
				picBundle.putSerializable("PictureInfo", info);
				Home.getInstance(mySelf).getHomeView().appShowWindow(mySelf, SpaceEditPicActivity.class, picBundle);
			}
		} else if (viewId == R.id.frame_chat) { //点击了个人空间的私信
			// With type 1 from the intent, the chat control returns to the previous screen.
			if(mPreType==1) {
				  onBackPressed() ;
			}else {
				// Opening chat needs the loaded user info; its id, nickname and logo go in the
				// bundle with chat ui type 0, and appShowWindowOnLogin opens the chat.
				if(mUserRsp!=null) {
					UserInfo userInfo = mUserRsp.m_user_info;
					if(userInfo!=null) {
						Bundle bundle = new Bundle();
						bundle.putInt("key_chat_ui_type", 0);
						bundle.putString("key_chat_key_id",userInfo.m_user_id);
						bundle.putString("key_chat_title",userInfo.m_nick_name);
						bundle.putString("key_chat_logo",userInfo.m_logo);
						Home.getInstance(this).getHomeView().appShowWindowOnLogin(this,ChatHomeActivity.class,bundle);
					}
				} 
			}
		} else if(viewId == R.id.btn_type_1) {
			// Each fixed reason dismisses the popup, shows the control bar again and sends a
			// report with that reason text and type 1.
			m_popInformWindow.dismiss() ;
			AppTools.showGlobalControl();
			String worksInforDes = "政治或色情" ;
			worksInform(worksInforDes, 1);
			
		} else if(viewId == R.id.btn_type_2) {
			m_popInformWindow.dismiss() ;
			AppTools.showGlobalControl();
			String worksInforDes = "版权问题(盗用他人作品,头像等)" ;
			worksInform(worksInforDes, 1);
			
		} else if(viewId == R.id.btn_type_3) {
			m_popInformWindow.dismiss() ;
			AppTools.showGlobalControl();
			String worksInforDes = "人身攻击,辱骂" ;
			worksInform(worksInforDes, 1);
			
		} else if(viewId == R.id.btn_type_4) {
			m_popInformWindow.dismiss() ;
			AppTools.showGlobalControl();
			String worksInforDes = "发表垃圾评论进行骚扰" ;
			worksInform(worksInforDes, 1);
			
		} else if(viewId == R.id.btn_type_5) {
			m_popInformWindow.dismiss() ;
			AppTools.showGlobalControl();
			// The last reason asks for free text in a dialog instead of using fixed text.
			showInformEditDialog() ;
			
		} else if(viewId == R.id.btn_cancel) {
			m_popInformWindow.dismiss() ;
			AppTools.showGlobalControl();
			
		} else if (viewId == R.id.n_zone_follow) {
			// The follow button toggles: it unfollows when already following and follows
			// otherwise, and the reply comes back to onHttpRespondContent.
			if(m_isUserAttention) {
				cancelAttention() ; //取消关注
			} else {
				followUser() ; //关注
			}
		} 
	}
   /**
    * Creates the hint dialog once and fills it with a title and two hint lines each time it is
    * shown; all three of its buttons only dismiss it.
    */
   public void showChatHintDialog(){
		if(mChatHintDialog==null){
			mChatHintDialog =  new N_CustomPopView(this, R.style.ack_noTitleDialog);
		}
		if(!mChatHintDialog.isShowing()){
			mChatHintDialog.setPopType(1);
			mChatHintDialog.setClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					final int viewId = v.getId();
					if(viewId == R.id.iv_cancel) {
						mChatHintDialog.dismiss();
					}else if(viewId == R.id.tv_sure) {
						mChatHintDialog.dismiss();
					}else if(viewId == R.id.tv_cancel) {
						mChatHintDialog.dismiss();
					}
				}
			});
			mChatHintDialog.setTitleString("温馨提示");
			ArrayList<String> list = new ArrayList<>();
			list.add("畅享自由聊天，私信功能");
			list.add("即将开放!");
			mChatHintDialog.setHintString(list, 1);
			mChatHintDialog.show();
		}
	}
    //关注 (取消)
	protected void cancelAttention() {
		// Sends the follow request with flag 0; the reply is handled in onHttpRespondContent,
		// which flips m_isUserAttention.
		Home.getInstance(this).getHomeInterface().followUser(this, mMyID, mUserID, 0, this) ;
	}
	/**
	 * The follow button only becomes clickable after the follow-state reply, which initData
	 * requests only when logged in, so mMyID holds the viewer's id here.
	 */
	protected void followUser() {
		// A user cannot follow themself; a message is shown instead and nothing is sent.
		if(mMyID.equals(mUserID)) {
			CommonUI.showMessage(this, "您时时刻刻关注着自己呢...");
		}else {
			Home.getInstance(this).getHomeInterface().followUser(this, mMyID, mUserID, 1, this) ;

		}
	}
   /**
    * Free-text report dialog: input is limited to 100 characters and three lines, empty text only
    * shows a toast, and any other text is sent with type 1.
    */
   private void showInformEditDialog () {
	   final EditText editText = new EditText(this) ;
	   InputFilter[] filters = { new InputFilter.LengthFilter(100) }; //设置输入框最大长度
	   editText.setFilters(filters) ;
       editText.setHint("请输入举报内容");
       editText.setMaxLines(3) ;
	   new AlertDialog.Builder(this)
	   .setTitle("请输入举报内容")
	   .setIcon(android.R.drawable.ic_dialog_info)
	   .setView(editText)
	   .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		   
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	String worksInformDes = editText.getText().toString() ;
                if(worksInformDes ==null || "".equals(worksInformDes)) {
                	AppTools.showTost("请输入正确的举报内容");
                } else {
                	worksInform(worksInformDes, 1);
                	dialog.dismiss();
                }
		    }
	   }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
		
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
			    dialog.dismiss();
		    }
	   }).show() ;
   }
   //作品举报
   protected void worksInform( String informDes, int informType) {
	   Home.getInstance(this).getHomeInterface().kalaokInform(this, mUserID, 0, informType, informDes, this) ;
   }
	/**
	 * Runs on every onResume, so coming back to the screen reloads the profile and the selected
	 * section.
	 */
	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			mUserID = bundle.getString("key_user_id");
			// getInt gives 0 when the "type" extra is missing.
			mPreType = bundle.getInt("type");
		}
		if (mUserID != null && !"".equals(mUserID)) {
			// mMyID stays empty when not logged in, and the follow state is then never requested.
			mMyID = "";
			if (Home.getInstance(mySelf).getHomeModel().isLogin()) {
				mMyID = Home.getInstance(this).getHomeModel().getUserId();
				queryUserIsAttention(mMyID, mUserID);
			}
			Home.getInstance(this).getHomeInterface().queryUserInfo(this, mUserID, this);
			Home.getInstance(this).getHomeInterface().queryPlayerInfo(this, mUserID, this);

			// Queues the section query 200 ms later; removing pending messages first means only
			// the last request in a burst of triggers runs.
			Message msg = Message.obtain();
			msg.what = 0;
			msg.arg1 = mGallerySelected;
			mQueryHandler.removeMessages(0);
			mQueryHandler.sendMessageDelayed(msg, 200);
		} else {
			finish();
		}
	}
	protected void queryUserIsAttention(String userID,String authorId) {
		if(userID!=null&&authorId!=null) {
			Home.getInstance(this).getHomeInterface().queryIsAttention(this, userID, authorId, this) ;
		}
		
	}

	/**
	 * Turns a queued section index into a first-page query: it resets paging, sets the count
	 * caption for fans, follows and works, shows the loading footer, and calls queryInfo.
	 */
	private Handler mQueryHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			// Resetting isEnd lets onScroll page again for the new section.
			mCurPage = 1;
			isEnd = false;
			switch (msg.arg1) {
			case 0:// 粉丝
				mTvNums.setVisibility(View.VISIBLE);
				setListViewFooterVisible(View.VISIBLE);
				mTvNums.setText(mFansNums);
				queryInfo(0);
				break;
			case 1:// 关注
				mTvNums.setVisibility(View.VISIBLE);
				setListViewFooterVisible(View.VISIBLE);
				mTvNums.setText(mFollowersNums);
				queryInfo(1);
				break;

			case 2:// 作品
				mTvNums.setVisibility(View.VISIBLE);
				setListViewFooterVisible(View.VISIBLE);
				mTvNums.setText(mWorksNums);
				queryInfo(2);
				break;

			case 3: // 照片
				mTvNums.setVisibility(View.GONE);
				setListViewFooterVisible(View.VISIBLE);
				queryInfo(3);
				break;

			// The honor section has no count caption or footer; notifying the adapter redraws the
			// list.
			case 4:// 荣誉
				mTvNums.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
				queryInfo(4);
				break;
			}
		};
	};

	/**
	 * Always asks for page 1 with PAGE_SIZE rows; the stored response is cleared first, so
	 * parseResponse treats the reply as a fresh list instead of a page to append, and the list
	 * shows no rows meanwhile.
	 */
	private void queryInfo(int style) {

		PageRequest nowPageRequest = new PageRequest();
		nowPageRequest.m_page_code = 1;
		nowPageRequest.m_page_row = PAGE_SIZE;
		switch (style) {
		case 0:
			mFansRes = null;
			Home.getInstance(this).getHomeInterface().queryFansList(this, mUserID, nowPageRequest, this);
			break;

		case 1:
			mFollowersRes = null;
			Home.getInstance(this).getHomeInterface().queryFollowList(this, mUserID, nowPageRequest, this);
			break;

		case 2:
			mUserWorksRes = null;
			String configCode = AppTools.getConfigCode(mySelf);
			// Works are requested with the app's config code, the viewer id and the page number
			// and size as plain arguments instead of a PageRequest.
			Home.getInstance(this).getHomeInterface().queryUserWorks(mySelf, mMyID, mUserID, configCode, 1, PAGE_SIZE, this);
			break;

		case 3:
			mIconRes = null;
			// Photos are requested unpaged with the viewer id, an empty string and the owner id.
			Home.getInstance(this).getHomeInterface().queryPictureList(this, mMyID, "", mUserID, this);
			break;
		case 4:
			mAchievementRes = null;
			Home.getInstance(this).getHomeInterface().queryByUserID(mySelf,mUserID,234, mySelf);
			break;
		}
	}

	/**
	 * Handles every reply by its request code: it parses into the matching response type, stores
	 * the result, updates the header or list, and shows an error toast when the parse or the
	 * server result is not 0.
	 */
	@Override
	public void onHttpRespondContent(int what, int code, String content,
			Header[] headers, Object tag) {
		
		switch (what) {
		// Passing null to initUserInfo means "fill the basic profile from mUserRsp".
		case 3: // 用户基本信息
			mUserRsp = new QueryUserInfoResponsePackage();
			int ret = JSONParser.parse(content, mUserRsp);
			if (ret == 0 && mUserRsp.result == 0) {

				initUserInfo(null);
				
			} else {
				AppTools.showTost(R.string.ack_http_error);
			}
			break;

		case 5: // 获取用户自定义的信息
			QueryPlayerInfoResponsePackage infoRes = new QueryPlayerInfoResponsePackage();
			int response = JSONParser.parse(content, infoRes);
			if (response == 0 && infoRes.result == 0) {
				initUserInfo(infoRes.m_player_info);
			} else {
				AppTools.showTost(R.string.ack_http_error);
			}
			break;

		case 8: // 关注的用户
			isEnd = false;
			// parseResponse either stores a new package or appends a new page to the stored one;
			// on success mCurPage follows the reply's page code and the footer is removed.
			int retry = parseResponse(what, content);
			if (retry == 0 && mFollowersRes.result == 0) {
				if (mFollowersRes.m_page_response != null) {
					mCurPage = mFollowersRes.m_page_response.m_page_code;
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				setListViewFooterVisible(View.GONE);
			} else {
				AppTools.showTost(R.string.ack_http_error);
			}
			break;
		// The generic reply here shows a thank-you toast when its result is 0 and a system error
		// toast otherwise.
		case 217:
			GeneralResponse generalResponse = new GeneralResponse();
			JSONParser.parse(content, generalResponse);
			String showText;
			if (generalResponse.result == 0) {
				showText = "好嘞，灰常感谢~~";
			}else {
				showText = getResources().getString(R.string.ack_system_error);
			}
			AppTools.showTost(showText);
			break;
			
		case 78:
			QueryUserIsAttentionResponsePackage userFollowResPkg = new QueryUserIsAttentionResponsePackage(); 
			int parseResult = JSONParser.parse(content, userFollowResPkg);
			if (parseResult == 0 && userFollowResPkg.result == 0) {
				// isFollow equal to 1 means the viewer already follows the owner; only then does
				// the button read as followed.
				m_isUserAttention = userFollowResPkg.isFollow == 1 ? true:false;
				mFollowBtn.setVisibility(View.VISIBLE) ;
				mFollowBtn.setClickable(true);
				String follow = m_isUserAttention ?"已关注": "关注" ;
				mFollowBtn.setText(follow);
			}		
			break ;
		case 9 :  //粉丝列表
			isEnd = false;
			retry = parseResponse(what, content);
			if (retry == 0 && mFansRes.result == 0) {
				if (mFansRes.m_page_response != null) {
					mCurPage = mFansRes.m_page_response.m_page_code;
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				setListViewFooterVisible(View.GONE);
			} else {
				AppTools.showTost(R.string.ack_http_error);
			}
			break;
		case 7:
			GeneralResponse followRes = new GeneralResponse();
			JSONParser.parse(content, followRes);
			// On result 0 the logged-in user's follow count and the local state are changed in the
			// direction opposite to the state before the request, for example following moves
			// count 5 to 6 and the button text changes; result 2 reports that the owner is already
			// followed.
			if (followRes.result == 0) {
				PlayerInfo playerInfo = Home.getInstance(mySelf).getHomeModel().getPlayerInfo();
				if(playerInfo!=null) {
					if(m_isUserAttention) {
						playerInfo.m_follow_count --;
						AppTools.showTost("您关注的小伙伴少了一个喔~~");
						m_isUserAttention = false ;
					}else {
						playerInfo.m_follow_count ++;
						AppTools.showTost("您关注的小伙伴多了一个喔~~");
						m_isUserAttention = true ;
					}
					String follow = m_isUserAttention ?"已关注": "关注" ;
					mFollowBtn.setText(follow);
				}	
			}else if(followRes.result == 2){
				AppTools.showTost("Ta已经是你的关注对象 !");
			}
			break;
		// Photos are not paged, so mCurPage stays 1.
		case 12: // 所有图片
			isEnd = false;
			retry = parseResponse(what, content);
			if (retry == 0 && mIconRes.result == 0) {
				mCurPage = 1;
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				setListViewFooterVisible(View.GONE);
			} else {
				AppTools.showTost(R.string.ack_http_error);
			}
			break;

		case 258: // 用户作品集合
			isEnd = false;
			retry = parseResponse(what, content);
			if (retry == 0 && mUserWorksRes.result == 0) {
				if (mUserWorksRes.m_page_response != null) {
					mCurPage = mUserWorksRes.m_page_response.m_page_code;
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				setListViewFooterVisible(View.GONE);

			} else {
				AppTools.showTost(R.string.ack_http_error);
			}

			break;
		// Achievements are loaded in one reply, shown as a single row.
		case 234 :
			isEnd = false;
			retry = parseResponse(what, content);
			if (retry == 0&& mAchievementRes.result == 0) {
				mCurPage = 1;
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				setListViewFooterVisible(View.GONE);
			} else {
				AppTools.showTost(R.string.ack_http_error);
			}
			break;
		}
	}
	/**
	 * Returns the parse status, or -1 for an unknown code. For the paged lists, when a package
	 * with page info is already stored, the reply goes into a new package: a repeat of the stored
	 * page is dropped, and otherwise its items are appended to the stored list and the new
	 * package, with its newer page counters, takes over that list. For example, stored page 1 with
	 * 20 fans plus a reply for page 2 with 20 fans gives one list of 40 with page code 2.
	 */
	private int parseResponse(int what, String content) {
		int result = -1;
		switch (what) {
		case 8: // 关注
			if (mFollowersRes!=null&&mFollowersRes.m_page_response != null) {
				QueryFollowResponsePackage rsps = new QueryFollowResponsePackage();
				result = JSONParser.parse(content, rsps);
				if (result == 0 && rsps.result == 0) {
					// Equal page codes mean the same page came back twice, so its rows are not
					// appended again.
					if (mFollowersRes.m_page_response != null && mFollowersRes.m_page_response.m_page_code == rsps.m_page_response.m_page_code) {
						
					} else {
						if (rsps.m_person_list != null) {
							for (PersonAllInfo info : rsps.m_person_list) {
								mFollowersRes.m_person_list.add(info);
							}
						}
						rsps.m_person_list = mFollowersRes.m_person_list;
						mFollowersRes = rsps;
					}
				}
			} else {
				// After queryInfo has cleared the field, the first page is parsed directly into a
				// new package.
				mFollowersRes = new QueryFollowResponsePackage();
				result = JSONParser.parse(content, mFollowersRes);
			}
			break;

		case 9: // 粉丝
			if (mFansRes!=null&&mFansRes.m_page_response != null) {
				QueryFansResponsePackage rsps = new QueryFansResponsePackage();
				result = JSONParser.parse(content, rsps);
				if (result == 0 && rsps.result == 0) {
					if (mFansRes.m_page_response != null && mFansRes.m_page_response.m_page_code == rsps.m_page_response.m_page_code) {
						
					} else {
						if (rsps.m_person_list != null) {
							for (PersonAllInfo info : rsps.m_person_list) {
								mFansRes.m_person_list.add(info);
							}
						}
						rsps.m_person_list = mFansRes.m_person_list;
						mFansRes = rsps;
					}
				}
			} else {
				mFansRes = new QueryFansResponsePackage();
				result = JSONParser.parse(content, mFansRes);
			}
			break;

		case 258: // 作品集合
			if (mUserWorksRes!=null&&mUserWorksRes.m_page_response != null) {
				QueryUserWorksResponsePackage rsps = new QueryUserWorksResponsePackage();
				result = JSONParser.parse(content, rsps);
				if (result == 0 && rsps.result == 0) {
					if (mUserWorksRes.m_page_response != null && mUserWorksRes.m_page_response.m_page_code == rsps.m_page_response.m_page_code) {
					} else {
						if (rsps.m_lst_works_detail != null) {
							for (WorksDetail info : rsps.m_lst_works_detail) {
								mUserWorksRes.m_lst_works_detail.add(info);
							}
						}
						rsps.m_lst_works_detail = mUserWorksRes.m_lst_works_detail;
						mUserWorksRes = rsps;
					}
				}
			} else {
				mUserWorksRes = new QueryUserWorksResponsePackage();
				result = JSONParser.parse(content, mUserWorksRes);
			}
			break;

		case 12: // 一组照片
			// Photos and achievements are parsed into the existing object when there is one, with
			// no page merging.
			if(mIconRes==null){
				mIconRes = new QueryPictureListResponsePackage();
			} 
			result = JSONParser.parse(content, mIconRes);
			break;
		case 234 :
			if (mAchievementRes==null) {
				mAchievementRes = new ResAchievementInfo();
			}
			result = JSONParser.parse(content, mAchievementRes);
			break;
		}
		return result;
	}

	/**
	 * With null it fills the basic profile (avatar, background, name, birthday, signature, city,
	 * sex) from mUserRsp; with player info it fills the level, listen count and the three count
	 * captions.
	 */
	private void initUserInfo(PlayerInfo infoRes) {
		if (infoRes == null) { // 如果属性消息为空，则更新基本信息
			String url;
			if (mUserRsp != null && mUserRsp.m_user_info != null) {
				UserInfo info = mUserRsp.m_user_info;
				url = info.m_logo;
				// The string "null", an empty string and null all count as no url.
				if (url != null && !"null".equals(url) && !"".equals(url)) {
					mUserIcons.setTag(url);
					// load returns a ready bitmap or null; when it returns null it later calls
					// onLoaded with the url as the tag, which onLoaded uses to tell avatar from
					// background.
					Bitmap bm = mLoadImage.load(AppTools.getTagImageUrl(url, 1), url, 0, 0, this);
					if (bm != null) {
						mUserBitmap = bm;
						mUserIcons.setImageDrawable(new CircleDrawable(bm, getResources().getDimension(R.dimen.ack_big)));
					}
				}
				url = info.space_background;
				if (url != null && !"null".equals(url) && !"".equals(url)) {
					mTopBg.setTag(url);
					Bitmap bm = mLoadImage.load(AppTools.getTagImageUrl(url, 0), url, 0, 0, this);
					if (bm != null) {
						mTopBg.setImageBitmap(bm);
					}

				}

				mUserName.setText(getStrValue(info.m_nick_name));
				mBirthday.setText("生日：" + getStrValue(info.m_birth_date));
				mMessage.setText(getStrValue(info.m_sign_text));
				mAddress.setText("现居：" + getStrValue(info.m_local_city));

				String sex = info.m_sex;
				// Only "m" or "male" gets the male icon; every other value, including null, gets
				// the female icon.
				if ("m".equals(sex) || "male".equals(sex)) {
					mUserSex.setImageResource(R.drawable.ack_new_sex_male);
				} else {
					mUserSex.setImageResource(R.drawable.ack_new_sex_female);
				}
			}
		} else {
			mUserLevel.setText(infoRes.m_grade_name);
			mLietened.setText(infoRes.m_listen_count + "");

			// Captions are built once here, for example 12 fans gives "共12个粉丝", and the handler
			// reuses them when the section changes.
			mWorksNums = "共" + infoRes.m_my_works_count + "个作品";
			mFansNums = "共" + infoRes.m_fans_count + "个粉丝";
			mFollowersNums = "共" + infoRes.m_follow_count + "个关注";

			// Updates the caption at once when the matching section is already selected.
			if (mGallerySelected == 0) {
				mTvNums.setText(mFansNums);
			} else if (mGallerySelected == 1) {
				mTvNums.setText(mFollowersNums);
			} else if (mGallerySelected == 2) {
				mTvNums.setText(mWorksNums);
			}
		}
	}

	/**
	 * Maps null and the string "null" to an empty string so a missing value shows blank text.
	 */
	private String getStrValue(String str) {
		return str == null || str.equals("null") ? "" : str;
	}

	/**
	 * Routes each loaded bitmap by the type of its tag: a url string goes to the header avatar or
	 * background, a PersonAllInfo to a list avatar, and a PictureInfo to a photo cell.
	 */
	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {
		if (bitmap == null || tag == null)
			return;
		if (tag instanceof String) {
			UserInfo info = mUserRsp.m_user_info;
			// When background and logo share one url, one load fills both the background and the
			// avatar.
			if (info.space_background != null && info.space_background.equals(info.m_logo)) {
				mTopBg.setImageBitmap(bitmap);
				mUserBitmap = bitmap;
				mUserIcons.setImageDrawable(new CircleDrawable(bitmap, getResources().getDimension(R.dimen.ack_big)));
				// Works rows draw the owner's avatar from mUserBitmap, so the works list is
				// redrawn when the avatar arrives.
				if (mGallerySelected == 2) {
					mAdapter.notifyDataSetChanged();
				}
			} else {
				if (tag.equals(info.space_background)) {
					mTopBg.setImageBitmap(bitmap);
				} else {
					mUserBitmap = bitmap;
					mUserIcons.setImageDrawable(new CircleDrawable(bitmap, getResources().getDimension(R.dimen.ack_big)));
					if (mGallerySelected == 2) {
						mAdapter.notifyDataSetChanged();
					}
				}
			}

		} else if (tag instanceof PersonAllInfo) {
			// findViewWithTag finds the row that still carries this tag; if that row has since
			// been recycled for another entry, no view matches and the bitmap is not shown.
			ImageView icon = (ImageView) mListView.findViewWithTag(tag);
			if (icon != null) {
				icon.setImageDrawable(new CircleDrawable(bitmap, getResources().getDimension(R.dimen.ack_small)));
			}
		} else if (tag instanceof PictureInfo) {
			ImageView icon = (ImageView) mListView.findViewWithTag(tag);
			if (icon != null) {
				icon.setImageBitmap(bitmap);
			}
		}
	}
	/**
	 * Shared by all instances: true from onResume to onPause of the last instance to change it.
	 */
	public static boolean isShowing = false ;
	@Override
	protected void onResume() {
		super.onResume();
		isShowing = true ;
		initData();

		// 更新显示下边条
		AppTools.showGlobalControl();
		// Page statistics start here and stop in onPause under the same page name.
		Home.getInstance(mySelf).startStatistcsPages("page_first",
				"others_room");
	}

	@Override
	protected void onPause() {
		super.onPause();
		isShowing = false ;
		AppTools.hideGlobalControl();
		Home.getInstance(mySelf).stopStatisticsPages(
				"others_room");
	}

	@Override
	public void onException(int what, Exception e, Object tag) {
	}

	/**
	 * Supplies rows for N_ZoneAdapter: the honor section inflates a new achievement view on each
	 * call, and the other sections reuse SlideView_02 rows with a ViewHolder.
	 */
	private ZoneAdapterHelp mZoneAdapterHelp = new ZoneAdapterHelp() {

		@Override
		public View getView(int position, View convertView) {
			View tmp;
			if (mGallerySelected == 4) {
				tmp = LayoutInflater.from(mySelf).inflate(
						MyReSources.getIdByName(getApplicationContext(), "layout", "ack_n_zone_achievement"), null);
				TextView mBigLevel = (TextView) tmp.findViewById(R.id.n_zone_achieve_Level);
				TextView mTop = (TextView) tmp
						.findViewById(R.id.n_zone_achieve_top);
				TextView mFlower = (TextView) tmp
						.findViewById(R.id.n_zone_achieve_flowers);
				TextView mK = (TextView) tmp.findViewById(R.id.n_zone_achieve_k);
				ProgressBar mProgressBar = (ProgressBar) tmp
						.findViewById(R.id.n_zone_achieve_progress);
				// mAchievementRes is not null here, because getCount reports a row for this
				// section only when it is set.
				AchievementInfo achievementInfo = mAchievementRes.achievement_info;
				mBigLevel.setText(achievementInfo.grade_name
						+ "    "
						+ achievementInfo.exp_val
						+ "/"
						+ achievementInfo.grade_exp_val);
				mTop.setText("北鼻~TA当前等级排名" + achievementInfo.rank_no);
				mFlower.setText(achievementInfo.flower_count + "");
				mK.setText(achievementInfo.k_money + "");
				// The bar runs from zero to the grade's experience value, filled to the current
				// experience.
				mProgressBar.setMax(achievementInfo.grade_exp_val);
				mProgressBar.setProgress(achievementInfo.exp_val);
				initHonorTree((ViewGroup) tmp
						.findViewById(R.id.n_zone_honor_layout));
			} else {
				SlideView_02 slideView;
				// Only a SlideView_02 can be reused; the achievement view is not one, so it is
				// never recycled into a list row.
				if (convertView != null && convertView instanceof SlideView_02) {
					tmp = convertView;
					slideView = (SlideView_02) convertView;
				} else {
					tmp = LayoutInflater.from(mySelf).inflate(
							MyReSources.getIdByName(getApplicationContext(), "layout", "ack_n_zone_listitem"), null);
					slideView = (SlideView_02) tmp;
					tmp = slideView;
					ViewHolder holder = new ViewHolder();
					holder.mInclude01 = (LinearLayout) slideView
							.findViewById(R.id.n_zone_list);
					holder.mInclude02 = (LinearLayout) slideView
							.findViewById(R.id.n_zone_add_photos);
					holder.mUserIcons = (ImageView) slideView
							.findViewById(R.id.n_musicp_item_icon);

					holder.mImg_01 = (ImageButton) slideView
							.findViewById(R.id.n_zone_add_01);
					holder.mImg_02 = (ImageButton) slideView
							.findViewById(R.id.n_zone_add_02);
					holder.mImg_03 = (ImageButton) slideView
							.findViewById(R.id.n_zone_add_03);
					holder.mImg_04 = (ImageButton) slideView
							.findViewById(R.id.n_zone_add_04);

					holder.mImg_01.setOnClickListener(mySelf);
					holder.mImg_02.setOnClickListener(mySelf);
					holder.mImg_03.setOnClickListener(mySelf);
					holder.mImg_04.setOnClickListener(mySelf);

					holder.mWorksName = (TextView) slideView
							.findViewById(R.id.n_musicp_item_wname);
					holder.mUploadTime = (TextView) slideView
							.findViewById(R.id.n_musicp_item_utime);
					holder.mTv_01 = (TextView) slideView
							.findViewById(R.id.n_musicp_item_level_01);
					holder.mTv_02 = (TextView) slideView
							.findViewById(R.id.n_musicp_item_listener_01);
					holder.mTv_03 = (TextView) slideView
							.findViewById(R.id.n_musicp_item_flower_01);
					holder.mTagMV = (ImageView) slideView.findViewById(R.id.tag_mv_02);
					
					// The photo layout gets the row height computed in onCreate, so the four cells
					// come out square.
					holder.mInclude02.getLayoutParams().height = (int) mPicHeight;
					tmp.setTag(holder);
				}
				// The row and its delete control carry the position for onClick, which looks up
				// the entry in the selected section's list.
				View view = tmp.findViewById(R.id.n_sideview_item);
				view.setTag(position);
				view.setOnClickListener(mySelf);
				view = tmp.findViewById(R.id.n_sideview_del);
				view.setTag(position);
				view.setOnClickListener(mySelf);

				ViewHolder holder = (ViewHolder) tmp.getTag();
				// A recycled row may still show another section's parts, so every optional part is
				// hidden and the slide menu closed before this section's parts are shown.
				holder.position = -2;
				holder.mInclude01.setVisibility(View.GONE);
				holder.mInclude02.setVisibility(View.GONE);
				holder.mTv_03.setVisibility(View.GONE);
				slideView.isSlideView(false);
				slideView.openMenuNow(false);
				holder.mTagMV.setVisibility(View.INVISIBLE);
				switch (mGallerySelected) {
				case 0: {
					holder.mInclude01.setVisibility(View.VISIBLE);
					holder.mTv_01.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ack_n_grade, 0, 0, 0);
					holder.mTv_02.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ack_n_listen, 0, 0, 0);

					holder.position = position;
					PersonAllInfo fInfo = mFansRes.m_person_list.get(position);
					holder.mWorksName.setText(getStrValue(fInfo.m_user_info.m_nick_name));
					holder.mTv_01.setText(fInfo.m_player_info.m_grade_name);
					holder.mTv_02.setText(fInfo.m_player_info.m_listen_count
							+ "");
					holder.mUploadTime.setText("");

					// The icon is tagged with the entry so onLoaded can find it; the transparent
					// placeholder keeps a recycled row from showing the previous person's avatar.
					holder.mUserIcons.setTag(fInfo);
					Bitmap bm = mLoadImage.load(AppTools.getTagImageUrl(
							fInfo.m_user_info.m_logo, 2), fInfo, 0, 0, mySelf);
					if (bm != null) {
						holder.mUserIcons.setImageDrawable(new CircleDrawable(bm, mySelf.getResources().getDimension(R.dimen.ack_small)));
					} else {
						holder.mUserIcons.setImageDrawable(new ColorDrawable(
								android.graphics.Color.TRANSPARENT));
					}
					break;
				}

				case 1: {
					holder.mInclude01.setVisibility(View.VISIBLE);
					holder.mTv_01.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ack_n_grade, 0, 0, 0);
					holder.mTv_02.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ack_n_listen, 0, 0, 0);

					holder.position = position;
					PersonAllInfo pInfo = mFollowersRes.m_person_list
							.get(position);
					holder.mWorksName.setText(getStrValue(pInfo.m_user_info.m_nick_name));
					holder.mTv_01.setText(pInfo.m_player_info.m_grade_name);
					holder.mTv_02.setText(pInfo.m_player_info.m_listen_count
							+ "");
					holder.mUploadTime.setText("");
					holder.mUserIcons.setTag(pInfo);

					Bitmap bm = mLoadImage.load(AppTools.getTagImageUrl(
							pInfo.m_user_info.m_logo, 2), pInfo, 0, 0, mySelf);
					if (bm != null) {
						holder.mUserIcons.setImageDrawable(new CircleDrawable(bm, mySelf.getResources().getDimension(R.dimen.ack_small)));
					} else {
						holder.mUserIcons.setImageDrawable(new ColorDrawable(
								android.graphics.Color.TRANSPARENT));
					}
					break;
				}

				case 2: {
					holder.mInclude01.setVisibility(View.VISIBLE);
					holder.mTv_01.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ack_n_listen, 0, 0, 0);
					holder.mTv_02.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ack_n_comment, 0, 0, 0);

					holder.position = position;
					WorksInfo info = mUserWorksRes.m_lst_works_detail
							.get(position).m_works_info;
					holder.mWorksName.setText(info.m_works_name);
					holder.mUploadTime.setText(CommonTools.dateFormat(
							info.m_time_stamp, "-"));

					holder.mTv_01.setText(info.m_listen_count + "");
					holder.mTv_02.setText(info.m_comment_count + "");
					
					// Only an m_isVideo value of 1 shows the MV tag; it was hidden above for every
					// other row.
					if(info.m_isVideo == 1){
						holder.mTagMV.setVisibility(View.VISIBLE);
					}
					// Works rows show the owner's avatar, loaded by initUserInfo or onLoaded.
					if (mUserBitmap!=null) {
						holder.mUserIcons.setImageDrawable(new CircleDrawable(mUserBitmap,getResources().getDimension(R.dimen.ack_small)));
					}
					break;
				}

				case 3: {
					holder.mInclude02.setVisibility(View.VISIBLE);
					holder.mImg_01.setVisibility(View.INVISIBLE);
					holder.mImg_02.setVisibility(View.INVISIBLE);
					holder.mImg_03.setVisibility(View.INVISIBLE);
					holder.mImg_04.setVisibility(View.INVISIBLE);

					int pos;
					// Each photo row holds four cells: row p covers the indexes 4p to 4p+3, so
					// with 10 photos row 2 fills cells 8 and 9 and leaves two cells hidden.
					for (int i = 0; i < 4; i++) {
						pos = position * 4 + i;
						if (pos >= mIconRes.m_picture_list.size()) {
							break;
						}
						PictureInfo picInfo = mIconRes.m_picture_list.get(pos);
						ImageView img = null;
						if (i == 0) {
							img = holder.mImg_01;
						} else if (i == 1) {
							img = holder.mImg_02;
						} else if (i == 2) {
							img = holder.mImg_03;
						} else if (i == 3) {
							img = holder.mImg_04;
						}
						img.setTag(picInfo);
						img.setVisibility(View.VISIBLE);
						img.setScaleType(ScaleType.CENTER_CROP);
						Bitmap bm = mLoadImage.load(AppTools.getTagImageUrl(
								picInfo.m_picture_url, 1), picInfo, 0, 0, mySelf);
						if (bm != null) {
							img.setImageBitmap(bm);
						} else {
							img.setImageDrawable(new ColorDrawable(
									android.graphics.Color.TRANSPARENT));
						}
					}
					break;
				}

				}
			}
			return tmp;
		}

		@Override
		public int getCount() {
			// Row count for the selected section, or 0 when its reply has not been stored.
			switch (mGallerySelected) {
			case 0:
				if (mFansRes != null && mFansRes.m_person_list != null)
					return mFansRes.m_person_list.size();
				break;
			case 1:
				if (mFollowersRes != null && mFollowersRes.m_person_list != null)
					return mFollowersRes.m_person_list.size();
				break;
			case 2:
				if (mUserWorksRes != null && mUserWorksRes.m_lst_works_detail != null)
					return mUserWorksRes.m_lst_works_detail.size();
				break;
			case 3:
				if (mIconRes != null && mIconRes.m_picture_list != null)
					return (mIconRes.m_picture_list.size() - 1) / 4 + 1;
				break;
			case 4:
				if (mAchievementRes!=null) {
					return 1;
				}
			}
			return 0;
		}

	};

	/**
	 * True while a next-page request is pending, so scrolling doesn't send the same page again;
	 * replies and the section handler set it back to false.
	 */
	private boolean isEnd = false;

	/**
	 * When the last visible item reaches the end of the list (the total includes header and
	 * footer), it asks for the next page of fans, follows or works, as long as the stored page
	 * code is below the page count; for example page 1 of 3 asks for page 2.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,  int visibleItemCount, int totalItemCount) {
		if (mListView != null && mListView.getAdapter() != null) {
			if (firstVisibleItem + visibleItemCount >= totalItemCount) {

				switch (mGallerySelected) {
				case 0:
					if (mFansRes != null && mFansRes.m_page_response != null && mFansRes.m_page_response.m_page_code < mFansRes.m_page_response.m_page_count && !isEnd) {
						isEnd = true;
						setListViewFooterVisible(View.VISIBLE);
						int pageCode = mFansRes.m_page_response.m_page_code + 1;
						PageRequest nowPageRequest = new PageRequest();
						nowPageRequest.m_page_code = pageCode;
						nowPageRequest.m_page_row=PAGE_SIZE;
						Home.getInstance(this).getHomeInterface().queryFansList(this, mUserID, nowPageRequest, this);
					}
					break;

				case 1:
					if (mFollowersRes != null && mFollowersRes.m_page_response != null && mFollowersRes.m_page_response.m_page_code < mFollowersRes.m_page_response.m_page_count && !isEnd) {
						isEnd = true;
						setListViewFooterVisible(View.VISIBLE);
						int pageCode = mFollowersRes.m_page_response.m_page_code + 1;
						PageRequest nowPageRequest = new PageRequest();
						nowPageRequest.m_page_code = pageCode;
						nowPageRequest.m_page_row=PAGE_SIZE;
						Home.getInstance(this).getHomeInterface().queryFollowList(this, mUserID, nowPageRequest, this);
					}
					break;
				case 2:

					if (mUserWorksRes!=null&&mUserWorksRes.m_page_response!=null&&mUserWorksRes.m_page_response.m_page_code < mUserWorksRes.m_page_response.m_page_count && !isEnd) {
						isEnd = true;
						setListViewFooterVisible(View.VISIBLE);
						int pageCode = mUserWorksRes.m_page_response.m_page_code + 1;
						PageRequest nowPageRequest = new PageRequest();
						nowPageRequest.m_page_code = pageCode;
						nowPageRequest.m_page_row=PAGE_SIZE;
						String configCode = AppTools.getConfigCode(mySelf);
						Home.getInstance(this).getHomeInterface().queryUserWorks(mySelf, mMyID, mUserID, configCode, pageCode, PAGE_SIZE, this);
					}
					break;
				}

			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Adds or removes the footer depending on how many footers the list has; values other than
	 * VISIBLE and GONE change nothing, and nothing happens before the adapter is set.
	 */
	private void setListViewFooterVisible(int visible) {
		if(mListView.getAdapter() == null || mListviewFooter == null)
			return;
		if (visible == View.VISIBLE&&mListView.getFooterViewsCount()==0) {
			mListView.addFooterView(mListviewFooter);
			
		} else if (visible == View.GONE&&mListView.getFooterViewsCount()==1) {
			mListView.removeFooterView(mListviewFooter);
		}
	}

	/**
	 * Fills the honor timeline: the first achievement goes into the large header entry, and each
	 * later one is inflated and inserted at child index i, keeping list order; an empty or missing
	 * list leaves the layout as it is.
	 */
	private void initHonorTree(ViewGroup parent) {
		if (mAchievementRes == null
				|| mAchievementRes.achievement_list == null
				|| mAchievementRes.achievement_list.size() == 0) {
			return;
		}

		AchievementTime info = mAchievementRes.achievement_list.get(0);
		TextView time = (TextView) parent.findViewById(R.id.n_zone_header_time); // 大的
		TextView text = (TextView) parent.findViewById(R.id.n_zone_header_text);
		time.setText(CommonTools.dateFormat(info.achievement_date, "-"));
		text.setText(info.achievement_info);
        
		if (mAchievementRes.achievement_list.size() > 1) {
			for (int i = 1; i < mAchievementRes.achievement_list.size(); i++) {
				info = mAchievementRes.achievement_list.get(i);
				LinearLayout item = (LinearLayout) LayoutInflater.from(this).inflate(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_n_zone_honor_item"), null);
				TextView time1 = (TextView) item.findViewById(R.id.n_zone_item_time); // 一条一条的
				TextView text1 = (TextView) item.findViewById(R.id.n_zone_item_text);
				time1.setText(CommonTools.dateFormat(info.achievement_date, "-"));
				// Only the later entries have "-" replaced with "/" in their text.
				text1.setText(info.achievement_info.replace("-", "/"));
				parent.addView(item, i);
			}
		}
	}

	/**
	 * Maps the strip position to a section with position % 5 and always records it, but queues a
	 * query only when no finger is down; otherwise the finger lifting queues it.
	 */
	private OnItemSelectedListener onGalleryItemSelected = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			final int i = position % 5;
			mGallerySelected = i;
			if (!mIsGalleryLock) {
				Message msg = Message.obtain();
				msg.what = 0;
				msg.arg1 = i;
				mQueryHandler.removeMessages(0);
				mQueryHandler.sendMessageDelayed(msg, 200);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};

	/**
	 * Finger down cancels any queued query; finger up queues one for the last recorded section.
	 * Returning false lets the strip keep scrolling.
	 */
	private OnTouchListener mGalleryTouch = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mIsGalleryLock = true;
				mQueryHandler.removeMessages(0);
				break;
			case MotionEvent.ACTION_UP:
				mIsGalleryLock = false;

				Message msg = Message.obtain();
				msg.what = 0;
				msg.arg1 = mGallerySelected;
				mQueryHandler.removeMessages(0);
				mQueryHandler.sendMessageDelayed(msg, 200);

				break;
			}
			return false;
		}
	};

	/**
	 * On page 0 the report button grows back and becomes clickable; on page 1 it shrinks and stops
	 * taking clicks. fillAfter keeps the end state of each animation, and each animation is loaded
	 * once.
	 */
	private OnPageChangeListener mPageChanged = new OnPageChangeListener() {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageSelected(int position) {
			if (position == 0) {
				mPoint_01.setChecked(true);
				if (mAnimationIn == null) {
					mAnimationIn = AnimationUtils.loadAnimation(mySelf, R.anim.ack_small_to_big);
					mAnimationIn.setFillAfter(true);
				}

				mAddFriends.startAnimation(mAnimationIn);
				mAddFriends.setClickable(true);
			} else {
				mPoint_02.setChecked(true);
				if (mAnimationOut == null) {
					mAnimationOut = AnimationUtils.loadAnimation(mySelf, R.anim.ack_big_to_small);
					mAnimationOut.setFillAfter(true);
				}

				mAddFriends.startAnimation(mAnimationOut);
				mAddFriends.setClickable(false);
			}
		}

	};

	/**
	 * Counts this user's unread messages in the chat database and shows the badge only when the
	 * count is above 0 and an account is logged in; counts above 99 show "99+", for example 150
	 * shows "99+".
	 */
	@Override
	public void received(Chat chat, ChatMsgInfo msg,org.jivesoftware.smack.packet.Message message) {
		if(mChatLayout!=null) {
			TextView mChatNotReadNum = (TextView)mChatLayout.findViewById(R.id.tv_text) ;
			int  notReadCount = ChatDBUtil.getInstance(this).queryNotReadCount(mUserID);
			AppInitService instance = AppInitService.getInstance();
			if(mChatNotReadNum!=null && notReadCount > 0 && (instance!=null&&instance.isAccountLogin())) {
				mChatNotReadNum.setVisibility(View.VISIBLE);
				if(notReadCount>99) {
					mChatNotReadNum.setText("99+");
				}else {
					mChatNotReadNum.setText(new StringBuilder(String.valueOf(notReadCount)).toString());
				}
				
			} else {
				mChatNotReadNum.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void received(ChatResponse response) {
		
	}

	/**
	 * Same badge refresh as received, run when the chat data changes rather than on an incoming
	 * message.
	 */
	@Override
	public void notifyChatDataChanged() {
	    if(mChatLayout!=null) {
	        TextView mChatNotReadNum = (TextView)mChatLayout.findViewById(R.id.tv_text) ;
	        int  notReadCount = ChatDBUtil.getInstance(this).queryNotReadCount(mUserID);
	        AppInitService instance = AppInitService.getInstance();
	        if(mChatNotReadNum!=null && notReadCount > 0 && (instance!=null&&instance.isAccountLogin())) {
	        	mChatNotReadNum.setVisibility(View.VISIBLE);
	        	if(notReadCount>99) {
	        		mChatNotReadNum.setText("99+");
	        	}else {
	        		mChatNotReadNum.setText(new StringBuilder(String.valueOf(notReadCount)).toString());
	        	}
	        	
	        } else {
	        	mChatNotReadNum.setVisibility(View.GONE);
	        }
	    }
	}
}
