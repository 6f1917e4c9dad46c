/*
 * Builds and drives a personal-space screen. It is a list whose header holds a square background
 * image, a two-page pager of user details and an endlessly cycling category gallery with five
 * entries: fans, follows, works, photos and honors. Picking a category posts a delayed message to
 * mQueryHandler, which resets paging and asks the home interface for page one. Network answers
 * come back through onFHttpRespondContent, parseResponse merges later pages into the cached
 * response, and mZoneAdapterHelp draws rows from whichever cached response matches
 * mGallerySelected. The fragment also runs a photo-picker popup, a phone-binding check that gates
 * the set-crbt button, async image callbacks and an unread-chat badge.
 */
package com.torrono.imusic.kalaok.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.adapter.N_ZoneAdapter;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.AchievementTime;
import com.torrono.imusic.kalaok.comm.GeneralResponse;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.QueryBoundListResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryFansResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryFollowResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryPictureListResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryPlayerInfoResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryUserInfoResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryUserWorksResponsePackage;
import com.torrono.imusic.kalaok.comm.ResAchievementInfo;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.database.ChatDBUtil;
import com.torrono.imusic.kalaok.model.AchievementInfo;
import com.torrono.imusic.kalaok.model.BoundInfo;
import com.torrono.imusic.kalaok.model.ChatMsgInfo;
import com.torrono.imusic.kalaok.model.LoginAccount;
import com.torrono.imusic.kalaok.model.PageRequest;
import com.torrono.imusic.kalaok.model.PersonAllInfo;
import com.torrono.imusic.kalaok.model.PictureInfo;
import com.torrono.imusic.kalaok.model.PlayerInfo;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.model.WorksDetail;
import com.torrono.imusic.kalaok.model.WorksInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.util.JsonLocalCache;
import com.torrono.imusic.kalaok.view.CircleDrawable;
import com.torrono.imusic.kalaok.view.ListViewViewPager;
import com.torrono.imusic.kalaok.view.MusicControllerView;
import com.torrono.imusic.kalaok.view.N_CustomPopView;
import com.torrono.imusic.kalaok.view.SlideView_02;
import com.torrono.imusic.kalaok.xmpp.ChatResponse;
import com.torrono.imusic.kalaok.xmpp.XmppMessageReceiveListener;

import java.util.ArrayList;

import org.apache.http.Header;
import org.jivesoftware.smack.Chat;

