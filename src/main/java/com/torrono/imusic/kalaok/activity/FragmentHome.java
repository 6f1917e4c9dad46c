/*
 * Builds and drives an Android home screen: a header with an auto-scrolling banner above a
 * pinned-header list of works, a scrolling notice bar, hot/new tabs and a draggable info tag. Each
 * resume posts a delayed message whose handler decides whether the banner needs new data, requests
 * recommendations and logos if so, and always reloads the current tab's list. Network replies
 * arrive in onFHttpRespondContent keyed by the request number, and image loads arrive in onFLoaded
 * keyed by tag. A combined "daily star" banner image is drawn from an icon and a background. It is
 * added only after both the logo reply (133) and the recommend reply (224) are in, and, when both
 * URLs exist, only once the combined file name is known.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.adapter.PinnedHeaderNewAdapter;
import com.torrono.imusic.kalaok.application.ACKApplication;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.HomeRecommedResonpse;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.QueryBoardLogoListResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryMainBoardListResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryNotifyResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.AdRecommendInfo;
import com.torrono.imusic.kalaok.model.HomeRecommendInfo;
import com.torrono.imusic.kalaok.model.HomeSubjectInfo;
import com.torrono.imusic.kalaok.model.HomeTagInfo;
import com.torrono.imusic.kalaok.model.MainBoardInfo;
import com.torrono.imusic.kalaok.model.MvRecommendInfo;
import com.torrono.imusic.kalaok.model.PopularizeInfo;
import com.torrono.imusic.kalaok.model.SpecialRecommendInfo;
import com.torrono.imusic.kalaok.model.UserRecommendInfo;
import com.torrono.imusic.kalaok.model.WorksRecommendInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.BoardLogo;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.util.JsonLocalCache;
import com.torrono.imusic.kalaok.view.AutoScrollView;
import com.torrono.imusic.kalaok.view.BannerClickHelp;
import com.torrono.imusic.kalaok.view.HeadView;
import com.torrono.imusic.kalaok.view.HomeContentLayout;
import com.torrono.imusic.kalaok.view.PinnedHeaderListView;

import java.util.ArrayList;

import org.apache.http.Header;

public class FragmentHome extends MainFragment
{
	/** 头部push启动ID */
	public static final int HEAD_PUSH_ID = 82;
	
	/** 精选 */
	private static final String S_HOT = "hot";
	
	/** 最新 */
	private static final String S_NEW = "new";
	
	/**
	 * Natural height of mHeadView, passed to the list adapter; stays -1 until initView measures
	 * the header.
	 */
	private int mHeadViewHeight = -1;
	
	/** 广告轮播容器 */
	private HomeContentLayout mCenterLayout;
	
	/** 主界面 */
	private RelativeLayout mMainLayout;
	
	/** 广告轮播 */
	private AutoScrollView mAutoScrollView;
	
	/** PINNED列表 */
	private PinnedHeaderListView mListView;
	
	/** 头部视图 */
	private HeadView mHeadView;
	
	/** 对应分类的请求标识*/
	public String m_currentFlag = S_HOT;
	
	/** 对应分类当前页码 */
	private int m_currentPage = 1;
	
	/** 对应分类总页数 */
	private int m_pageCount = 1;
	
	/** 滚动通告 */
	private TextView mTitleName;
	
	/** 首页推荐返回响应内容 */
	private HomeRecommedResonpse mRecommendResponse;
	
	/** 主页信息返回响应内容 */
	private QueryMainBoardListResponsePackage boardRsp;
	
	private PinnedHeaderNewAdapter mHomeNewAdapter;
	
	/**
	 * Set by loadAutoScrollView on each resume; when true, prepare re-requests the recommend and
	 * logo data for the banner.
	 */
	private boolean mIsNeedSetData;
	
	/**
	 * URL of the daily-star icon, taken from the last "star_day" entry of the logo list reply;
	 * also used as the icon's image-load tag.
	 */
	private String mDailyStarLog;
	/**
	 * URL of the daily-star background, from a type-3 recommend entry; also its image-load tag.
	 */
	private String mDailyStarBgLog;
	/**
	 * Cache file path for the combined daily-star image, derived from both URLs, used as its
	 * banner source.
	 */
	private String mComplexStarLogo;
	/**
	 * Set once the logo list reply (133) has arrived, even when it fails to parse; cleared on
	 * release so the banner waits for a fresh reply.
	 */
	private boolean mIsDialyIconBack;
	/**
	 * Set once the recommend reply (224) has arrived; together with the icon flag it gates filling
	 * the banner in loadBannerImg.
	 */
	private boolean mIsDialyBgBack;
	private Bitmap mDailyStarIcon;
	private Bitmap mDailyStarBg;
	
	private ArrayList<String> mAutoScrollSources;
	private Animation mAnimationIn;
	
	private BannerClickHelp mBannerClickHelp;
	private HomeTagInfo mTagInfo;
	private LinearLayout mSmallTag;
	/**
	 * Touch point inside the tag at ACTION_DOWN; moves are measured from it.
	 */
	private int mHoldX;
	private int mHoldY;
	/**
	 * True while the tag is being dragged; getRestrictedSpace then claims the whole screen height.
	 */
	private boolean isTagTouched;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return initView();
	}
	
	@Override
	public void onResume()
	{
		hideTagWindow();
		super.onResume();
		// The 100 ms delay moves the refresh work out of onResume into mMainViewRefreshHanlder.
		mMainViewRefreshHanlder.sendEmptyMessageDelayed(0, 100);
	}
	
	/**
	 * Created while the fragment is constructed, so it runs handleMessage on that thread's looper;
	 * every message, whatever its content, runs handlerResume.
	 */
	private Handler mMainViewRefreshHanlder = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			handlerResume();
		}
	};
	
	/**
	 * Order matters: loadAutoScrollView must set mIsNeedSetData before prepare reads it. With no
	 * user ID the notice bar is cleared; the tag request 238 goes out only when logged in and the
	 * tag has not yet been shown in this process.
	 */
	private void handlerResume()
	{
		loadAutoScrollView();
		String userID = Home.getInstance(mAct).getHomeModel().getUserId();
		if(AppTools.isNull(userID))
		{
			if(mTitleName == null)
			{
				//防止有时候为null
				mTitleName = (TextView) mMainLayout.findViewById(R.id.home_bar_text);
			}
			mTitleName.setText("");
		}
		if(!ACKApplication.isShowTag && Home.getInstance(mAct).getHomeModel().isLogin())
		{
			Home.getInstance(mAct).getHomeInterface().postGeneralCommand(mAct, 238, userID, this);
		}
		initListener();
		prepare();
	}
	@Override
	public void onPause()
	{
		// Pausing also clears mIsNeedSetData.
		pauseAutoScorllView();
		super.onPause();
	}
	
	@Override
	public void onDestroyView()
	{
		// The banner view is released and nulled here, so the next resume finds it missing and
		// rebuilds it.
		pauseAutoScorllView();
		releaseAutoScorllView();
		super.onDestroyView();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	/**
	 * 初始化view
	 */
	private View initView()
	{
		// The layout is looked up by name through MyReSources instead of an R constant.
		mMainLayout = (RelativeLayout) LayoutInflater.from(mAct).inflate(MyReSources.getIdByName(mAct.getApplicationContext(), "layout", "ack_act_home"),null);
		mMainLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
		mSmallTag = (LinearLayout) mMainLayout.findViewById(R.id.home_small_tag);
		mSmallTag.setOnTouchListener(mTagTouchListener);
		mSmallTag.findViewById(R.id.home_tag_close).setOnClickListener(this);
		mSmallTag.setVisibility(View.GONE);
		mCenterLayout = (HomeContentLayout) mMainLayout.findViewById(R.id.home_center_layout);
		mListView = (PinnedHeaderListView) mMainLayout.findViewById(R.id.home_listview);
		mListView.setDivider(null);
		mTitleName = (TextView) mMainLayout.findViewById(R.id.home_bar_text);
		mTitleName.setSelected(true);
		mTitleName.setOnClickListener(this);
		mHeadView = new HeadView(mAct);
		// Software layers are switched on for the header and the scrolling notice text only on SDK
		// levels above 13.
		if(Build.VERSION.SDK_INT > 13)
		{
			mHeadView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			mTitleName.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		initAutoScorllView();
		mHeadView.addPushLayout(mAutoScrollView);
		// Measuring with UNSPECIFIED on both axes gives the header's natural size before layout,
		// which the adapter needs to place the pinned header.
		mHeadView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		mHeadViewHeight = mHeadView.getMeasuredHeight();
		// The header goes in at child index 1 of the centre layout and is also handed to the list
		// as its header view.
		mCenterLayout.addView(mHeadView,1);
		mListView.setHeaderView(mHeadView);
		return mMainLayout;
	}
	
	/**轮播*/
	private void initAutoScorllView()
	{
		if(mAutoScrollView == null)
		{
			mAutoScrollView = new AutoScrollView(mAct);
			mAutoScrollView.setWholeWidth(mScreenWidth);
			mAutoScrollView.setWholeHeight(mScreenWidth * 24 / 45);
			mAutoScrollView.setImageWidth(mScreenWidth);
			mAutoScrollView.setImageHeight(mScreenWidth * 24 / 45);
			mAutoScrollView.setIsRepeat(true);
			mAutoScrollView.setAutoScroll(true);
			mAutoScrollView.setAbleTouch(true);
			mAutoScrollView.setPageClickListener(this);
		}
	}
	
	/**
	 * Releases the current pages, stores the source list as JSON under "home_rec", then hands the
	 * same list to the banner; does nothing when no banner view exists.
	 */
	private void setAutoScorllViewData()
	{
		if(mAutoScrollView != null)
		{
			mAutoScrollView.release();
			JsonLocalCache jCache = JsonLocalCache.getInstance();
			String reuslt = jCache.packageArrayToJson(mAutoScrollSources);
			jCache.addData("home_rec",reuslt);
			mAutoScrollView.setSourceData(mAutoScrollSources);
		}
	}
	
	/**是否需要重新绑定*/
	private void loadAutoScrollView()
	{
		if(mAutoScrollView != null)
		{
			int size = mAutoScrollView.getDataSize();
			if(size > 0)
			{
				mIsNeedSetData = false;
			}
			else
			{
				mIsNeedSetData = true;
			}
		}
		else
		{
			mIsNeedSetData = true;
		}
		if(mIsNeedSetData)
		{
			// Release nulls mAutoScrollView, so the null check below always rebuilds it here.
			releaseAutoScorllView();
			if(mAutoScrollView == null)
			{
				initAutoScorllView();
				if(mHeadView != null)
				{
					mHeadView.removePushLayout();
					mHeadView.addPushLayout(mAutoScrollView);
				}
			}
		}
		else
		{
			resumeAutoScorllView();
		}
	}
	
	private void pauseAutoScorllView()
	{
		if(mAutoScrollView != null)
		{
			mAutoScrollView.setIsPause(true);
		}
		mIsNeedSetData = false;
	}
	
	/**恢复*/
	private void resumeAutoScorllView()
	{
		if(mAutoScrollView != null)
		{
			mAutoScrollView.setIsPause(false);
		}
	}
	
	/**释放*/
	private void releaseAutoScorllView()
	{
		if(mAutoScrollView != null)
		{
			mAutoScrollView.release();
			mAutoScrollView = null;
		}
		// Clearing both arrival flags stops loadBannerImg from filling the new banner until both
		// replies come back again.
		mIsDialyBgBack = false;
		mIsDialyIconBack = false;
	}
	
	/**
	 * 设置事件响应
	 */
	private void initListener()
	{
		mMainLayout.findViewById(R.id.iv_menu).setOnClickListener(mAct.menuClickListener);
		mMainLayout.findViewById(R.id.iv_search).setOnClickListener(this);
		mMainLayout.findViewById(R.id.tv_options_left).setOnClickListener(this);
		mMainLayout.findViewById(R.id.tv_options_right).setOnClickListener(this);
	}
	
	/**
	 * 初始化数据
	 */
	private void prepare()
	{
		if(mIsNeedSetData)
		{
			qeryTypeInfo();
		}
		queryMainBoardList(1);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{
				// A null item is ignored; otherwise the item is taken as a MainBoardInfo and its
				// work ID opens the player.
				if(mHomeNewAdapter.getItem(position) != null)
				{
					MainBoardInfo info = (MainBoardInfo)mHomeNewAdapter.getItem(position);
					Bundle bundle = new Bundle();
					bundle.putString("key_works_id", info.m_workId);
					Home.getInstance(mAct).startWorksPlayActivity(mAct, bundle);
				}
			}
		});
	}
	
	/**
	 * 查询用户通知
	 */
	public void queryUserMessages()
	{
		String userID = Home.getInstance(mAct).getHomeModel().getUserId();
		// Without a logged-in user ID no request is sent; the reply (65) sets the notice text.
		if(AppTools.isNull(userID)) return ;
		Home.getInstance(mAct).getHomeInterface().postGeneralCommand(mAct, 65, userID, this);
	}
	
	/**刷新titel*/
	public void refreshTitleString(String title)
	{
		// Null or empty titles are ignored, so the current text stays.
		if(mTitleName != null && !AppTools.isNull(title))
		{
			mTitleName.setText(title);
		}
	}
	
	/**
	 * 请求分类信息
	 */
	private void qeryTypeInfo()
	{
		// Both requests run together; their replies (224 and 133) may arrive in either order,
		// which is why each marks its own arrival flag.
		String userID = Home.getInstance(mAct).getHomeModel().getUserId();
		//首页主推
		Home.getInstance(mAct).getHomeInterface().queryHomeRecommendInfo(mAct, userID, this);
		Home.getInstance(mAct).getHomeInterface().queryBoardLogoList(mAct, userID, this);
	}
	
	/**
	 * 请求主面板信息，先显示本地缓存再请求网络
	 */
	private void queryMainBoardList(int pageCode)
	{
		if(m_currentFlag.equals(S_NEW))
		{
			String content = JsonLocalCache.getInstance().getData("home_new");
			if(!AppTools.isNull(content))
			{
				parseWorksData(content,false);
				refreshMainBoardList(boardRsp.m_boardList);
			    ProgressBar pb = (ProgressBar) mAct.findViewById(R.id.pb_main);
			    if(pb != null) pb.setVisibility(View.GONE);
			}
			String configCode = AppTools.getConfigCode(mAct);
			Home.getInstance(mAct).getHomeInterface().queryHomeNew(mAct, m_currentFlag, configCode, pageCode, 46, this);
		}
		else if(m_currentFlag.equals(S_HOT))
		{
			String content = JsonLocalCache.getInstance().getData("home_hot");
			if(!AppTools.isNull(content))
			{
				parseWorksData(content,false);
				refreshMainBoardList(boardRsp.m_boardList);
			    ProgressBar pb = (ProgressBar) mAct.findViewById(R.id.pb_main);
			    if(pb != null) pb.setVisibility(View.GONE);
			}
			String configCode = AppTools.getConfigCode(mAct);
			Home.getInstance(mAct).getHomeInterface().queryHomeHot(mAct, m_currentFlag, configCode, pageCode, 46, this);
		}
	}	
	
	/**
	 * 解析主页信息数据
	 */
	private int parseWorksData(String content,boolean isSearch)
	{
		if(boardRsp == null) boardRsp = new QueryMainBoardListResponsePackage();
		int error;
		if(isSearch)
		{
			error = JSONParser.parseHomeSearch(content, boardRsp);
		}
		else
		{
			error = JSONParser.parse(content, boardRsp);
		}
		if(error == 0 && boardRsp.result == 0)
		{
			m_currentPage = boardRsp.page_code;
			m_pageCount = boardRsp.page_count;
		}
		else
		{
			AppTools.showTost(R.string.ack_system_error);
			error = -1;
		}
		return error;
	}
	
	/**
	 * 刷新主面板列表信息
	 */
	private void refreshMainBoardList(ArrayList<MainBoardInfo> boardList)
	{
		if(boardList == null)
		{
			boardList = new ArrayList<MainBoardInfo>();
		}
		if(mHomeNewAdapter == null)
		{
			mHomeNewAdapter = new PinnedHeaderNewAdapter(this,boardList,this);
			mHomeNewAdapter.setHeadHeight(mHeadViewHeight);
		}
		else
		{
			mHomeNewAdapter.changeBoardList(boardList);
		}
		// The first attach also makes the adapter the scroll listener. Later refreshes re-measure
		// the header instead, so the adapter gets its current height.
		if(mListView.getAdapter() == null)
		{
			mListView.setAdapter(mHomeNewAdapter);
			mListView.setOnScrollListener(mHomeNewAdapter);
		}
		else
		{
			mHeadView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			mHeadViewHeight = mHeadView.getMeasuredHeight();
			mHomeNewAdapter.setHeadHeight(mHeadViewHeight);
		}
		CommonUI.hideProgressView();
		mListView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Reports the screen band the host should leave to this fragment's own touch handling. While
	 * the tag is dragged, the band is 0 to mScreenHeight. Otherwise it is the banner's vertical
	 * extent below the bar. For example, banner top 300, bar 100 and height 384 give [200, 584]. A
	 * top of -400 gives -500+384 < 0, and the method returns null. If no banner exists, the list
	 * is empty.
	 */
	@Override
	public ArrayList<int[]> getRestrictedSpace()
	{
		ArrayList<int[]> array = new ArrayList<int[]>();
		if(this.isTagTouched)
		{
			int[] yy = {0,mScreenHeight};
			array.add(yy);
		}
		else
		{
			if(mAutoScrollView != null) 
			{
				int[] yy = new int[2];
				int[] xy = new int[2];
				mAutoScrollView.getLocationOnScreen(xy);
	
				if(xy[1] - mBarHeight + mAutoScrollView.getHeight() < 0)
				{
					array = null;
				}
				else
				{
					yy[0] = Math.max(xy[1] - mBarHeight, 0);
					yy[1] = xy[1] - mBarHeight + mAutoScrollView.getHeight();
					array.add(yy);
				}
			}		
		}
		return array;
	}
	
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if(id == R.id.iv_search)
		{
			Bundle b = new Bundle();
			b.putInt("key_search_type", 1);
			Home.getInstance(mAct).getHomeView().appShowWindow(mAct, N_SearchAct.class,b);
		}
		else if(id == R.id.tv_options_left)
		{
			if(!m_currentFlag.equals(S_HOT))
			{
				m_currentFlag = S_HOT;
				m_currentPage = 1;
				changeOptionsStatus();
				queryMainBoardList(m_currentPage);
			}
		}
		else if(id == R.id.tv_options_right)
		{
			if(!m_currentFlag.equals(S_NEW))
			{
				m_currentFlag = S_NEW;
				m_currentPage = 1;
				changeOptionsStatus();
				queryMainBoardList(m_currentPage);
			}
		}
		else if(id == 8212)
		{
			// Id 8212 is the banner page click. The view tag must be an Integer, used as an index
			// into the recommend list.
			if(v.getTag() == null || !(v.getTag() instanceof Integer)) return ;
			if(mBannerClickHelp == null) mBannerClickHelp = new BannerClickHelp(mAct,mScreenWidth);
			if(mRecommendResponse == null || mRecommendResponse.m_recommendList == null) return ;
			HomeRecommendInfo hInfo = mRecommendResponse.m_recommendList.get((Integer)v.getTag());
			if(hInfo != null)
			{
				String site_info = "";
				String site_code = "";
				// Each recommend type opens its own screen and sets site_info and site_code, which
				// are reported with the entry's 1-based position after the branch. Types not
				// handled here, and module types not listed, open nothing but are still reported
				// with empty strings.
				if(hInfo.m_recommendType == 2)
				{
					PopularizeInfo act = (PopularizeInfo)hInfo.m_info;
					switch(act.module_type)
					{
					case 1:
					case 2:
					case 4:
					case 8:
					case 9:
					case 10:
					case 11:
						site_info = act.act_name;
						site_code = act.act_code;
						mBannerClickHelp.onPopularizeItemClick(v, act);
						break;
					case 6:
						site_info = "MV";
						site_code = "mv";
						mAct.menuChanged(R.drawable.ack_n_menu_3);
						break;
					case 7:
						site_info = "每日一星";
						site_code = "day_star";
						Home.getInstance(mAct).getHomeView().appShowWindow(mAct, DailyStarAct.class);
						break;
					default:
						break;
					}
				}
				else if(hInfo.m_recommendType == 3)
				{
					site_info = "每日一星";
					site_code = "day_star";
					Home.getInstance(mAct).getHomeView().appShowWindow(mAct, DailyStarAct.class);
				}
				else if(hInfo.m_recommendType == 1)
				{
					site_info = "广告";
					site_code = "ad";
					AdRecommendInfo ad = (AdRecommendInfo)hInfo.m_info;
					String url = ad.m_url; 
					// A missing or empty ad URL returns before the startAction report.
					if(url == null || "".equals(url)) return ;
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");    
					Uri content_url = Uri.parse(url);   
					intent.setData(content_url);
					startActivity(intent);
				}
				else if(hInfo.m_recommendType == 4)
				{
					// Copies the special entry's fields into a HomeSubjectInfo, which is passed as
					// the "subjectExtra" extra.
					HomeSubjectInfo subj = new HomeSubjectInfo();	 
					SpecialRecommendInfo special = (SpecialRecommendInfo)hInfo.m_info;
					subj.m_special_id = special.m_specialID;
					subj.m_special_info = special.m_specialInfo;
					subj.m_special_logo = special.m_specialLogo;
					subj.m_special_name = special.m_specialName;
					subj.m_special_type = special.mSpecialType;
					site_info = special.m_specialName;
					site_code = special.m_specialID + "";
					Intent intent = new Intent(mAct, N_SubjectListAct.class);
					intent.putExtra("subjectExtra", subj);
					startActivity(intent);
				}
				else if(hInfo.m_recommendType == 5)
				{
					UserRecommendInfo user = (UserRecommendInfo)hInfo.m_info;
					site_info = user.m_userID;
					site_code = "";
					Bundle bundle = new Bundle();
					bundle.putString("key_user_id", user.m_userID);
					
					Home.getInstance(mAct).getHomeView().appShowWindow(mAct,
							N_UZoneAct.class, bundle);
				}
				else if(hInfo.m_recommendType == 6)
				{
					WorksRecommendInfo work = (WorksRecommendInfo)hInfo.m_info;
					site_info = work.m_worksID;
					site_code = "";
					Bundle bundle = new Bundle();
					bundle.putString("key_works_id", work.m_worksID);
					Home.getInstance(mAct).startWorksPlayActivity(mAct, bundle);
				}
				else if(hInfo.m_recommendType == 7)
				{
					MvRecommendInfo mv = (MvRecommendInfo)hInfo.m_info;
					site_info = mv.m_mediaName;
					site_code = mv.media_code;
					Bundle bundle = new Bundle();
					bundle.putString("mv_name", mv.m_mediaName);
					bundle.putString("mv_url", mv.m_mediaUrl);
					Home.getInstance(mAct).getHomeView().appShowWindow(mAct, N_MvPlayActivity.class, bundle);
				}
				else if(hInfo.m_recommendType == 8)
				{
					mAct.menuChanged(R.drawable.ack_n_menu_3);
					site_info = "MV";
					site_code = "mv";
				}
				Home.getInstance(mAct).startAction("recommend_banner", 
						mRecommendResponse.m_recommendList.indexOf(hInfo) + 1, site_code, site_info);
			}
		}
		else if(id == R.id.home_bar_text)
		{
			mAct.menuChanged(R.drawable.ack_n_menu_8);
		}
		else if(id == R.id.home_tag_close)
		{
			hideTagWindow();
		}
	}
	
	/**
	 * 修改选项卡状态
	 */
	private void changeOptionsStatus()
	{
		TextView tvLeft = (TextView)mMainLayout.findViewById(R.id.tv_options_left);
		TextView tvRight = (TextView)mMainLayout.findViewById(R.id.tv_options_right);
		// The selected tab gets the filled background and the normal text colour; the other
		// becomes transparent with red text.
		if(m_currentFlag.equals(S_HOT))
		{
		    tvLeft.setBackgroundResource(R.drawable.ack_new_options_left);
		    tvLeft.setTextColor(getResources().getColor(R.color.ack_new_text_color));
		    tvRight.setBackgroundColor(Color.TRANSPARENT);
		    tvRight.setTextColor(getResources().getColor(R.color.ack_new_text_red));
		}
		else 
		{
			tvLeft.setBackgroundColor(Color.TRANSPARENT);
			tvLeft.setTextColor(getResources().getColor(R.color.ack_new_text_red));
			tvRight.setBackgroundResource(R.drawable.ack_new_options_right);
			tvRight.setTextColor(getResources().getColor(R.color.ack_new_text_color));			
		}
	}
	
	/**
	 * 读取图片
	 */
	private void loadBannerImg()
	{
		if(mRecommendResponse != null && mRecommendResponse.m_recommendList.size() >= 0)
		{
			if(mAutoScrollSources == null)
			{
				mAutoScrollSources = new ArrayList<String>();
			}
			else
			{
				mAutoScrollSources.clear();
			}
			for(HomeRecommendInfo info : mRecommendResponse.m_recommendList)
			{
				if(info.m_recommendType == 2)
				{
					String logoUrl = info.m_logo;
					if(!AppTools.isNull(logoUrl))
					{
						logoUrl = AppTools.getLV2Url(logoUrl, 0);
						mAutoScrollSources.add(logoUrl);
					}
				}
				else
				{
					String logo = info.m_logo;
					if(!AppTools.isNull(logo))
					{
						logo = AppTools.getLV2Url(logo,0);
						if(info.m_recommendType == 3)
						{
							mDailyStarBgLog = logo;
							// A non-null return is used right away. Otherwise onFLoaded handles
							// the bitmap when it arrives under the same URL tag.
							mDailyStarBg = mLoadImg.load(logo, logo, 0, 0, this);
							if(mDailyStarBg != null)
							{
								getDialyStarBitmap();
							}
						}
						else
						{
							mAutoScrollSources.add(logo);
						}
					}
				}
			}
			// The banner is filled only once both replies are in. If both daily-star URLs are
			// known, it also needs the combined file name. Otherwise it is filled without the
			// star, e.g. when the logo list held no "star_day" entry.
			if(mAutoScrollView != null && mIsDialyIconBack && mIsDialyBgBack)
			{
				if(!AppTools.isNull(mDailyStarBgLog) && !AppTools.isNull(mDailyStarLog))//每日一星必须同时存在图片和Log
				{
					if(!AppTools.isNull(mComplexStarLogo))
					{
						setAutoScorllViewData();
					}
				}
				else
				{
					setAutoScorllViewData();
				}
			}
		}
	}
	
	/**
	 * 拼接每日一星图片
	 */
	private boolean getDialyStarBitmap()
	{
		boolean result = false;
		if(!AppTools.isNull(mDailyStarLog) && !AppTools.isNull(mDailyStarBgLog))
		{
			if(mDailyStarBg != null && mDailyStarIcon != null)
			{
				mComplexStarLogo = complexDialyStarLogo();
				if(mComplexStarLogo != null)
				{
					if(!mComplexStarLogo.equals(AppTools.getDayStarLogoFromCache()))
					{
						//判断本地缓存的文件logo url和地址是否一致；
						//不一致则进行处理
						Bitmap newBitmap = Bitmap.createBitmap(mScreenWidth, mScreenWidth * 24 / 45, Bitmap.Config.RGB_565);
						Canvas canvas = new Canvas(newBitmap);
						//处理icon
						float scaleWidth;
						Matrix matrix = new Matrix();
						int needWidth = mScreenWidth * 24 / 45;
						scaleWidth = ((float) needWidth) / mDailyStarIcon.getWidth();
						matrix.postScale(scaleWidth, scaleWidth);// 长和宽放大缩小的比例
						// This takes an area as wide as the icon, and at most as tall as it is
						// wide, from its top left before scaling.
						Bitmap star = Bitmap.createBitmap(mDailyStarIcon, 0, 0, mDailyStarIcon.getWidth(), Math.min(mDailyStarIcon.getWidth(), mDailyStarIcon.getHeight()),matrix, true);
						// The scaled icon is right-aligned. For example, a 200 px icon scales by
						// 1.92 to 384 px wide and is drawn at x = 720-384 = 336.
						canvas.drawBitmap(star, mScreenWidth - star.getWidth(), 0, null);
						//处理背景
						int bgWidth = mDailyStarBg.getWidth();
						int bgHeight = mDailyStarBg.getHeight();	
						// The background is scaled to the screen width, e.g. a 1080 px background
						// on a 720 px screen scales by 0.667. A zero width falls back to a factor
						// of screen width over 720.
						if(bgWidth != 0)
						{
							scaleWidth = ((float) mScreenWidth) / bgWidth;
						}
						else
						{
							scaleWidth = mScreenWidth / (float)720;
						}
						Matrix matrix1 = new Matrix();
						matrix1.postScale(scaleWidth, scaleWidth);
						Bitmap starBg = Bitmap.createBitmap(mDailyStarBg, 0, 0, bgWidth == 0 ? mScreenWidth : bgWidth,bgHeight == 0 ? needWidth : bgHeight, matrix1, true);
						// Drawn after the icon at the origin, so it lies over the icon on the
						// canvas.
						canvas.drawBitmap(starBg, 0, 0, null);
						canvas.save(Canvas.ALL_SAVE_FLAG);
						canvas.restore();
						// Saved under mComplexStarLogo, so the next call with the same two URLs
						// skips redrawing.
						AppTools.saveDayStarToFlieCache(mComplexStarLogo, newBitmap);
					}
					if(!mAutoScrollSources.contains(mComplexStarLogo))
					{
						mAutoScrollSources.add(mComplexStarLogo);
					}
					result = true;
				}
			}
		}
		return result;
	}
	
	/**
	 * 每日一星得到LOGO
	 */
	private String complexDialyStarLogo()
	{
		String result = null;
		if(!AppTools.isNull(mDailyStarLog) && !AppTools.isNull(mDailyStarBgLog))
		{
			String md5 = CommonTools.md5(mDailyStarBgLog+mDailyStarLog);
			result = AsyncLoadImage.getURLCacheFullFileName(md5)+".jpg";
		}
		return result;
	}
	
	/**
	 * 解析首页返回数据
	 * @param content
	 */
	private int parseRecommend(String content)
	{
		if(mRecommendResponse == null)
		{
			mRecommendResponse = new HomeRecommedResonpse();
		}
		int error = JSONParser.parse(content, mRecommendResponse);
		if(error != 0 || mRecommendResponse.result != 0)
		{
			AppTools.showTost(R.string.ack_system_error);
			error = -1;
		}
		return error;
	}
	
	/**
	 * 显示视图
	 * @param view
	 * @param visibility
	 */
	private void setVisible(View view,int visibility)
	{
		if(view != null && view.getVisibility() != visibility)
		{
			if(mAnimationIn == null)
			{
				mAnimationIn = AnimationUtils.loadAnimation(mAct, R.anim.ack_alpha_in_home);
			}
			if(visibility == View.VISIBLE)
			{
				view.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public ListView getListView()
	{
		return mListView;
	}

	@Override
	public void onFLoaded(Bitmap bitmap, Object tag)
	{
		if(tag != null)
		{
			if(tag instanceof String)
			{
				if(!AppTools.isNull(mDailyStarLog) && ((String)tag).equals(mDailyStarLog))
				{
					mDailyStarIcon = bitmap;
					boolean isSuccess = getDialyStarBitmap();
					if(isSuccess && mAutoScrollView != null)
					{
						setAutoScorllViewData();
					}
				}
				if(!AppTools.isNull(mDailyStarBgLog) && ((String)tag).equals(mDailyStarBgLog))
				{
					mDailyStarBg = bitmap;
					boolean isSuccess = getDialyStarBitmap();
					if(isSuccess && mAutoScrollView != null)
					{
						setAutoScorllViewData();
					}
				}
			}
			else
			{
				View v = mListView.findViewWithTag(tag);
				View child = null;
				View tagImage = null;
				
				// In a FrameLayout row, child 1 is the image and child 2 an overlay shown with it;
				// a bare ImageView is used directly.
				if(v instanceof FrameLayout)
				{
					FrameLayout frame = (FrameLayout)mListView.findViewWithTag(tag);
					if(frame != null)
					{
						child = (ImageView) frame.getChildAt(1);
						tagImage = (ImageView)frame.getChildAt(2);
					}
				}
				else if(v instanceof ImageView)
				{
					child = v;
				}
				if(child != null && child instanceof ImageView)
				{
					setVisible(child, View.VISIBLE);
					((ImageView) child).setImageBitmap(bitmap);
					if(tagImage != null)
					{
						setVisible(tagImage, View.VISIBLE);
					}
					
				}	
			}
		}
	}
	
	@Override
	public void onFHttpRespondContent(int what, int code, String content, Header[] headers, Object tag)
	{
		// Every reply hides the main progress bar first, whatever its number.
		ProgressBar pb = (ProgressBar) mAct.findViewById(R.id.pb_main);
		if(pb != null) pb.setVisibility(View.GONE);
		// Reply 87 is cached under "home_new" and reply 89 under "home_hot", the keys
		// queryMainBoardList reads for the two tabs. Only successful parses are cached and shown.
		if(what == 87)
		{
			int error = parseWorksData(content,false);
			if(error == 0)
			{
				JsonLocalCache jCache = JsonLocalCache.getInstance();
				jCache.addData("home_new",content);
				refreshMainBoardList(boardRsp.m_boardList);
			}
		}
		else if(what == 89)
		{
			int error = parseWorksData(content,false);
			if(error == 0)
			{
				JsonLocalCache jCache = JsonLocalCache.getInstance();
				jCache.addData("home_hot",content);
				refreshMainBoardList(boardRsp.m_boardList);
			}
		}
		else if(what == 91 || what == 70)
		{
			// 搜索结果在此不处理
		}
		else if(65 == what)
		{
			QueryNotifyResponsePackage value = new QueryNotifyResponsePackage();
			int error = JSONParser.parse(content, value);
			if(error == 0 && value.result == 0)
			{
				String titleName = "";
				// An empty notice list clears the bar; otherwise the first notice's text is shown.
				if(value.m_notify_list.size() > 0)
				{
					titleName = value.m_notify_list.get(0).m_content;
				}
				mTitleName.setText(titleName);
			}
		}
		else if(what == 133)
		{
			// Marked as arrived before parsing, so a failed reply still lets loadBannerImg proceed
			// without the star.
			mIsDialyIconBack = true;
			QueryBoardLogoListResponsePackage rsp = new QueryBoardLogoListResponsePackage();
			int error = JSONParser.parse(content, rsp);
			if(error == 0 && rsp.result == 0)
			{
				for(BoardLogo logo : rsp.m_boardList)
				{
					// If several entries are typed "star_day", the last one wins.
					if("star_day".equals(logo.m_type))
					{
						mDailyStarLog = logo.m_logo;
					}
				}
				if(!AppTools.isNull(mDailyStarLog))
				{
					mDailyStarIcon = mLoadImg.load(AppTools.getTagImageUrl(mDailyStarLog, 1),mDailyStarLog, 0, 0, this);
					if(mDailyStarIcon != null)
					{
						boolean isSuccess = getDialyStarBitmap();
						if(isSuccess && mAutoScrollView != null)
						{
							setAutoScorllViewData();
						}
					}
				}
			}
		}
		else if(what == 224)
		{
			// Marked before parsing; an empty or failed recommend list never calls loadBannerImg,
			// so the banner stays unfilled.
			mIsDialyBgBack = true;
			int error = parseRecommend(content);
			if(error == 0)
			{
				if(mRecommendResponse.m_recommendList != null && mRecommendResponse.m_recommendList.size() > 0)
				{
					loadBannerImg();					
				}
			}
		}else if(what == 238)
		{
			mTagInfo = new HomeTagInfo();
			int error = JSONParser.parse(content, mTagInfo);
			if(error == 0 && mTagInfo.result == 0)
			{
				showTagWindow();
			}
		}
	}
	
	@Override
	public void onFException(int what, Exception e, Object tag)
	{
		ProgressBar pb = (ProgressBar) mAct.findViewById(R.id.pb_main);
		if(pb != null) pb.setVisibility(View.GONE);
	}
	
	private View.OnTouchListener mTagTouchListener = new View.OnTouchListener()
	{
		
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Margins are read before any change; each move adds the finger's offset from the down
			// point to them.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSmallTag.getLayoutParams();
			int mLeft = params.leftMargin;
			int mTop = params.topMargin;
			// Slot 13 is RelativeLayout.CENTER_IN_PARENT, and -1 is RelativeLayout.TRUE. If the
			// tag is still centred, the rule is dropped and its drawn position copied into the
			// margins so dragging starts where it appears.
			if(params.getRules()[13] == -1)
			{
				params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
				params.leftMargin = mSmallTag.getLeft();
				params.topMargin = mSmallTag.getTop();
			}
			switch(event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				isTagTouched = true;
				mHoldX = (int)event.getX();
				mHoldY = (int)event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				int x = (int)event.getX();
				int y = (int)event.getY();
				int subX = x - mHoldX;
				int subY = y - mHoldY;
				// Example: left margin 100, down at x 20, move to x 50 gives 130. Margins are then
				// clamped inside the screen width and layout height; with a 720 px screen and a
				// 200 px tag, 600 becomes 520.
				params.leftMargin = mLeft +  subX;
				params.topMargin = mTop +  subY;
				if(params.leftMargin < 1)
				{
					params.leftMargin = 0;
				}
				if(params.leftMargin + mSmallTag.getWidth() > mScreenWidth - 1)
				{
					params.leftMargin = mScreenWidth - mSmallTag.getWidth();
				}
				if(params.topMargin < 1)
				{
					params.topMargin = 0;
				}
				if(params.topMargin + mSmallTag.getHeight() > mMainLayout.getHeight())
				{
					params.topMargin = mMainLayout.getHeight() - mSmallTag.getHeight();
				}
				mSmallTag.setLayoutParams(params);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isTagTouched = false;
				break;
			}			
			// Returning true consumes every touch, so the tag does not pass touches through to
			// views beneath it.
			return true;
		}
	};
	
	/**
	 * The static ACKApplication.isShowTag flag allows one display until it is reset, and
	 * handlerResume stops sending request 238 while it is set. Ranks above 99999 show as "99999+",
	 * e.g. 123456.
	 */
	private void showTagWindow()
	{
		if(mTagInfo != null && !ACKApplication.isShowTag)
		{
			ACKApplication.isShowTag = true;
			TextView mLevel = (TextView) mSmallTag.findViewById(R.id.home_tag_level);
			TextView mKG = (TextView) mSmallTag.findViewById(R.id.home_tag_K);
			TextView mTopList = (TextView) mSmallTag.findViewById(R.id.home_tag_top);
			TextView mNewList = (TextView) mSmallTag.findViewById(R.id.home_tag_new);
			String s;
			if(mTagInfo.rank_no > 99999)
			{
				s = "99999+";
			}
			else
			{
				s = mTagInfo.rank_no +"";
			}
			mLevel.setText(Html.fromHtml(
					"<a>您当前为</a>" +
					"<h6><font color=\"#f0454f\">" + 
					mTagInfo.grade_name + 
					"</h6>" +
					"<a>称号</a>"));
			mKG.setText(Html.fromHtml("<a>K歌达人榜：</a><a><font color=\"#f0454f\">" + s + "</a>"));
			mTopList.setText(Html.fromHtml("<a>最高作品排名：</a><a><font color=\"#f0454f\">" + mTagInfo.high_rank + "</a>"));
			mNewList.setText(Html.fromHtml("<a>最新作品排名：</a><a><font color=\"#f0454f\">" + mTagInfo.new_rank + "</a>"));
			mSmallTag.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Hides without clearing isShowTag, so closing the tag does not bring it back on the next
	 * resume.
	 */
	private void hideTagWindow()
	{
		if(mSmallTag != null)
		{
			mSmallTag.setVisibility(View.GONE);
		}
	}	
}