/** 我的空间 */
public class FragmentMZone extends MainFragment implements AsyncLoadImage.CallBack,AbsListView.OnScrollListener,
	XmppMessageReceiveListener {
	/**
	 * Values sent as "pickture_type" to SpaceGetPicActivity through picChangeType. 0 is used when
	 * the add-photo tile is tapped, 1 for a new avatar and 2 for a new background.
	 */
	public static final int CHANGE_NULL = 0;
	public static final int CHANGE_HEAD = 1;
	public static final int CHANGE_BACKGROUND = 2;
	/** 每页条数 */
	private static final int PAGE_SIZE = 20;

	/**
	 * Bottom popup with photo, camera and cancel buttons. It is built once in initPopwindow, and
	 * its title view is shown or hidden on each open depending on what is being changed.
	 */
	private PopupWindow mPhotoWindow;

	private ListView mListView;// 系统ListView
	private LinearLayout mListviewFooter;
	private FrameLayout mHeaderView;// listView的header,用于放置个人空间的头
	private MusicControllerView mControlView;// 控制播放/隐藏

	private N_ZoneAdapter mAdapter;// ListView的Adapter

	private ImageView mTopBg;// 头部背景图
	/**
	 * Height of one row of four photo thumbnails. It is computed from the screen width in
	 * onCreateView and applied to each photo row in getView.
	 */
	private float mPicHeight;// 作品或者作品图片的高度
	private TextView mTvNums;// 作品数量、关注数量、粉丝数量

	private Gallery mGallery;// 分类选择

	private ViewPager mViewPager;// 个人信息
	/**
	 * The two pager pages, kept for the fragment's life. ViewPageAdapter adds and removes these
	 * same instances instead of inflating new ones.
	 */
	private ArrayList<LinearLayout> mViewPagerItems;// viewPager需要滚动的view
	private ImageView mUserIcons;// 用户icon
	private ImageView mUserSex;// 用户性别
	private TextView mUserLevel;// 用户等级
	private TextView mUserName;// 用户名
	private TextView mLietened;// 收听数量
	private TextView mBirthday;// 用户生日
	private TextView mAddress;// 用户住址
	private TextView mMessage;// 用户寄语
	private FrameLayout mChatLayout;//私信

	private RadioButton mPoint_01;// 用户信息
	private RadioButton mPoint_02;
	private ImageButton mMenuBtn;// 左边的menu按钮
	private ImageButton mAddFriends;// 添加好友

	/**
	 * Count captions built from PlayerInfo in initUserInfo. They stay empty until the player-info
	 * answer arrives, so a category chosen before then shows a blank count line.
	 */
	private String mWorksNums = "";
	private String mFollowersNums = "";
	private String mFansNums = "";

	private Animation mAnimationIn; //添加好友按钮由小变大
	private Animation mAnimationOut; //添加好友按钮由大变小

	/**
	 * True between ACTION_DOWN and ACTION_UP on the gallery. While it is set, selection changes
	 * only update mGallerySelected and send no query, so dragging across several titles causes one
	 * load when the finger lifts.
	 */
	private boolean mIsGalleryLock;// 触摸Gallery时锁定
	/**
	 * Holds the page code of the last merged response, or 1 after a reset or a single-page load.
	 */
	private int mCurPage;// 当前页码
	/**
	 * Category index 0 to 4, in the order fans, follows, works, photos, honors, matching the
	 * gallery drawables. Both the list adapter callbacks and the response handlers branch on it.
	 */
	private int mGallerySelected;// 当前选中的分类

	private String mUserID;//当前用户的ID

	// 我的作品
	private QueryUserWorksResponsePackage mUserWorksRes;
	// 我的关注
	private QueryFollowResponsePackage mFollowersRes;
	// 我的粉丝
	private QueryFansResponsePackage mFansRes;
	// 我的图片
	private QueryPictureListResponsePackage mIconRes;
	// 我的成就
	private ResAchievementInfo mAchievementRes;

	/**
	 * Kept between opening the photo popup and tapping its photo or camera button, which forwards
	 * the value. The click branches that open the popup always set it first.
	 */
	private int picChangeType = 1;//更换图片类型的标记，0：无处理，1：更新用户头像，2:更新背景图
	
	/**
	 * Remembered so the asynchronous bound-list answer can still open the cut screen for the work
	 * that was tapped.
	 */
	private WorksInfo mCurClickWork;//当前点击的作品信息
	private Bitmap mUserBitmap;//头像Bitmap

	
	/**
	 * Tells the two senders of queryBoundList apart. True means the silent check from
	 * initBindingInfo, which only records the result. False means a tap on set-crbt, which then
	 * opens the cut screen or shows a toast.
	 */
	private boolean mIsCheckBindingRequest;//是否检测用户绑定请求
	/**
	 * When true, works rows show the set-crbt button and tag it with their WorksInfo.
	 */
	private boolean mIsBindingPhone;//运营商判断是否已经绑定过电话号码
	
	/**
	 * View ids given to the two pager pages so onClick can tell a tap on each page apart.
	 */
	private final int PAGER_ITEM_ID_01 = 21;
	private final int PAGER_ITEM_ID_02 = 22;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Example with mScreenWidth 1080 and density 3. The subtraction is 3*3*3 = 27, so (1080 -
		// 27) / 4 = 263.25, and adding 3*3 gives 272.25. The photo row later casts this to 272 px.
		float mScreenDensity = this.getResources().getDisplayMetrics().density;
		mPicHeight = (mScreenWidth - 3 * mScreenDensity * 3) / 4 + 3 * mScreenDensity;

		// Cleared so a view rebuilt after an interrupted touch does not start with the gallery
		// locked and ignore selections.
		mIsGalleryLock = false;
		
		RelativeLayout mainLayout = new RelativeLayout(mAct);
		RelativeLayout.LayoutParams llparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mainLayout.setLayoutParams(llparams);
		mainLayout.setBackgroundColor(Color.WHITE);

		mListView = new ListViewViewPager(mAct);
		LayoutParams vGParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mListView.setLayoutParams(vGParams);
		mListView.setDivider(null);
		mListView.setFadingEdgeLength(0);
		
		// The loading footer is added before setAdapter. Older platform versions accept header and
		// footer views only before an adapter is set.
		mListviewFooter = (LinearLayout) LayoutInflater.from(mAct).inflate(
				MyReSources.getIdByName(mAct.getApplicationContext(), "layout", "ack_layout_listview_foot_waiting"), null);

		AbsListView.LayoutParams alParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mListviewFooter.setLayoutParams(alParams);
		mListView.addFooterView(mListviewFooter);
		
		mainLayout.addView(mListView);
		
		// 底部播放条
		mControlView = new MusicControllerView(mAct);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mControlView.getLayoutParams();
		if (lp == null) {
			lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		} else {
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = LayoutParams.WRAP_CONTENT;
		}
		mControlView.setLayoutParams(lp);
		mControlView.setHomeClickListener(this);
		RelativeLayout.LayoutParams lrp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lrp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mainLayout.addView(mControlView, lrp);

		// 列表头部
		mHeaderView = (FrameLayout) LayoutInflater.from(mAct).inflate(
				MyReSources.getIdByName(mAct.getApplicationContext(), "layout", "ack_n_zone_top"), null);
		mListView.addHeaderView(mHeaderView);
		mListView.setTag(mHeaderView);
		mListView.setOnScrollListener(this);
		// Each touch is forwarded to the play bar. Returning false leaves the event to the list,
		// so scrolling still works.
		mListView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mControlView.setMotionEvent(event);
				return false;
			}
		});
		// The adapter asks mZoneAdapterHelp for its count and row views, so all row logic lives in
		// this fragment.
		mAdapter = new N_ZoneAdapter(mZoneAdapterHelp);
		mListView.setAdapter(mAdapter);

		// Must run after the header has been inflated and attached, because every lookup in
		// initView goes through mHeaderView.
		initView();

		return mainLayout;
	}


	private void initView() {
		mPoint_01 = (RadioButton) mHeaderView.findViewById(R.id.n_zone_point_01);
		mPoint_02 = (RadioButton) mHeaderView.findViewById(R.id.n_zone_point_02);
		// The two radio buttons act as the pager's page dots. The first one starts checked to
		// match pager page 0.
		mPoint_01.setChecked(true);

		// 左边menu按钮
		mMenuBtn = (ImageButton) mHeaderView.findViewById(R.id.n_zone_menu);
		mMenuBtn.setOnClickListener(mAct.menuClickListener);

		// 添加关注
		mAddFriends = (ImageButton) mHeaderView.findViewById(R.id.n_zone_add_follow);
		mAddFriends.setOnClickListener(this);

		// 显示作品数量、关注数量、粉丝数量
		mTvNums = (TextView) mHeaderView.findViewById(R.id.n_zone_works_num);

		// 个人空间头部背景图
		mTopBg = (ImageView) mHeaderView.findViewById(R.id.n_zone_header_bg);
		// Background and pager are both forced to screen width by screen width, so the pager's
		// pages sit exactly over the square background image.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTopBg.getLayoutParams();
		params.width = mScreenWidth;
		params.height = mScreenWidth;//保持长宽相同
		mTopBg.setLayoutParams(params);

		// 头像的界面
		mViewPager = (ViewPager) mHeaderView.findViewById(R.id.n_zone_viewpager);
		FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) mViewPager.getLayoutParams();
		params1.width = mScreenWidth;
		params1.height = mScreenWidth;//同上 使得ViewPager长宽为1：1
		mViewPager.setLayoutParams(params1);

		LinearLayout item01 = (LinearLayout) LayoutInflater.from(mAct).inflate(
				MyReSources.getIdByName(mAct.getApplicationContext(), "layout", "ack_n_zone_viewpager_01"), null);
		LinearLayout item02 = (LinearLayout) LayoutInflater.from(mAct).inflate(
				MyReSources.getIdByName(mAct.getApplicationContext(), "layout", "ack_n_zone_viewpager_02"), null);
		// With these ids, a tap on page one falls into an empty branch, a tap on page two opens
		// the background chooser, and the frame_center child of page one also opens the background
		// chooser.
		item01.setId(PAGER_ITEM_ID_01);
		item02.setId(PAGER_ITEM_ID_02);
		item01.setOnClickListener(this);
		item02.setOnClickListener(this);
		FrameLayout frameCenter = (FrameLayout) item01.findViewById(R.id.frame_center);
		frameCenter.setOnClickListener(this);
		
		mViewPagerItems = new ArrayList<LinearLayout>();
		mViewPagerItems.add(item01);
		mViewPagerItems.add(item02);

		mUserIcons = (ImageView) item01.findViewById(R.id.n_zone_user_icon);
		mUserSex = (ImageView) item01.findViewById(R.id.n_zone_user_sex);
		mUserName = (TextView) item01.findViewById(R.id.n_zone_user_name);
		mUserLevel = (TextView) item01.findViewById(R.id.n_zone_user_level);
		mLietened = (TextView) item01.findViewById(R.id.n_zone_user_listened);
		mChatLayout = (FrameLayout) item01.findViewById(R.id.frame_chat);
		mChatLayout.setOnClickListener(this);
		
		mBirthday = (TextView) item02.findViewById(R.id.n_zone_birthday);
		mAddress = (TextView) item02.findViewById(R.id.n_zone_address);
		mMessage = (TextView) item02.findViewById(R.id.n_zone_message);
		// A TextView has to be selected for marquee scrolling to run when its layout sets marquee
		// ellipsizing.
		mMessage.setSelected(true);

		View iv_set_sex = item02.findViewById(R.id.n_zone_edit);
		iv_set_sex.setOnClickListener(this);
		View iv_user_id = item02.findViewById(R.id.n_zone_id);
		iv_user_id.setOnClickListener(this);

		mUserIcons.setOnClickListener(this);

		ViewPageAdapter vpAdapter = new ViewPageAdapter();
		mViewPager.setAdapter(vpAdapter);
		mViewPager.setOnPageChangeListener(mPageChanged);

		mGallery = (Gallery) mHeaderView.findViewById(R.id.n_zone_gallery);
		// The default category is 2, works. The setSelection call below lands on the same index:
		// Integer.MAX_VALUE / 2 - 1 = 1073741822, and 1073741822 % 5 = 2.
		mGallerySelected = 2;
		GalleryAdapter adapter = new GalleryAdapter();
		mGallery.setAdapter(adapter);
		mGallery.setOnItemSelectedListener(onGalleryItemSelected);
		mGallery.setOnTouchListener(mGalleryTouch);
		// Starting near the middle of an endless range lets the user scroll the gallery both left
		// and right.
		mGallery.setSelection(adapter.getCount() / 2 - 1);
		mGallery.requestFocus();
		
		initPopwindow();

	}

	protected void initPopwindow() {
		View popView = LayoutInflater.from(mAct).inflate(
				MyReSources.getIdByName(mAct.getApplicationContext(), "layout", "ack_n_zone_photo_pop"), null);
		CommonUI.setupViewOnClick(popView, R.id.btnPersonDomainAddPicPhoto, this);
		CommonUI.setupViewOnClick(popView, R.id.btnPersonDomainAddPicCamera, this);
		CommonUI.setupViewOnClick(popView, R.id.btnPersonDomainAddPicCancel, this);
		// The last argument makes the popup focusable, so it takes key events while shown. The
		// empty BitmapDrawable gives it a background, which older platform versions need before a
		// PopupWindow reacts to outside touches or back presses.
		mPhotoWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		mPhotoWindow.setOutsideTouchable(false);
		mPhotoWindow.setAnimationStyle(R.style.ack_work_play_anim_style);
		mPhotoWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	@Override
	public void onBackPressed() {
		// An open photo popup is closed first. Only when none is showing does the press go to the
		// base class.
		if (mPhotoWindow != null && mPhotoWindow.isShowing()) {
			mPhotoWindow.dismiss();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onClick(View v) {
		// One listener serves the header buttons, pager pages, popup buttons and the list-row
		// views tagged in getView, so every branch keys on the view id.
		int viewId = v.getId();
		if (viewId == R.id.n_zone_add_follow) {// 关注好友
			Bundle bundle = new Bundle();
			bundle.putInt("key_search_type", 3);
			Home.getInstance(mAct).getHomeView().appShowWindow(mAct, N_SearchAct.class, bundle);

		} else if (viewId == R.id.n_zone_edit) {// 编辑个人信息

			Home.getInstance(mAct).getHomeView().appShowWindow(mAct, SpaceEditInfoActivity.class);

		} else if (viewId == R.id.n_zone_id) {// 切换当前账户

			Home.getInstance(mAct).getHomeView().appShowWindow(mAct, SpaceAccountActivity.class);

		} else if (viewId == R.id.n_zone_user_icon) {// 头像

			// For an avatar change the popup title is hidden. The type is set before the popup
			// opens so the photo or camera button forwards CHANGE_HEAD.
			mPhotoWindow.getContentView().findViewById(R.id.tvPersonDomainAddPicTitle).setVisibility(View.GONE);
			picChangeType = CHANGE_HEAD;
			this.showHidePhotoWindow(true);

		} else if (viewId == R.id.n_sideview_del) {//删除作品

			// The row's position comes from the tag set in getView. The work is removed from the
			// local list at once and the delete request is sent. Response 24 only updates the
			// count captions and shows a toast.
			if(v.getTag() != null && v.getTag() instanceof Integer){
				int position = (Integer) v.getTag();
				WorksDetail wd = mUserWorksRes.m_lst_works_detail.get(position);
				mUserWorksRes.m_lst_works_detail.remove(position);
				Home.getInstance(mAct).getHomeInterface().deleteUserWorks(mAct, mUserID, wd.m_works_info.m_works_id, this);
				// The open slide menu is cleared because every later position shifts down by one
				// after the removal.
				mHoldPos = -1;
				mHoldSlideView = null;
				mAdapter.notifyDataSetChanged();
			}
			
		} else if (viewId == R.id.n_sideview_item) {//列表项的点击事件

			if(v.getTag() != null && v.getTag() instanceof Integer){
				int pos = (Integer) v.getTag();
				// Fans and follows rows open N_UZoneAct with that person's user id. Works rows
				// open the player with the works id. Photo rows use their own image buttons, and
				// the honors row has no n_sideview_item click.
				if(mGallerySelected == 0 || mGallerySelected == 1){//粉丝、关注
					
					String userID;
					if(mGallerySelected == 0){
						userID = mFansRes.m_person_list.get(pos).m_user_info.m_user_id;
					}else{
						userID = mFollowersRes.m_person_list.get(pos).m_user_info.m_user_id;
					}
					
					Bundle bundle = new Bundle();
					bundle.putString("key_user_id", userID);
					Home.getInstance(mAct).getHomeView().appShowWindow(mAct, N_UZoneAct.class, bundle);
				}else if(mGallerySelected == 2){
					WorksDetail detail = mUserWorksRes.m_lst_works_detail.get(pos);
					WorksInfo info = detail.m_works_info;
					if(info != null){
						Bundle bundle = new Bundle();
						bundle.putString("key_works_id", info.m_works_id);
						Home.getInstance(mAct).startWorksPlayActivity(mAct,bundle);
					}
				}
			}
		} else if (viewId == PAGER_ITEM_ID_01){
			// 第一页点击不做处理
		} else if(viewId == PAGER_ITEM_ID_02){
			
			// Both the second pager page and frame_center open the background chooser with the
			// title shown.
			mPhotoWindow.getContentView().findViewById(R.id.tvPersonDomainAddPicTitle).setVisibility(View.VISIBLE);
			picChangeType = CHANGE_BACKGROUND;
			showHidePhotoWindow(true);
		} else if(viewId == R.id.frame_center){

			mPhotoWindow.getContentView().findViewById(R.id.tvPersonDomainAddPicTitle).setVisibility(View.VISIBLE);
			picChangeType = CHANGE_BACKGROUND;
			showHidePhotoWindow(true);
		} else if (viewId == R.id.n_zone_add_01 
				|| viewId == R.id.n_zone_add_02 
				|| viewId == R.id.n_zone_add_03 
				|| viewId == R.id.n_zone_add_04) {//添加或者查看图片
			// The add tile is the placeholder that parseResponse inserts, id "-1" with an empty
			// url. It opens the picker with CHANGE_NULL. Any other picture opens
			// SpaceEditPicActivity with the PictureInfo.
			if (v.getTag() != null && v.getTag() instanceof PictureInfo) {
				PictureInfo info = (PictureInfo) v.getTag();
				if (info.m_picture_id.equals("-1") && info.m_picture_url.equals("")) {
					mPhotoWindow.getContentView().findViewById(R.id.tvPersonDomainAddPicTitle).setVisibility(View.GONE);
					this.showHidePhotoWindow(true);
					picChangeType = CHANGE_NULL;
				} else {
					Bundle picBundle = new Bundle();
					picBundle.putString("class_name", MainActivity.class.getName());
					picBundle.putString("key_user_id", mUserID);
					picBundle.putString("pickture_type", "head");
					picBundle.putSerializable("PictureInfo", info);
					Home.getInstance(mAct).getHomeView().appShowWindow(mAct, SpaceEditPicActivity.class, picBundle);
				}
			}
		} else if (viewId == R.id.frame_chat) {//弹出聊天列表
	         
	        Home.getInstance(mAct).getHomeView().appShowWindow(mAct, ChatRecordAct.class);
	    } else if (viewId == R.id.btnPersonDomainAddPicPhoto) {//上传照片

			// The picker and camera both need mounted external storage. Without it only a message
			// is shown and the popup stays open.
			if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
				CommonUI.showMessage(mAct, "您的存储卡目前还没有准备好！");
			} else {
				showHidePhotoWindow(false);

				Bundle bundle = new Bundle();
				// open_type 1 is sent from the photo button and 2 from the camera button. Both
				// carry the current picChangeType.
				bundle.putInt("open_type", 1);
				bundle.putString("class_name", MainActivity.class.getName());
				bundle.putInt("pickture_type", picChangeType);
				Home.getInstance(mAct).getHomeView().appShowWindow(mAct, SpaceGetPicActivity.class, bundle);
			}
		} else if (viewId == R.id.btnPersonDomainAddPicCamera) {//拍照上传

			if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
				CommonUI.showMessage(mAct, "您的存储卡目前还没有准备好！");
			} else {
				showHidePhotoWindow(false);
				Bundle cameraBundle = new Bundle();
				cameraBundle.putInt("open_type", 2);
				cameraBundle.putString("class_name", MainActivity.class.getName());
				cameraBundle.putInt("pickture_type", picChangeType);
				Home.getInstance(mAct).getHomeView().appShowWindow(mAct, SpaceGetPicActivity.class, cameraBundle);
			}
		} else if (viewId == R.id.btnPersonDomainAddPicCancel) {//取消
			showHidePhotoWindow(false);
		} else if (viewId == R.id.iv_set_crbt) {//设置彩铃

			// The WorksInfo tag exists only on rows drawn while mIsBindingPhone was true. The
			// binding check below decides whether the cut screen opens.
			if (v.getTag() != null && v.getTag() instanceof WorksInfo) {
				WorksInfo work = (WorksInfo) v.getTag();
				if(work != null){
					mCurClickWork = work;
					queryAccountBound(mCurClickWork);
				}
			}
		} else if (viewId == R.id.tv_home) {
			
			// The play bar was given this fragment as its home-click listener. Its tv_home tap
			// closes the host activity.
			if(mAct != null){
				mAct.finish();
			}
		}
	}

	/**
	 * A phone cached in JsonLocalCache under the user id counts as already bound, and no request
	 * is sent. Otherwise, when id and login name are both present, the bound list is queried with
	 * the silent flag, and response 61 sets mIsBindingPhone and caches the phone.
	 */
	private void initBindingInfo() {
		
		UserInfo userInfo = Home.getInstance(mAct).getHomeModel().getUserInfo();
		if(userInfo != null){
			String user_id = userInfo.m_user_id;
			JsonLocalCache jCache = JsonLocalCache.getInstance();
			String phone = null;
			if(jCache != null){
				phone = jCache.getData(user_id);
			}
			if(! AppTools.isNull(phone)){
				mIsBindingPhone = true;
			}else{
				String login_name = userInfo.m_user_name;
				if(user_id != null && login_name != null){
					mIsCheckBindingRequest = true;
					Home.getInstance(mAct).getHomeInterface().queryBoundList(mAct, user_id, login_name, this);
				}
			}
		}
	}

	/**
	 * Uses the same cache lookup as initBindingInfo. A cached phone opens the cut screen at once.
	 * Otherwise a progress view is shown and the bound list is queried with the flag cleared, and
	 * response 61 or onFException hides the progress.
	 */
	private void queryAccountBound(WorksInfo work){
		
		UserInfo userInfo = Home.getInstance(mAct).getHomeModel().getUserInfo();
		if(userInfo != null){
			
			String user_id = userInfo.m_user_id;
			JsonLocalCache jCache = JsonLocalCache.getInstance();
			String phone = null;
			if(jCache != null){
				phone = jCache.getData(user_id);
			}
			if(! AppTools.isNull(phone)){
				gotoCutAct(work.m_media_code, work.m_user_nick_name, work.m_works_name, work.m_works_media_url, null, null);
			}else{
				String login_name = userInfo.m_user_name;
				if(user_id != null && login_name != null){
					CommonUI.showProgressView(mAct);
					mIsCheckBindingRequest = false;
					Home.getInstance(mAct).getHomeInterface().queryBoundList(mAct, user_id, login_name, this);
				}
			}
		}
	}
	
	/**
	 * Packs the work's media code, names and url plus the user's logo for CrbtCutActivity. Both
	 * callers pass null for localPath and phone, so local_path is stored as null and user_phone is
	 * not added.
	 */
	private void gotoCutAct(String mediaCode,String singerName,String songName,String remoteUrl,String localPath,String phone){
	
		Bundle bundle = new Bundle();
		bundle.putString("meida_code", mediaCode);
		bundle.putString("singer_name", singerName);
		bundle.putString("song_name", songName);
		bundle.putString("remote_url", remoteUrl);
		bundle.putString("local_path", localPath);

		UserInfo info = Home.getInstance(mAct).getHomeModel().getUserInfo();
		String userLogo = null;
		if(info != null){
			userLogo = info.m_logo;
		}
		if(! AppTools.isNull(phone)){
			bundle.putString("user_phone", phone);
		}
		bundle.putString("singer_logo", userLogo);
		Home.getInstance(mAct).getHomeView().appShowWindow(mAct,CrbtCutActivity.class,bundle);
	}
	
	/**
	 * The dialog is created once and reused, and it is not shown again while already showing. Each
	 * of its three buttons only dismisses it.
	 */
	private void showChatHintDialog() {
        
        if (mChatHintDialog == null) {
            mChatHintDialog = new N_CustomPopView(mAct, R.style.ack_noTitleDialog);
        }
        if (!mChatHintDialog.isShowing()) {
            mChatHintDialog.setPopType(1);
            mChatHintDialog.setClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    int viewId = v.getId();
                    if (viewId == R.id.iv_cancel) {

                        mChatHintDialog.dismiss();
                    }
                    else if (viewId == R.id.tv_sure) {

                        mChatHintDialog.dismiss();
                    }
                    else if (viewId == R.id.tv_cancel) {

                        mChatHintDialog.dismiss();
                    }
                }
            });
            mChatHintDialog.setTitleString("温馨提示");
            ArrayList<String> list = new ArrayList<String>();
            list.add("畅享自由聊天，私信功能");
            list.add("即将开放!");
            mChatHintDialog.setHintString(list, 1);
            mChatHintDialog.show();
        }
    }
	/**
	 * The global play control is hidden while the popup is up and shown again when this method
	 * dismisses it. The isShowing checks make repeated calls harmless.
	 */
	private void showHidePhotoWindow(boolean isShow) {
		if (mPhotoWindow != null) {
			if (isShow) {
				if (!mPhotoWindow.isShowing()) {
					mPhotoWindow.showAtLocation(mListView, Gravity.BOTTOM, 0, 0);
					AppTools.hideGlobalControl();
				}
			} else {
				if (mPhotoWindow.isShowing()) {
					mPhotoWindow.dismiss();
					AppTools.showGlobalControl();
				}
			}
		}
	}
	
	/**
	 * Returns vertical ranges measured from below the bar (screen y minus mBarHeight) for the
	 * header and the row with an open slide menu. It returns null when neither is on screen.
	 * Example with mBarHeight 100 and header height 900: header at y 300 gives [200, 1100], and
	 * header scrolled to y -500 gives [0, 300] because the top is clamped at 0.
	 */
	@Override
	public ArrayList<int[]> getRestrictedSpace() {

		ArrayList<int[]> array = new ArrayList<int[]>();
		if (mHeaderView != null) {
			int[] yy = new int[2];
			int[] xy = new int[2];
			mHeaderView.getLocationOnScreen(xy);
			if (xy[1] - mBarHeight + mHeaderView.getHeight() >= 0){
				yy[0] = Math.max(xy[1] - mBarHeight, 0);
				yy[1] = xy[1] - mBarHeight + mHeaderView.getHeight();
				array.add(yy);
			}
		}
		if(mHoldSlideView != null){
			int[] yy = new int[2];
			int[] xy = new int[2];
			mHoldSlideView.getLocationOnScreen(xy);
			if (xy[1] - mBarHeight + mHoldSlideView.getHeight() >= 0){
				yy[0] = Math.max(xy[1] - mBarHeight, 0);
				yy[1] = xy[1] - mBarHeight + mHoldSlideView.getHeight();
				array.add(yy);
			}
		}
		if(array.size() == 0){
			array = null;
		}
		return array;
	}
	
	private void initData(){
		
		// The id comes from the login account when there is one, otherwise from the model. Nothing
		// is loaded while it is empty.
		LoginAccount account = Home.getInstance(mAct).getHomeModel().getLoginAccount();
		mUserID = null;
		if(account != null){
			mUserID = account.m_userID;
		}else{
			mUserID = Home.getInstance(mAct).getHomeModel().getUserId();
		}
		if (! AppTools.isNull(mUserID)) {//登录以后
			
			//查询是否绑定电话号码
			initBindingInfo();
			//查询用户信息
			Home.getInstance(mAct).getHomeInterface().queryUserInfo(mAct, mUserID, this);
			//查询用户播放信息
			Home.getInstance(mAct).getHomeInterface().queryPlayerInfo(mAct, mUserID, this);
			// The category load goes through mQueryHandler after 200 ms. Removing any pending
			// message 0 first means repeated resumes or gallery moves cause only one query.
			Message msg = Message.obtain();
			msg.what = 0;
			msg.arg1 = mGallerySelected;
			mQueryHandler.removeMessages(0);
			mQueryHandler.sendMessageDelayed(msg, 200);
		}
	}
	
	/**
	 * Always asks for page 1. Nulling the cached response first makes parseResponse take its
	 * fresh-load branch instead of appending.
	 */
	private void queryInfo(int style) {

		PageRequest nowPageRequest = new PageRequest();
		nowPageRequest.m_page_code = 1;
		nowPageRequest.m_page_row = PAGE_SIZE;
		switch (style) {
		case 0:
			mFansRes = null;
			Home.getInstance(mAct).getHomeInterface().queryFansList(mAct, mUserID, nowPageRequest, this);
			break;
		case 1:
			mFollowersRes = null;
			Home.getInstance(mAct).getHomeInterface().queryFollowList(mAct, mUserID, nowPageRequest, this);
			break;
		case 2:
			mUserWorksRes = null;
			String configCode = AppTools.getConfigCode(mAct); 
			Home.getInstance(mAct).getHomeInterface().queryUserWorks(mAct, mUserID, mUserID, configCode, 1, PAGE_SIZE, this);// 请求第一页
			break;
		case 3:
			mIconRes = null;
			Home.getInstance(mAct).getHomeInterface().queryPictureList(mAct, mUserID, "", mUserID, this);
			break;
		case 4:
			mAchievementRes = null;
			Home.getInstance(mAct).getHomeInterface().queryByUserID(mAct, mUserID, 234, this);
			break;
		}
	}
	
	/** 解析Json数据 */
	private int parseResponse(int what, String content) {

		int error = -1;
		switch (what) {
		// 粉丝
		case 9:
			if(mFansRes != null && mFansRes.m_page_response != null){
				QueryFansResponsePackage fans = new QueryFansResponsePackage();
				error = JSONParser.parse(content, fans);
				if(error == 0 && fans.result == 0){
					
					// An answer with the same page code as the cache is dropped. The method then
					// returns 0 with the cache unchanged, so a repeated page does not duplicate
					// rows.
					if(mFansRes.m_page_response != null && mFansRes.m_page_response.m_page_code == fans.m_page_response.m_page_code){
						break;
					}
					if(fans.m_person_list != null){
						int size = fans.m_person_list.size();
						for (int index = 0; index < size; index++) {
							PersonAllInfo info = fans.m_person_list.get(index);
							mFansRes.m_person_list.add(info);
						}
					}
					fans.m_person_list = mFansRes.m_person_list;
					mFansRes = fans;
				}
			}else{
				mFansRes = new QueryFansResponsePackage();
				error = JSONParser.parse(content, mFansRes);
			}
			break;
		// 关注
		case 8:
			if(mFollowersRes != null && mFollowersRes.m_page_response != null){
				QueryFollowResponsePackage follows = new QueryFollowResponsePackage();
				error = JSONParser.parse(content, follows);
				if(error == 0 && follows.result == 0){
					
					if(mFollowersRes.m_page_response != null && mFollowersRes.m_page_response.m_page_code == follows.m_page_response.m_page_code){
						break;
					}
					if(follows.m_person_list != null){
						int size = follows.m_person_list.size();
						for (int index = 0; index < size; index++) {
							PersonAllInfo info = follows.m_person_list.get(index);
							mFollowersRes.m_person_list.add(info);
						}
					}
					follows.m_person_list = mFollowersRes.m_person_list;
					mFollowersRes = follows;
				}
			}else{
				mFollowersRes = new QueryFollowResponsePackage();
				error = JSONParser.parse(content, mFollowersRes);
			}
			break;
		// 用户作品
		case 258:
			if(mUserWorksRes != null && mUserWorksRes.m_page_response  != null){
				QueryUserWorksResponsePackage works = new QueryUserWorksResponsePackage();
				error = JSONParser.parse(content, works);
				if(error == 0 && works.result == 0){
					
					if(mUserWorksRes.m_page_response != null && mUserWorksRes.m_page_response.m_page_code == works.m_page_response.m_page_code){
						break;
					}
					if(works.m_lst_works_detail != null){
						int size = works.m_lst_works_detail.size();
						for (int index = 0; index < size; index++) {
							WorksDetail info = works.m_lst_works_detail.get(index);
							mUserWorksRes.m_lst_works_detail.add(info);
						}
					}
					works.m_lst_works_detail = mUserWorksRes.m_lst_works_detail;
					mUserWorksRes = works;
				}
			}else{
				mUserWorksRes = new QueryUserWorksResponsePackage();
				error = JSONParser.parse(content, mUserWorksRes);
			}
			break;
		// 图片
		case 12:
			if (mIconRes == null) {
				mIconRes = new QueryPictureListResponsePackage();
			}
			error = JSONParser.parse(content, mIconRes);
			PictureInfo info = new PictureInfo();
			info.m_picture_id = "-1";
			info.m_picture_url = "";
			// The placeholder is put at index 0 so the first cell of the first photo row is always
			// the add-photo tile. The click handler and getView recognise it only by id "-1" and
			// url "".
			mIconRes.m_picture_list.add(0, info);// 添加图片的占位项，必须为 -1，""
			break;
		case 234:
			if (mAchievementRes == null) {
				mAchievementRes = new ResAchievementInfo();
			}
			error = JSONParser.parse(content, mAchievementRes);
			break;
		}
		return error;
	}
	
	/** 显示用户信息 */
	private void initUserInfo(PlayerInfo info) {

		if (info == null) {
			UserInfo userInfo = Home.getInstance(mAct).getHomeModel().getUserInfo();
			if (userInfo != null) {

				// 头像
				String url = userInfo.m_logo;
				// A missing logo, an empty logo or the literal text "null" opens the upload-avatar
				// prompt. Otherwise the url is set as the view tag, which onFLoaded compares
				// against.
				if (url != null && !"null".equals(url) && !"".equals(url)) {
					mUserIcons.setTag(url);
					// A non-null return is drawn at once and kept in mUserBitmap for the works
					// rows. A later bitmap for the same url tag is handled in onFLoaded.
					Bitmap bitmap = mLoadImg.load(AppTools.getTagImageUrl(url, 1), url, 0, 0, this);
					if (bitmap != null) {
						mUserBitmap = bitmap;
						mUserIcons.setImageDrawable(new CircleDrawable(bitmap, getResources().getDimension(R.dimen.ack_big)));
					}
				}else{
					initDialog();
				}

				// 背景
				url = userInfo.space_background;
				if (! AppTools.isNull(url)) {

					mTopBg.setTag(url);
					Bitmap bitmap = mLoadImg.load(AppTools.getTagImageUrl(url, 0), url, 0, 0, this); 
					if (bitmap != null) {
						mTopBg.setImageBitmap(bitmap);
					}
				}

				mUserName.setText(getStrValue(userInfo.m_nick_name));
				mBirthday.setText("生日：" + getStrValue(userInfo.m_birth_date));
				mMessage.setText(getStrValue(userInfo.m_sign_text));
				mAddress.setText("现居：" + getStrValue(userInfo.m_local_city));

				String sex = userInfo.m_sex;
				// Any value other than "m" or "male", including null, shows the female icon.
				if ("m".equals(sex) || "male".equals(sex)) {
					mUserSex.setImageResource(R.drawable.ack_new_sex_male);
				} else {
					mUserSex.setImageResource(R.drawable.ack_new_sex_female);
				}
				if(mChatLayout != null){
					TextView num = (TextView) mChatLayout.findViewById(R.id.tv_text);
					// The unread total comes from the chat database. The badge is shown only when
					// the total is above zero.
					int count = ChatDBUtil.getInstance(mAct).queryNotReadCount(null);
					if(num != null && count > 0){
						num.setVisibility(View.VISIBLE);
						num.setText(new StringBuilder().append(count).toString());
					}else{
						num.setVisibility(View.GONE);
					}
				}
			}
		} else {

			mUserLevel.setText(info.m_grade_name);
			mLietened.setText(new StringBuilder().append(info.m_listen_count).toString());
			mWorksNums = "共" + info.m_my_works_count + "个作品";
			mFansNums = "共" + info.m_fans_count + "个粉丝";
			mFollowersNums = "共" + info.m_follow_count + "个关注";

			// The visible caption is updated only for fans, follows or works, because photos and
			// honors hide mTvNums.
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
	 * Each call builds a new dialog. Its sure button sets an avatar change and, 50 ms later, opens
	 * the photo popup through mHideMusic, after the dialog has been dismissed in the same click.
	 */
	protected void initDialog() {
		dialog = new N_CustomPopView(mAct, R.style.ack_noTitleDialog);
		dialog.setPopType(2);
		dialog.setClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int viewId = v.getId();
				if (viewId == R.id.iv_cancel) {
					dialog.dismiss();
				} else if (viewId == R.id.tv_sure) {
					//直接上传头像
					mPhotoWindow.getContentView().findViewById(R.id.tvPersonDomainAddPicTitle).setVisibility(View.GONE);
					picChangeType = CHANGE_HEAD;
					mHideMusic.sendEmptyMessageDelayed(0, 50);
					dialog.dismiss();
				} else if (viewId == R.id.tv_cancel) {
					dialog.dismiss();
				}
			}

		});
		ArrayList<String> list = new ArrayList<String>();
		dialog.setTitleString("上传头像");
		list.add("亲，你还没有头像");
		list.add("赶快上传一张靓照吧!");
		dialog.setHintString(list, 1);
		dialog.show();
	}
	private N_CustomPopView dialog = null;
	
	/**
	 * Any message opens the photo popup, which also hides the global play control.
	 */
	private Handler mHideMusic = new Handler() {
		public void handleMessage(android.os.Message msg) {
			showHidePhotoWindow(true);
		};
	};

	/**
	 * Holds the recycled views of one list row. position stays -2 unless the row is bound to a
	 * fans, follows or works item. mSlideListener reads it to record which row has its menu open.
	 */
	class ViewHolder {
		LinearLayout mInclude01;
		LinearLayout mInclude02;
		ImageView mUserIcons;
		ImageButton mImg_01;
		ImageButton mImg_02;
		ImageButton mImg_03;
		ImageButton mImg_04;
		ImageView mLock;
		ImageView mSetCrbt;
		ImageView mTagMV;
		
		TextView mWorksName;
		TextView mUploadTime;
		TextView mTv_01;
		TextView mTv_02;
		TextView mTv_03;

		int position = -2;
	}

	/**
	 * Feeds the category gallery. The count is Integer.MAX_VALUE and each position maps to
	 * position % 5, so the five titles repeat and the gallery appears endless. The string array
	 * needs at least five entries.
	 */
	class GalleryAdapter extends BaseAdapter {
		public int[] imgRes = new int[] { R.drawable.ack_n_zone_title_fans, 
				R.drawable.ack_n_zone_title_follow,
				R.drawable.ack_n_zone_title_works, 
				R.drawable.ack_n_zone_title_photos,
				R.drawable.ack_n_zone_title_honor };

		private String[] strs;

		public GalleryAdapter() {
			strs = mAct.getResources().getStringArray(R.array.ack_n_zone_titles);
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = null;
			if (convertView == null) {
				tv = (TextView) LayoutInflater.from(mAct).inflate(
						MyReSources.getIdByName(mAct.getApplicationContext(), "layout", "ack_n_textview"), null);
				convertView = tv;
			} else {
				tv = (TextView) convertView;
			}
			// Example: position 1073741822 gives index 2, so the works drawable and the third
			// title are shown.
			int i = position % imgRes.length;
			tv.setCompoundDrawablesWithIntrinsicBounds(imgRes[i], 0, 0, 0);
			tv.setText(strs[i]);
			return convertView;
		}
	}

	/**
	 * Pages come from mViewPagerItems and are not created here. destroyItem removes the same
	 * instance that instantiateItem added, so it can be added again when the user swipes back.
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

			// instantiateItem returns the page view itself, so checking identity is enough.
			return view == object;
		}
	}

	@Override
	public void onResume() {
		// Data is reloaded on every resume, so changes made in the edit, picture or account
		// screens appear when the user comes back.
		super.onResume();
		AppTools.setGlobalViewIsLock(false);
		AppTools.showGlobalControl();
		initData();
	}

	@Override
	public void onPause() {
		super.onPause();
		AppTools.setGlobalControlIsLock(true);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mListView == null || mListView.getAdapter() == null) {
			return;
		}
		// Fires when the last visible position reaches the total, which counts the header and
		// footer. Example: header, 20 rows and footer make 22, and first 15 with 7 visible gives
		// 22, so the next page is asked for.
		if (firstVisibleItem + visibleItemCount >= totalItemCount) {
			// 滚动到底部时加载下一页
			switch (mGallerySelected) {
			case 0:// 粉丝
				// A next page is requested only while the page code is below the page count and no
				// request is pending. isEnd stays true until the answer arrives, so repeated
				// scroll callbacks do not send duplicates.
				if (mFansRes != null && mFansRes.m_page_response!=null&& mFansRes.m_page_response.m_page_code < mFansRes.m_page_response.m_page_count&&!isEnd) {
					isEnd = true;
					setListViewFooterVisible(View.VISIBLE);
					int pageCode = mFansRes.m_page_response.m_page_code + 1;
					PageRequest nowPageRequest = new PageRequest();
					nowPageRequest.m_page_code = pageCode;
					nowPageRequest.m_page_row = PAGE_SIZE;
					Home.getInstance(mAct).getHomeInterface().queryFansList(mAct, mUserID, nowPageRequest, this);
				}
				break;
			case 1:// 关注
				if (mFollowersRes != null && mFollowersRes.m_page_response!=null&&mFollowersRes.m_page_response.m_page_code < mFollowersRes.m_page_response.m_page_count&&!isEnd) {
					isEnd = true;
					setListViewFooterVisible(View.VISIBLE);
					int pageCode = mFollowersRes.m_page_response.m_page_code + 1;
					PageRequest nowPageRequest = new PageRequest();
					nowPageRequest.m_page_code = pageCode;
					nowPageRequest.m_page_row = PAGE_SIZE;
					Home.getInstance(mAct).getHomeInterface().queryFollowList(mAct, mUserID, nowPageRequest, this);
				}
				break;
			case 2:// 作品
				if (mUserWorksRes != null  && mUserWorksRes.m_page_response!=null&&mUserWorksRes.m_page_response.m_page_code < mUserWorksRes.m_page_response.m_page_count&&!isEnd) {
					isEnd = true;
					setListViewFooterVisible(View.VISIBLE);
					int pageCode = mUserWorksRes.m_page_response.m_page_code + 1;
					PageRequest nowPageRequest = new PageRequest();
					nowPageRequest.m_page_code = pageCode;
					nowPageRequest.m_page_row = PAGE_SIZE;
					String configCode = AppTools.getConfigCode(mAct); 
					Home.getInstance(mAct).getHomeInterface().queryUserWorks(mAct, mUserID, mUserID, configCode, pageCode, PAGE_SIZE, this);
				}
				break;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * The footer is added only when none is attached and removed only when exactly one is, so
	 * repeated calls with the same value do nothing.
	 */
	private void setListViewFooterVisible(int visible) {
		if (mListView.getAdapter() == null || mListviewFooter == null) {
			return;
		}
		if (visible == View.VISIBLE && mListView.getFooterViewsCount() == 0) {
			mListView.addFooterView(mListviewFooter);
		} else if (visible == View.GONE && mListView.getFooterViewsCount() == 1) {
			mListView.removeFooterView(mListviewFooter);
		}
	}

	private OnItemSelectedListener onGalleryItemSelected = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The endless gallery position is folded to 0–4. Example: 1073741823 % 5 = 3 selects
			// photos.
			position = position % 5;
			mGallerySelected = position;
			if (!mIsGalleryLock) {
				Message msg = Message.obtain();
				msg.what = 0;
				msg.arg1 = position;
				mQueryHandler.removeMessages(0);
				mQueryHandler.sendMessageDelayed(msg, 200);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	};
	
	private boolean isEnd = false;

	private OnTouchListener mGalleryTouch = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false lets the gallery still scroll. When the finger lifts, a load for the
			// current selection is posted. A fling that keeps changing the selection afterwards
			// reposts through onItemSelected, because the lock is already off.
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
			default:
				break;
			}
			return false;
		}

	};
	private Handler mQueryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Paging state and any open slide menu are reset before every first-page load, because
			// they belong to the category being left.
			mCurPage = 1;
			isEnd=false;
			mHoldSlideView = null;
			mHoldPos = -1;
			// 加载第一页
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
			case 3:// 图片
				mTvNums.setVisibility(View.GONE);
				setListViewFooterVisible(View.VISIBLE);
				queryInfo(3);
				break;
			case 4:// 荣誉
				mTvNums.setVisibility(View.GONE);
				// The honors branch refreshes the list and leaves the footer alone, unlike the
				// other four branches, which show the footer.
				mAdapter.notifyDataSetChanged();
				queryInfo(4);
				break;
			}
		}

	};

	private OnPageChangeListener mPageChanged = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// On page one the add-follow button grows back and can be tapped. On page two it
			// shrinks and is made unclickable, because a view animation changes only drawing and
			// would leave the hidden button still touchable.
			if (position == 0) {
				mPoint_01.setChecked(true);
				if(mAnimationIn == null){
					mAnimationIn = AnimationUtils.loadAnimation(mAct, R.anim.ack_small_to_big);
					// Each animation is loaded once and kept with fillAfter, so the button stays
					// at its final scale after the animation ends.
					mAnimationIn.setFillAfter(true);
				}
				mAddFriends.startAnimation(mAnimationIn);
				mAddFriends.setClickable(true);
			} else {
				mPoint_02.setChecked(true);
				if(mAnimationOut == null){
					mAnimationOut = AnimationUtils.loadAnimation(mAct, R.anim.ack_big_to_small);
					mAnimationOut.setFillAfter(true);
				}
				mAddFriends.startAnimation(mAnimationOut);
				mAddFriends.setClickable(false);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageScrollStateChanged(int state) {

			
		}
	};
	/** 异步加载图片完成的回调 */
	@Override
	public void onFLoaded(Bitmap bitmap, Object tag) {
		// The tag type tells where the bitmap goes. A String is a header url, a PersonAllInfo is a
		// fans or follows avatar, and a PictureInfo is a photo tile.
		if (bitmap == null||tag  == null) {
			return;
		}
		if (tag instanceof String) {

			UserInfo userInfo = Home.getInstance(mAct).getHomeModel().getUserInfo();
			if (userInfo != null) {

				// When the background url equals the logo url, one bitmap serves as both
				// background and avatar. Otherwise any string tag that is not the background url
				// is treated as the avatar.
				if (userInfo.space_background != null && userInfo.space_background.equals(userInfo.m_logo)) {
					mTopBg.setImageBitmap(bitmap);
					mUserBitmap = bitmap;
					mUserIcons.setImageDrawable(new CircleDrawable(bitmap, getResources().getDimension(R.dimen.ack_big)));
					// Works rows reuse mUserBitmap as their icon, so the list is redrawn when a
					// new avatar arrives while works is showing.
					if(mGallerySelected == 2){
						mAdapter.notifyDataSetChanged();
					}
				} else {
					if (tag.equals(userInfo.space_background)) {
						mTopBg.setImageBitmap(bitmap);
					}else{
						mUserBitmap = bitmap;
						mUserIcons.setImageDrawable(new CircleDrawable(bitmap, getResources().getDimension(R.dimen.ack_big)));
						if(mGallerySelected == 2){
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			}

		} else if (tag instanceof PersonAllInfo) {
			// The row is found by its tag. If the row was recycled to another item meanwhile, no
			// view matches and the bitmap is not drawn.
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

	@Override
	public void onFHttpRespondContent(int what, int code, String content, Header[] headers, Object tag) {
		// Dispatches on the request code. Fans, follows, works, photos and honors share one
		// pattern: clear isEnd, merge through parseResponse, refresh the list and hide the footer
		// on success, or show a toast on failure.
		GeneralResponse rsp;
		switch (what) {
		case 24:// 删除作品
			rsp = new GeneralResponse();
			int error = JSONParser.parse(content, rsp);
			if(error == 0 && rsp.result == 0){
				// After a confirmed delete the model's works count is decremented and the captions
				// are rebuilt from it.
				PlayerInfo info = Home.getInstance(mAct).getHomeModel().m_player_info;
				info.m_my_works_count--;
				initUserInfo(info);
				mTvNums.setText(mWorksNums);
				AppTools.showTost("亲，删除成功啦~~");
			}else{
				AppTools.showTost(R.string.ack_system_error);
			}
			break;
		case 3:// 用户信息
			QueryUserInfoResponsePackage userRsp = new QueryUserInfoResponsePackage();
			error = JSONParser.parse(content, userRsp);
			if (error == 0 && userRsp.result == 0) {
				// The model is updated first because initUserInfo(null) reads the user info back
				// from the model.
				Home.getInstance(mAct).getHomeModel().m_user_info = userRsp.m_user_info;
				initUserInfo(null);
			} else {
				CommonUI.showMessage(mAct, mAct.getResources().getString(R.string.ack_system_error));
			}
			break;
		case 5:// 播放信息
			QueryPlayerInfoResponsePackage playerRsp = new QueryPlayerInfoResponsePackage();
			error = JSONParser.parse(content, playerRsp);
			if (error == 0 && playerRsp.result == 0) {
				Home.getInstance(mAct).getHomeModel().m_player_info = playerRsp.m_player_info;
				initUserInfo(playerRsp.m_player_info);
			} else {
				CommonUI.showMessage(mAct, getResources().getString(R.string.ack_system_error));
			}
			break;
		case 9: {// 粉丝
			// isEnd is cleared before parsing, so a failed page can be asked for again on the next
			// scroll to the bottom.
			isEnd=false;
			error = parseResponse(what, content);
			if (error == 0 && mFansRes.result == 0) {
				mCurPage = mFansRes.m_page_response.m_page_code;
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				setListViewFooterVisible(View.GONE);
			} else {
				AppTools.showTost(R.string.ack_http_error);
			}
		}
			break;

		case 8: {// 关注
			isEnd=false;
			error = parseResponse(what, content);
			if (error == 0 && mFollowersRes.result == 0) {
				mCurPage = mFollowersRes.m_page_response.m_page_code;
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				setListViewFooterVisible(View.GONE);
			} else {
				AppTools.showTost(R.string.ack_http_error);
			}
		}
			break;
		case 258:// 作品
			isEnd=false;
			error = parseResponse(what, content);
			if (error == 0 && mUserWorksRes.result == 0) {
				mCurPage = mUserWorksRes.m_page_response.m_page_code;
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				setListViewFooterVisible(View.GONE);
			} else {
				AppTools.showTost(R.string.ack_http_error);
			}
			break;
		case 12:// 图片
			isEnd=false;
			error = parseResponse(what, content);
			if (error == 0 && mIconRes.result == 0) {
				mCurPage = 1;
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				setListViewFooterVisible(View.GONE);
			} else {
				AppTools.showTost(R.string.ack_http_error);
			}
			break;
		case 234:// 成就
			isEnd=false;
			error = parseResponse(what, content);
			if (error == 0 && mAchievementRes.result == 0) {
				mCurPage = 1;
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				setListViewFooterVisible(View.GONE);
			} else {
				AppTools.showTost(R.string.ack_http_error);
			}
			break;
		case 61:// 绑定列表
			CommonUI.hideProgressView();
			QueryBoundListResponsePackage bindRsp = new QueryBoundListResponsePackage();
			error = JSONParser.parse(content, bindRsp);
			if(error == 0 && bindRsp.result == 0){

				if(bindRsp.m_userBoundList != null){
					boolean isphone = false;
					int size = bindRsp.m_userBoundList.size();
					for(int i=0;i<size;i++){
						BoundInfo bound = bindRsp.m_userBoundList.get(i);
						// Every entry with partner "phone_number" is cached under the current user
						// id, so later checks in initBindingInfo and queryAccountBound skip the
						// network.
						if(bound != null && "phone_number".equals(bound.m_partner)){
							JsonLocalCache jCache = JsonLocalCache.getInstance();
							if(jCache != null){
								String userID = Home.getInstance(mAct).getHomeModel().getUserId();
								if(! AppTools.isNull(userID)){
									jCache.addData(userID, bound.m_uid);
								}
							}
							isphone = true;
						}
					}
					// The silent check only records the result. A set-crbt tap either continues to
					// the cut screen with the remembered work or shows a toast.
					if(isphone){
						if(mIsCheckBindingRequest){
							mIsBindingPhone = true;
						}else{
							if(mCurClickWork != null){
								gotoCutAct(mCurClickWork.m_media_code, mCurClickWork.m_user_nick_name, 
										mCurClickWork.m_works_name, mCurClickWork.m_works_media_url, null, null);
							}
						}
					}else{
						if(mIsCheckBindingRequest){
							mIsBindingPhone = false;
						}else{
							AppTools.showTost("亲,只有电信号码才能设置彩铃哦");
						}
					}
				}
			}else{
				// A parse or server error counts as not bound. The silent check clears the flag,
				// and a tap shows the same toast.
				if(mIsCheckBindingRequest){
					mIsBindingPhone = false;
				}else{
					AppTools.showTost("亲,只有电信号码才能设置彩铃哦");
				}
			}
			break;
		}
	}
	
	@Override
	public void onFException(int what, Exception e, Object tag) {
		// Only bound-list failures are handled here. They hide the progress view that
		// queryAccountBound opened and show a toast.
		if(61 == what){
			CommonUI.hideProgressView();
			AppTools.showTost("亲,操作执行异常");
		}
	}
	
	/**
	 * Track the row whose slide menu is open. They are set by mSlideListener and reset on category
	 * loads and deletes, and getRestrictedSpace measures mHoldSlideView.
	 */
	private int mHoldPos = -1;
	private SlideView_02 mHoldSlideView;
	private N_ZoneAdapter.ZoneAdapterHelp mZoneAdapterHelp = new N_ZoneAdapter.ZoneAdapterHelp() {
		
		@Override
		public int getCount() {
			int count = 0;
			switch (mGallerySelected) {
			case 0:// 粉丝
				if(mFansRes != null && mFansRes.m_person_list != null){
					count = mFansRes.m_person_list.size();
				}
				break;
			case 1:// 关注
				if(mFollowersRes != null && mFollowersRes.m_person_list != null){
					count = mFollowersRes.m_person_list.size();
				}
				break;
			case 2:// 作品
				if (mUserWorksRes != null && mUserWorksRes.m_lst_works_detail != null) {
					count = mUserWorksRes.m_lst_works_detail.size();
				}
				break;
			case 3:// 图片
				if (mIconRes != null && mIconRes.m_picture_list != null) {
					// Photos are shown four per row. Example: the placeholder plus 6 pictures
					// gives 7 items, and (7 - 1) / 4 + 1 = 2 rows. With 9 items there are 3 rows.
					// An empty list still gives 1 row, because -1 / 4 truncates to 0.
					count = (mIconRes.m_picture_list.size() - 1) / 4 + 1;
				}
				break;
			case 4:// 荣誉
				if (mAchievementRes != null) {
					// Honors is a single row once its answer has been stored.
					count = 1;
				}
				break;
			}
			
			return count;
		}
		
		@Override
		public View getView(int position, View convertView) {
			
			SlideView_02 slideView;
			// The honors view is inflated anew on each call and is not recycled, because
			// initHonorTree adds child views to it.
			if (mGallerySelected == 4) {
				convertView = LayoutInflater.from(mAct).inflate(
						MyReSources.getIdByName(mAct.getApplicationContext(), "layout", "ack_n_zone_achievement"), null);
				TextView level = (TextView) convertView.findViewById(R.id.n_zone_achieve_Level);
				TextView top = (TextView) convertView.findViewById(R.id.n_zone_achieve_top);
				TextView flowers = (TextView) convertView.findViewById(R.id.n_zone_achieve_flowers);
				TextView kb = (TextView) convertView.findViewById(R.id.n_zone_achieve_k);
				ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.n_zone_achieve_progress);

				AchievementInfo info = mAchievementRes.achievement_info;
				// Example: grade "Lv3" with exp 120 of 200 shows "Lv3    120/200", and the bar
				// gets max 200 and progress 120.
				level.setText(new StringBuilder(String.valueOf(info.grade_name)).append("    ").append(info.exp_val).append("/")
						.append(info.grade_exp_val).toString());
				top.setText("北鼻~您当前等级排名" + info.rank_no);
				flowers.setText(new StringBuilder().append(info.flower_count).toString());
				kb.setText(new StringBuilder().append(info.k_money).toString());

				progress.setMax(info.grade_exp_val);
				progress.setProgress(info.exp_val);

				initHonorTree((ViewGroup) convertView.findViewById(R.id.n_zone_honor_layout));
				
			} else {
				
				ViewHolder holder;
				// Only a SlideView_02 is reused. A recycled honors view fails the check and is
				// replaced with a fresh list item.
				if (convertView != null && (convertView instanceof SlideView_02)) {
					holder = (ViewHolder) convertView.getTag();
					slideView = (SlideView_02) convertView;
					
				} else {
					
					slideView = (SlideView_02) LayoutInflater.from(mAct).inflate(
							MyReSources.getIdByName(mAct.getApplicationContext(), "layout", "ack_n_zone_listitem"), null);
					convertView = slideView;
					slideView.setSlideListener(mSlideListener);
					
					holder = new ViewHolder();
					holder.mInclude01 = (LinearLayout) slideView.findViewById(R.id.n_zone_list);
					holder.mInclude02 = (LinearLayout) slideView.findViewById(R.id.n_zone_add_photos);
					holder.mUserIcons = (ImageView) slideView.findViewById(R.id.n_musicp_item_icon);
					holder.mImg_01 = (ImageButton) slideView.findViewById(R.id.n_zone_add_01);
					holder.mImg_02 = (ImageButton) slideView.findViewById(R.id.n_zone_add_02);
					holder.mImg_03 = (ImageButton) slideView.findViewById(R.id.n_zone_add_03);
					holder.mImg_04 = (ImageButton) slideView.findViewById(R.id.n_zone_add_04);
					holder.mLock = (ImageView) slideView.findViewById(R.id.iv_lock);
					holder.mSetCrbt = (ImageView) slideView.findViewById(R.id.iv_set_crbt);
					
					holder.mImg_01.setOnClickListener(FragmentMZone.this);
					holder.mImg_02.setOnClickListener(FragmentMZone.this);
					holder.mImg_03.setOnClickListener(FragmentMZone.this);
					holder.mImg_04.setOnClickListener(FragmentMZone.this);

					holder.mWorksName = (TextView) slideView.findViewById(R.id.n_musicp_item_wname);
					holder.mUploadTime = (TextView) slideView.findViewById(R.id.n_musicp_item_utime);
					holder.mTv_01 = (TextView) slideView.findViewById(R.id.n_musicp_item_level_01);
					holder.mTv_02 = (TextView) slideView.findViewById(R.id.n_musicp_item_listener_01);
					holder.mTv_03 = (TextView) slideView.findViewById(R.id.n_musicp_item_flower_01);

					// Sets the photo row to the thumbnail height computed in onCreateView.
					holder.mInclude02.getLayoutParams().height = (int) mPicHeight;
					
					holder.mTagMV = (ImageView) slideView.findViewById(R.id.tag_mv_02);
					
					convertView.setTag(holder);
				}
				if(mHoldPos == position){
					slideView.openMenuNow(true);
					// mHoldSlideView follows whichever recycled view now shows the held position,
					// so getRestrictedSpace measures the right row.
					mHoldSlideView = slideView;
				}
				// The row and its delete button carry their position as a tag. onClick uses it to
				// index the list of the current category.
				View item = convertView.findViewById(R.id.n_sideview_item);
				item.setTag(position);
				item.setOnClickListener(FragmentMZone.this);
				
				View del = convertView.findViewById(R.id.n_sideview_del);
				del.setTag(position);
				del.setOnClickListener(FragmentMZone.this);
				
				// Every part that varies between categories is reset before the switch, because a
				// recycled row may last have shown another category.
				holder.position = -2;
				holder.mInclude01.setVisibility(View.GONE);
				holder.mInclude02.setVisibility(View.GONE);
				holder.mTv_03.setVisibility(View.GONE);
				holder.mSetCrbt.setVisibility(View.GONE);
				
				// Swiping is turned off here and turned back on only in the works branch, so
				// delete is reachable only on works.
				slideView.isSlideView(false);
				slideView.openMenuNow(false);
				
				holder.mTagMV.setVisibility(View.INVISIBLE);
				switch (mGallerySelected) {
				case 0: {// 粉丝

					holder.mInclude01.setVisibility(View.VISIBLE);
					holder.mLock.setVisibility(View.GONE);

					holder.mTv_01.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ack_n_grade, 0, 0, 0);
					holder.mTv_02.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ack_n_listen, 0, 0, 0);

					holder.position = position;

					PersonAllInfo fInfo = mFansRes.m_person_list.get(position);
					holder.mWorksName.setText(getStrValue(fInfo.m_user_info.m_nick_name));
					holder.mTv_01.setText(fInfo.m_player_info.m_grade_name);
					holder.mTv_02.setText(new StringBuilder().append(fInfo.m_player_info.m_listen_count).toString());
					holder.mUploadTime.setText("");
					// The old image is cleared before the async load so a recycled row does not
					// briefly show another person. The tag links the view to its item for
					// onFLoaded.
					holder.mUserIcons.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
					holder.mUserIcons.setTag(fInfo);
					Bitmap bitmap = mLoadImg.load(AppTools.getTagImageUrl(fInfo.m_user_info.m_logo, 2), fInfo, 0, 0, FragmentMZone.this);
					if (bitmap != null) {
						holder.mUserIcons
								.setImageDrawable(new CircleDrawable(bitmap, mAct.getResources().getDimension(R.dimen.ack_small)));
					}
				}
					break;
				case 1: {// 关注

					holder.mLock.setVisibility(View.GONE);
					holder.mInclude01.setVisibility(View.VISIBLE);

					holder.mTv_01.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ack_n_grade, 0, 0, 0);
					holder.mTv_02.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ack_n_listen, 0, 0, 0);

					holder.position = position;

					PersonAllInfo pInfo = mFollowersRes.m_person_list.get(position);
					holder.mWorksName.setText(getStrValue(pInfo.m_user_info.m_nick_name));
					holder.mTv_01.setText(pInfo.m_player_info.m_grade_name);
					holder.mTv_02.setText(new StringBuilder().append(pInfo.m_player_info.m_listen_count).toString());
					holder.mUploadTime.setText("");
					holder.mUserIcons.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
					holder.mUserIcons.setTag(pInfo);
					Bitmap bitmap = mLoadImg.load(AppTools.getTagImageUrl(pInfo.m_user_info.m_logo, 2), pInfo, 0, 0, FragmentMZone.this);
					if (bitmap != null) {
						holder.mUserIcons
								.setImageDrawable(new CircleDrawable(bitmap, mAct.getResources().getDimension(R.dimen.ack_small)));
					}
				}
					break;
				case 2: {// 作品
					slideView.isSlideView(true);
					holder.mInclude01.setVisibility(View.VISIBLE);
					holder.mSetCrbt.setVisibility(View.VISIBLE);
					
					holder.mTv_01.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ack_n_listen, 0, 0, 0);
					holder.mTv_02.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ack_n_comment, 0, 0, 0);

					holder.position = position;

					WorksDetail detail = mUserWorksRes.m_lst_works_detail.get(position);
					WorksInfo info = detail.m_works_info;
					holder.mWorksName.setText(info.m_works_name);
					holder.mUploadTime.setText(CommonTools.dateFormat(info.m_time_stamp, "-"));
					holder.mTv_01.setText(new StringBuilder().append(info.m_listen_count).toString());
					holder.mTv_02.setText(new StringBuilder().append(info.m_comment_count).toString());
					if(info.m_isVideo == 1){//mv
						holder.mTagMV.setVisibility(View.VISIBLE);
					}
					if(info.is_open == 1){//公开
						holder.mLock.setVisibility(View.GONE);
					}else{
						holder.mLock.setVisibility(View.VISIBLE);
					}
					// The set-crbt button is shown only after a phone binding has been found, and
					// then it carries the work for onClick.
					if(mIsBindingPhone){
						holder.mSetCrbt.setVisibility(View.VISIBLE);
						holder.mSetCrbt.setTag(info);
						holder.mSetCrbt.setOnClickListener(FragmentMZone.this);
					}else{
						holder.mSetCrbt.setVisibility(View.GONE);
					}
					
					// Every works row shows the owner's own avatar, loaded in initUserInfo or
					// onFLoaded. Until it exists the icon keeps its previous image.
					if(mUserBitmap != null){
						holder.mUserIcons.setImageDrawable(new CircleDrawable(mUserBitmap,
													getResources().getDimension(R.dimen.ack_small)));
					}
				}
					break;
				case 3: {// 图片

					holder.mInclude02.setVisibility(View.VISIBLE);
					holder.mLock.setVisibility(View.GONE);
					
					holder.mImg_01.setVisibility(View.INVISIBLE);
					holder.mImg_02.setVisibility(View.INVISIBLE);
					holder.mImg_03.setVisibility(View.INVISIBLE);
					holder.mImg_04.setVisibility(View.INVISIBLE);
					
					ImageView img = null;
					for (int i = 0; i < 4; i++) {
						// Row n covers indices 4n to 4n+3. The loop stops at the end of the list,
						// leaving the remaining tiles invisible.
						int index = position * 4 + i;
						if (index >= mIconRes.m_picture_list.size()) {
							break;// 超出图片数量
						}
						PictureInfo picInfo = mIconRes.m_picture_list.get(index);
						// The placeholder sits at index 0, so it always lands on the first tile of
						// row 0 with the add icon.
						if (picInfo.m_picture_id.equals("-1") && picInfo.m_picture_url.equals("")) {
							holder.mImg_01.setVisibility(View.VISIBLE);
							holder.mImg_01.setTag(picInfo);
							holder.mImg_01.setScaleType(ScaleType.CENTER_INSIDE);
							holder.mImg_01.setImageResource(R.drawable.ack_n_zone_add_photo);
						} else {

							if (i == 0) {
								img = holder.mImg_01;
								// CENTER_CROP is set on the first tile because a recycled row may
								// have left it in CENTER_INSIDE from the placeholder.
								holder.mImg_01.setScaleType(ScaleType.CENTER_CROP);
							} else if (i == 1) {
								img = holder.mImg_02;
							} else if (i == 2) {
								img = holder.mImg_03;
							} else if (i == 3) {
								img = holder.mImg_04;
							}
							img.setTag(picInfo);
							img.setVisibility(View.VISIBLE);
							
							Bitmap bitmap = mLoadImg.load(AppTools.getTagImageUrl(picInfo.m_picture_url, 1), picInfo, 0, 0, FragmentMZone.this);
							if (bitmap != null) {
								img.setImageBitmap(bitmap);
							}
						}
					}
				}
					break;
				}
				
			}
			return convertView;
		}

		// The first achievement fills the fixed header views. Each later one is inflated and
		// inserted at its own list index, so entries 1..n-1 follow the header in order.
		private void initHonorTree(ViewGroup parent) {
			if (mAchievementRes != null && mAchievementRes.achievement_list != null && mAchievementRes.achievement_list.size() != 0) {

				AchievementTime treeInfo = mAchievementRes.achievement_list.get(0);
				TextView time = (TextView) parent.findViewById(R.id.n_zone_header_time);
				TextView text = (TextView) parent.findViewById(R.id.n_zone_header_text);
				time.setText(CommonTools.dateFormat(treeInfo.achievement_date, "-"));
				text.setText(treeInfo.achievement_info);

				if (mAchievementRes.achievement_list.size() > 1) {
					int size = mAchievementRes.achievement_list.size();

					for (int index = 1; index < size; index++) {

						AchievementTime info = mAchievementRes.achievement_list.get(index);
						LinearLayout item = (LinearLayout) LayoutInflater.from(mAct).inflate(
								MyReSources.getIdByName(mAct.getApplicationContext(), "layout", "ack_n_zone_honor_item"), null);
						TextView time1 = (TextView) item.findViewById(R.id.n_zone_item_time);
						TextView text1 = (TextView) item.findViewById(R.id.n_zone_item_text);
						time1.setText(CommonTools.dateFormat(info.achievement_date, "-"));
						text1.setText(info.achievement_info);

						parent.addView(item, index);
					}
				}
			}
		}
	};
	
	private N_CustomPopView mChatHintDialog;
	
	/**
	 * The unread total is re-read from the database on each incoming message. Totals above 99 show
	 * as "99+".
	 */
	@Override
	public void received(Chat chat, ChatMsgInfo unit, org.jivesoftware.smack.packet.Message msg) {
		
		if(mChatLayout != null){
			TextView num = (TextView) mChatLayout.findViewById(R.id.tv_text);
			int count = ChatDBUtil.getInstance(mAct).queryNotReadCount(null);
			if(num != null && count > 0){
				num.setVisibility(View.VISIBLE);
				if(count > 99){
					num.setText("99+");
				}else{
					num.setText(new StringBuilder().append(count).toString());
				}
			}else{
				num.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void received(ChatResponse response) {
		
	}

	/**
	 * Updates the badge the same way as an incoming message, for changes such as messages marked
	 * as read.
	 */
	@Override
	public void notifyChatDataChanged() {
		
		if(mChatLayout != null){
			TextView num = (TextView) mChatLayout.findViewById(R.id.tv_text);
			int count = ChatDBUtil.getInstance(mAct).queryNotReadCount(null);
			if(num != null && count > 0){
				num.setVisibility(View.VISIBLE);
				if(count > 99){
					num.setText("99+");
				}else{
					num.setText(new StringBuilder().append(count).toString());
				}
			}else{
				num.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Both null and the literal text "null" become an empty string.
	 */
	private String getStrValue(String str){
		return (str == null || str.equals("null")) ? "" : str;
	}
	
	/**
	 * Keeps at most one slide menu open. Opening a row closes the previously held one and records
	 * the new row's holder position. Closing clears the hold only when the closing view is the one
	 * being held.
	 */
	private SlideView_02.SlideListener mSlideListener = new SlideView_02.SlideListener() {
		
		@Override
		public void isOpen(Object obj) {
			
			if(obj != null && obj instanceof SlideView_02){
				if(mHoldSlideView != null && mHoldSlideView != obj){
					mHoldSlideView.openMenu(false);
				}
				mHoldSlideView = (SlideView_02) obj;
				mHoldPos = ((ViewHolder) mHoldSlideView.getTag()).position;
			}
		}
		
		@Override
		public void isClose(Object obj) {
			
			if(mHoldSlideView == obj){
				mHoldSlideView = null;
				mHoldPos = -1;
			}
		}
	};
}
