/*
 * Shows one leaderboard screen, chosen by a string extra in the launching intent: hot, newest or
 * flower-ranked people, hot or random works, or works of one category. Setup waits for the first
 * onResume. It reads the extras, loads the cached page-1 text and title, draws that cached page,
 * then asks the home interface for fresh data. Replies come back through onHttpRespondContent,
 * keyed by a numeric request type. The parse methods set m_currentPage from the reply's page code.
 * The refresh methods build an adapter on page 1 and append on later pages. Reaching the list's
 * end requests the next page, and a stopped scroll loads avatars for the visible rows.
 */
package com.torrono.imusic.kalaok.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.adapter.N_kalaxiuRolesAdapter;
import com.torrono.imusic.kalaok.adapter.N_kalaxiuRolesHotAdapter;
import com.torrono.imusic.kalaok.adapter.N_kalaxiuWorksAdapter;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryMainBoardListResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryPlayerInfoResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryUserBoardListResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryUserRankingResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryWorksTypeResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.MainBoardInfo;
import com.torrono.imusic.kalaok.model.PlayerInfo;
import com.torrono.imusic.kalaok.model.UserBoardInfo;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.view.CircleDrawable;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;

public class N_BoardListAct extends BaseActivity implements OnHttpResponseListener, AsyncLoadImage.CallBack, View.OnClickListener, AbsListView.OnScrollListener {

	/**
	 * Intent extra whose value must be one of the KEY_KALAXIU_* board constants below; it drives
	 * every branch in onResume, initData, onScroll and onHttpRespondContent.
	 */
	public static final String KEY_KALAXIU_FLAG = "key_kalaxiu_flag";

	public static final String KEY_KALAXIU_WORK_HOT = "key_kalaxiu_work_hot";
	public static final String KEY_KALAXIU_WORK_RAN = "key_kalaxiu_work_ran";
	public static final String KEY_KALAXIU_PERSON_HOT = "key_kalaxiu_person_hot";
	public static final String KEY_KALAXIU_PERSON_FLOWERS = "key_kalaxiug_person_flowers";
	public static final String KEY_KALAXIU_PERSON_NEW = "key_kalaxiu_person_new";
	public static final String KEY_KALAXIU_WORK_CLASSIFY = "key_kalaxiu_work_classify";
	/**
	 * Only read for the category board: the category code sent with each queryWorksByType request,
	 * and the title shown in the header.
	 */
	public static final String KEY_TYPE_CODE = "key_kalaxiu_type_code";
	public static final String KEY_TYPE_NAME = "key_kalaxiu_type_name";

	// 作品
	private ListView m_worksList;
	// 人物
	private ListView m_psersonalList;
	// 当前以加载完成最大页数
	private int m_currentPage = 1;
	/**
	 * Only one of these three adapters is active, chosen by the board flag: works boards, the
	 * newest-people board, or the hot and flower people boards.
	 */
	private N_kalaxiuWorksAdapter m_worksAdapter;
	private N_kalaxiuRolesAdapter m_personalAdapter;
	private N_kalaxiuRolesHotAdapter m_roleHotAdapter;
	private AsyncLoadImage m_load;
	/**
	 * Reused for every works page, so page_code and page_count here describe the last works reply
	 * that parsed; onScroll reads them to decide whether to page.
	 */
	private QueryMainBoardListResponsePackage m_boardWorksRsp;
	private QueryUserBoardListResponsePackage m_boardPsersonalRsp;
	/**
	 * Default used when the activity starts with no extras at all.
	 */
	private String m_currentPageFlag = KEY_KALAXIU_PERSON_HOT;
	private String m_userID;
	private String m_typeCode;
	/**
	 * Holds the cached reply text, not a path: it is parsed as JSON and compared with fresh reply
	 * content. It stays null when reading the cache throws.
	 */
	private String m_cacheFile;
	/**
	 * Set in onCreate so the first onResume alone runs setup and the first queries; later resumes
	 * keep the lists as they are.
	 */
	private boolean m_isFristCreate = false;
	/**
	 * Checked by queryUserPlayInfo, queryWorksByType and queryWorksType so no request or progress
	 * view starts while the screen is paused.
	 */
	private boolean m_isOnPause = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the layout is inflated here; views are looked up later in initView, during the
		// first onResume.
		setContentView(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_activity_kalaxiu_home"));
		m_isFristCreate = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppTools.showGlobalControl();
		m_isOnPause = false;
		// Each branch paints any cached first page, then requests page m_currentPage (1 at this
		// point). The person list types are 0 hot, 1 newest, 2 flowers, the same values onScroll
		// uses.
		if (m_isFristCreate) {
			m_isFristCreate = false;
			initData();
			initView();
			initListener();
			if (KEY_KALAXIU_PERSON_HOT.equals(m_currentPageFlag)) {
				// The hot and flower boards show the user's own rank. Without cached player info,
				// that info is fetched first; its reply (type 5) then calls queryRanking.
				PlayerInfo player_info = Home.getInstance(N_BoardListAct.this).getHomeModel().getPlayerInfo();
				if (player_info == null) {
					queryUserPlayInfo();
				} else {
					queryRanking();
				}
				queryBoardUserListDelay(0, m_userID, m_currentPage);
			} else if (KEY_KALAXIU_PERSON_NEW.equals(m_currentPageFlag)) {
				// The newest-people board has no personal rank header, so it is hidden.
				hidePersonalLayout();
				queryBoardUserListDelay(1, m_userID, m_currentPage);
			} else if (KEY_KALAXIU_WORK_HOT.equals(m_currentPageFlag)) {
				hidePersonalLayout();
				m_worksList.setVisibility(View.VISIBLE);
				m_psersonalList.setVisibility(View.GONE);
				// The board id "all" selects the hot works board and "random_look" the random one;
				// onScroll sends the same ids for later pages.
				queryBoardWorksListDelay("all", m_userID, m_currentPage);
			} else if (KEY_KALAXIU_WORK_RAN.equals(m_currentPageFlag)) {
				hidePersonalLayout();
				m_worksList.setVisibility(View.VISIBLE);
				m_psersonalList.setVisibility(View.GONE);
				queryBoardWorksListDelay("random_look", m_userID, m_currentPage);
			} else if (KEY_KALAXIU_WORK_CLASSIFY.equals(m_currentPageFlag)) {
				hidePersonalLayout();
				m_worksList.setVisibility(View.VISIBLE);
				m_psersonalList.setVisibility(View.GONE);
				// The category board has no cache and goes straight to the network with a progress
				// view.
				queryWorksByType(m_currentPage, m_typeCode);
			} else if (KEY_KALAXIU_PERSON_FLOWERS.equals(m_currentPageFlag)) {
				PlayerInfo player_info = Home.getInstance(N_BoardListAct.this).getHomeModel().getPlayerInfo();
				if (player_info == null) {
					queryUserPlayInfo();
				} else {
					queryRanking();
				}
				queryBoardUserListDelay(2, m_userID, m_currentPage);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Global controls are hidden while paused and shown again in onResume.
		AppTools.hideGlobalControl();
		m_isOnPause = true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 初始化数据
	 */
	protected void initData() {
		// Bundle.getString returns null for a missing key. If extras exist without the flag,
		// m_currentPageFlag becomes null and none of the flag comparisons in this method or in
		// onResume match.
		m_userID = Home.getInstance(N_BoardListAct.this).getHomeModel().getUserId();
		Bundle b = getIntent().getExtras();
		if (b != null) {
			m_currentPageFlag = b.getString(KEY_KALAXIU_FLAG);
			if (KEY_KALAXIU_WORK_CLASSIFY.equals(m_currentPageFlag)) {
				m_typeCode = b.getString(KEY_TYPE_CODE);
				String type_name = b.getString(KEY_TYPE_NAME);
				// Falls back to a fixed title when the caller gave no category name.
				CommonUI.setTextViewString(N_BoardListAct.this, R.id.tv_title, type_name == null ? "个性榜" : type_name);
			}
		}
		// 人物榜
		if (KEY_KALAXIU_PERSON_HOT.equals(m_currentPageFlag)) {
			try {
				// An IOException is swallowed and leaves m_cacheFile null. The page-1 cache step
				// then does nothing, and only the network reply fills the list.
				m_cacheFile = AppTools.getWorksCacheFile("personal_hot");
			} catch (IOException e) {
			}
			CommonUI.setTextViewString(N_BoardListAct.this, R.id.tv_title, getResources().getString(R.string.ack_title_hot_hipster));
		}
		if (KEY_KALAXIU_PERSON_FLOWERS.equals(m_currentPageFlag)) {
			try {
				m_cacheFile = AppTools.getWorksCacheFile("personal_flowers");
			} catch (IOException e) {
			}
			CommonUI.setTextViewString(N_BoardListAct.this, R.id.tv_title, getResources().getString(R.string.ack_title_hot_flower));
		}
		if (KEY_KALAXIU_PERSON_NEW.equals(m_currentPageFlag)) {
			try {
				m_cacheFile = AppTools.getWorksCacheFile("personal_new");
			} catch (IOException e) {
			}
			CommonUI.setTextViewString(N_BoardListAct.this, R.id.tv_title, getResources().getString(R.string.ack_title_hot_person));
		}
		// 作品榜
		if (KEY_KALAXIU_WORK_HOT.equals(m_currentPageFlag)) {
			try {
				m_cacheFile = AppTools.getWorksCacheFile("works_only_hot");
			} catch (IOException e) {
			}
			CommonUI.setTextViewString(N_BoardListAct.this, R.id.tv_title, getResources().getString(R.string.ack_title_hot_work));
		}
		if (KEY_KALAXIU_WORK_RAN.equals(m_currentPageFlag)) {
			try {
				// The cache name must match the one onHttpRespondContent saves under for this
				// board, or the next start would read stale or empty data.
				m_cacheFile = AppTools.getWorksCacheFile("works_week_hot");
			} catch (IOException e) {
			}
			CommonUI.setTextViewString(N_BoardListAct.this, R.id.tv_title, this.getResources().getString(R.string.ack_title_random_look));
		}
		// Shared image loader passed to every adapter, and also used for the header avatar and the
		// avatars loaded after a scroll stops.
		m_load = AsyncLoadImage.getAysncLoadImageInstance(N_BoardListAct.this);
	}

	protected void initView() {
		m_worksList = (ListView) findViewById(R.id.lv_kalaxiu_home);
		m_psersonalList = (ListView) findViewById(R.id.lv_kalaxiu_personal_list);
		if (KEY_KALAXIU_PERSON_FLOWERS.equals(m_currentPageFlag)) {
			// The flower board relabels the header value as a flower count; refreshRanking sets
			// the same label again.
			CommonUI.setTextViewString(N_BoardListAct.this, R.id.tv_exp_tag, "鲜花：");
		}

	}

	protected void initListener() {
		// The menu icon acts as back; the personal header row and the avatar button both open the
		// user's own zone.
		CommonUI.setViewOnClick(N_BoardListAct.this, R.id.iv_menu, this);
		CommonUI.setViewOnClick(N_BoardListAct.this, R.id.layout_mine, this);
		CommonUI.setViewOnClick(N_BoardListAct.this, R.id.ib_head, this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_menu) {
			onBackPressed();
		} else if (id == R.id.layout_mine) {
			AppTools.gotoMineZone(N_BoardListAct.this);
		} else if (id == R.id.ib_head) {
			AppTools.gotoMineZone(N_BoardListAct.this);
		}
	}

	protected void hidePersonalLayout() {
		CommonUI.setViewVisable(N_BoardListAct.this, R.id.layout_kalaxiu_personal_tag_1, false);
		CommonUI.setViewVisable(N_BoardListAct.this, R.id.layout_mine, false);
		CommonUI.setViewVisable(N_BoardListAct.this, R.id.layout_kalaxiu_personal_tag_2, false);
	}

	protected void showPersonalLayout() {
		CommonUI.setViewVisable(N_BoardListAct.this, R.id.layout_kalaxiu_personal_tag_1, true);
		CommonUI.setViewVisable(N_BoardListAct.this, R.id.layout_mine, true);
		CommonUI.setViewVisable(N_BoardListAct.this, R.id.layout_kalaxiu_personal_tag_2, true);
	}

	/**
	 * 查询用户信息
	 */
	protected void queryUserPlayInfo() {
		// Needs a logged-in user with a non-empty id, and does nothing while paused. The reply
		// arrives as type 5 and is stored in the home model.
		UserInfo userInfo = Home.getInstance(N_BoardListAct.this).getHomeModel().getUserInfo();
		if (userInfo != null) {
			String userId = userInfo.m_user_id;
			if (userId != null && !"".equals(userId) && !m_isOnPause) {
				CommonUI.showProgressView(N_BoardListAct.this);
				Home.getInstance(N_BoardListAct.this).getHomeInterface().queryPlayerInfo(N_BoardListAct.this, userId, N_BoardListAct.this);
			}
		}
	}

	/**
	 * 查询当前用户的排行
	 */
	protected void queryRanking() {
		String userId = Home.getInstance(N_BoardListAct.this).getHomeModel().getUserId();
		if (userId != null) {
			// Order type 0 ranks by the hot measure and 2 by flowers. The reply (type 69) feeds
			// refreshRanking.
			int orderType = 0;
			if (KEY_KALAXIU_PERSON_FLOWERS.equals(this.m_currentPageFlag)) {
				orderType = 2;
			}
			Home.getInstance(N_BoardListAct.this).getHomeInterface().postHotList(N_BoardListAct.this, userId, orderType, N_BoardListAct.this);
		}
	}

	protected void queryBoardWorksListDelay(String boardId, String userId, int page_code) {
		// On page 1 the cached works text, if any, is parsed into m_boardWorksRsp and drawn before
		// the network request. An empty or never-filled list is skipped by refreshBoardWorksList.
		if (m_currentPage == 1) {
			if (m_boardWorksRsp == null) {
				m_boardWorksRsp = new QueryMainBoardListResponsePackage();
			}
			if (KEY_KALAXIU_WORK_HOT.equals(m_currentPageFlag)) {
				if (m_cacheFile != null) {
					parseWorksList(m_cacheFile);
				}
			} else if (KEY_KALAXIU_WORK_RAN.equals(m_currentPageFlag)) {
				if (m_cacheFile != null) {
					parseWorksList(m_cacheFile);
				}
			}
			refreshBoardWorksList(m_boardWorksRsp.m_boardList);
		}
		// The network request is always sent, even when the cache was drawn, so fresh data can
		// replace the cached page.
		queryBoardWorksList(boardId, userId, page_code);
	}

	protected void queryBoardUserListDelay(int type, String userId, int page_code) {
		if (m_currentPage == 1) {
			if (m_boardPsersonalRsp == null) {
				m_boardPsersonalRsp = new QueryUserBoardListResponsePackage();
			}
			// Parsed for every person board. A null cache makes parseUserList return -1 without
			// touching the package, so refreshBoardUserList sees the empty default list and skips
			// it.
			parseUserList(m_cacheFile);
			refreshBoardUserList(m_boardPsersonalRsp.boardUserList);
		}
		queryBoardUserList(type, userId, page_code);
	}

	/**
	 * 作品榜单列表
	 * 
	 * @param m_boardList
	 */
	protected void refreshBoardWorksList(ArrayList<MainBoardInfo> m_boardList) {
		// A null or empty page is ignored, so a failed or empty reply never clears rows already
		// shown.
		if (m_boardList != null && m_boardList.size() != 0) {
			// Page 1 replaces the adapter and registers the scroll listener; any later page
			// appends to the adapter created then.
			if (m_currentPage == 1) {
				m_worksAdapter = new N_kalaxiuWorksAdapter(N_BoardListAct.this, m_boardList, m_load, this);
				m_worksAdapter.setLoadImage(true);
				m_worksList.setAdapter(m_worksAdapter);
				m_worksList.setOnScrollListener(this);
			} else {
				m_worksAdapter.addData(m_boardList);
			}
		}
	}

	/**
	 * 人物榜单
	 * 
	 * @param type
	 * @param userId
	 * @param page_code
	 */
	protected void queryBoardUserList(int type, String userId, int page_code) {
		// Requests 20 rows per page; the reply comes back as type 77.
		Home.getInstance(N_BoardListAct.this).getHomeInterface().queryUserBoardList(N_BoardListAct.this, userId, type, page_code, 20, this);
	}

	/**
	 * 查询作品榜单
	 */
	protected void queryBoardWorksList(String boardId, String userId, int pageCode) {
		// Requests 20 works per page; the reply comes back as type 60. The userId argument is not
		// passed on.
		Home.getInstance(N_BoardListAct.this).getHomeInterface().queryMainBoard(N_BoardListAct.this, boardId, pageCode, 20, this);
	}

	protected void refreshBoardUserList(ArrayList<UserBoardInfo> userList) {
		if (userList != null && userList.size() != 0) {
			// Looked up again in case this runs before initView has set the field.
			if (m_psersonalList == null) {
				m_psersonalList = (ListView) findViewById(R.id.lv_kalaxiu_personal_list);
			}
			if (KEY_KALAXIU_PERSON_HOT.equals(m_currentPageFlag)) {
				// Hot and flower boards use the ranked adapter, with display types 0 and 1. These
				// differ from the request types 0 and 2.
				initRoleHotAdapter(userList, 0);
			} else if (KEY_KALAXIU_PERSON_FLOWERS.equals(m_currentPageFlag)) {
				initRoleHotAdapter(userList, 1);
			} else {
				if (m_currentPage == 1) {
					m_personalAdapter = new N_kalaxiuRolesAdapter(N_BoardListAct.this, userList, m_load, this);
					m_personalAdapter.setLoadImage(true);
					m_psersonalList.setAdapter(m_personalAdapter);
					m_psersonalList.setOnScrollListener(this);
				} else {
					m_personalAdapter.addData(userList);
				}
			}
		}
	}

	private void initRoleHotAdapter(ArrayList<UserBoardInfo> userList, int type) {
		// Page 1 builds a new adapter; later pages append, so this needs a page-1 call to have
		// happened first.
		if (m_currentPage == 1) {
			m_roleHotAdapter = new N_kalaxiuRolesHotAdapter(N_BoardListAct.this, type, userList, m_load, this);
			m_roleHotAdapter.setLoadImage(true);
			m_psersonalList.setAdapter(m_roleHotAdapter);
			m_psersonalList.setOnScrollListener(this);
		} else {
			m_roleHotAdapter.addData(userList);
		}
	}

	/**
	 * 显示排行信息
	 * 
	 * @param rankNo
	 */
	protected void refreshRanking(int rankNo) {
		// Fills the rank header: nickname, sex icon and avatar from the user info, then grade,
		// rank and score from the player info when present.
		PlayerInfo m_player_info = Home.getInstance(N_BoardListAct.this).getHomeModel().getPlayerInfo();
		UserInfo userInfo = Home.getInstance(N_BoardListAct.this).getHomeModel().getUserInfo();
		if (userInfo != null) {
			String sex = userInfo.m_sex;
			TextView tv_singer = (TextView) findViewById(R.id.tv_singer);
			tv_singer.setText(userInfo.m_nick_name);
			if (sex != null) {
				// Only the first letter counts after lowercasing: "M..." shows the male icon,
				// "f..." the female icon, and any other value shows none.
				sex = sex.toLowerCase();
				if (sex.startsWith("m")) {
					tv_singer.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ack_new_sex_male, 0);
				} else if (sex.startsWith("f")) {
					tv_singer.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ack_new_sex_female, 0);
				}
			}
			// 头像按钮设为正方形
			ImageButton headButton = (ImageButton) findViewById(R.id.ib_head);
			// The button is measured first so its height is known, then given that height as width
			// too, making it square.
			AppTools.measureView(headButton);
			int headHeight = headButton.getMeasuredHeight();
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) headButton.getLayoutParams();
			p.width = headHeight;
			p.height = headHeight;
			headButton.setLayoutParams(p);
			// A transparent placeholder shows until an avatar arrives. The userInfo tag is what
			// onLoaded searches for when the loader calls back.
			Drawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
			headButton.setImageDrawable(transparentDrawable);
			headButton.setTag(userInfo);
			headButton.setOnClickListener(this);
			// A non-null result is drawn at once as a circle. Bitmaps handed to onLoaded are drawn
			// there, on the button found by this tag.
			Bitmap logo = m_load.load(AppTools.getTagImageUrl(userInfo.m_logo, 2), userInfo, 0, 0, N_BoardListAct.this);
			if (logo != null) {
				headButton.setImageDrawable(new CircleDrawable(logo, getResources().getDimension(R.dimen.ack_small)));
			}
		}
		if (m_player_info != null) {
			CommonUI.setTextViewString(N_BoardListAct.this, R.id.tv_grade, m_player_info.m_grade_name);
			// The rank is capped for display: 123456 shows as "99999+", 42 as "42".
			CommonUI.setTextViewString(this, R.id.tv_rank, rankNo > 99999 ? "99999+" : rankNo + "");
			if (m_currentPageFlag.equals(KEY_KALAXIU_PERSON_HOT)) {
				CommonUI.setTextViewString(this, R.id.tv_exp, m_player_info.m_exp_val + "");
			} else if (m_currentPageFlag.equals(KEY_KALAXIU_PERSON_FLOWERS)) {
				CommonUI.setTextViewString(this, R.id.tv_exp, m_player_info.m_flower_count + "");
				CommonUI.setTextViewString(N_BoardListAct.this, R.id.tv_exp_tag, "鲜花：");
			}
		}
	}

	/**
	 * 按分类条件查询作品
	 * 
	 * @param pageCode
	 * @param typeCode
	 */
	protected void queryWorksByType(int pageCode, String typeCode) {
		// Skipped while paused; the reply arrives as type 132 and is not cached.
		if (!m_isOnPause) {
			CommonUI.showProgressView(N_BoardListAct.this);
			Home.getInstance(N_BoardListAct.this).getHomeInterface().queryWorksByType(N_BoardListAct.this, typeCode, pageCode, 20, N_BoardListAct.this);
		}
	}

	/**
	 * 查询分类条件
	 */
	protected void queryWorksType() {
		// The reply arrives as type 131.
		if (!m_isOnPause) {
			CommonUI.showProgressView(N_BoardListAct.this);
			Home.getInstance(N_BoardListAct.this).getHomeInterface().queryWorksType(N_BoardListAct.this, m_userID, N_BoardListAct.this);
		}
	}

	protected int parseWorksList(String content) {
		// Returns 0 only when both the JSON parse and the server result code are 0; null content
		// returns -1 and changes nothing.
		int result = -1;
		if (content != null) {
			if (m_boardWorksRsp == null) {
				m_boardWorksRsp = new QueryMainBoardListResponsePackage();
			}
			result = JSONParser.parse(content, m_boardWorksRsp);
			if (result == 0 && m_boardWorksRsp.result == 0) {
				// The page counter follows the page the server says it sent, which lets onScroll
				// request the next one.
				m_currentPage = m_boardWorksRsp.page_code;
			} else {
				// onScroll increments m_currentPage before requesting, so a failed page is undone.
				// For example, a failed page 3 sets the counter back to 2, and the next scroll to
				// the end asks for 3 again. Page 1 fails quietly.
				if (m_currentPage > 1) {
					AppTools.showTost(R.string.ack_system_error);
					m_currentPage--;
				}
				result = -1;
			}
		}
		return result;
	}

	protected int parseUserList(String content) {
		int result = -1;
		if (content != null) {
			// Kept so a failed parse restores the last good list and page code instead of leaving
			// an empty package.
			QueryUserBoardListResponsePackage previous = m_boardPsersonalRsp;
			m_boardPsersonalRsp = new QueryUserBoardListResponsePackage();
			result = JSONParser.parse(content, m_boardPsersonalRsp);
			if (result == 0 && m_boardPsersonalRsp.result == 0) {
				// This package is replaced on every successful call, unlike the works package,
				// which is reused.
				m_currentPage = m_boardPsersonalRsp.pageCode;
			} else {
				m_boardPsersonalRsp = previous;
				if (m_currentPage > 1) {
					AppTools.showTost(R.string.ack_system_error);
					m_currentPage--;
				}
				result = -1;
			}
		}
		return result;
	}

	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {
		if (bitmap != null && tag != null) {
			RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.layout_kalaxiu_home);
			View v = relativeLayout.findViewWithTag(tag);
			if (v != null && v instanceof ImageButton) {
				ImageButton head = (ImageButton) v;
				head.setImageDrawable(new CircleDrawable(bitmap, getResources().getDimension(R.dimen.ack_normal)));
			}
		}
	}

	/**
	 * Scroll position saved by onScroll and read after scrolling stops, to find which rows need
	 * avatars.
	 */
	int m_firstVisibleItem;
	int m_visibleItemCount;
	int m_totalItemCount;
	int m_preFirstVisibleItem;
	int m_preVisibleItemCount;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (totalItemCount > 0) {
			m_firstVisibleItem = firstVisibleItem;
			m_visibleItemCount = visibleItemCount;
			m_totalItemCount = totalItemCount;
			if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
				if (KEY_KALAXIU_WORK_CLASSIFY.equals(m_currentPageFlag)) {
					// The category board also stops at the server's page_count. With page_count 3
					// and page 3 loaded, no further request is made.
					if (m_currentPage <= m_boardWorksRsp.page_code && m_currentPage < m_boardWorksRsp.page_count) {
						queryWorksByType(++m_currentPage, m_typeCode);
					}
				} else {
					// The default "user_ace" is only ever used with isWork false, where the works
					// id is not sent.
					String worFlag = "user_ace";
					int perFlag = 0;
					boolean isWork = false;
					if (KEY_KALAXIU_WORK_HOT.equals(m_currentPageFlag)) {
						worFlag = "all";
						isWork = true;
					} else if (KEY_KALAXIU_WORK_RAN.equals(m_currentPageFlag)) {
						worFlag = "random_look";
						isWork = true;
					} else if (KEY_KALAXIU_PERSON_HOT.equals(m_currentPageFlag)) {
						perFlag = 0;
					} else if (KEY_KALAXIU_PERSON_NEW.equals(m_currentPageFlag)) {
						perFlag = 1;
					} else if (m_currentPageFlag.equals(KEY_KALAXIU_PERSON_FLOWERS)) {
						perFlag = 2;
					}
					if (isWork) {
						// After a request, m_currentPage is one above the last page_code, so
						// repeated scroll events send nothing. For example, page_code 1 and
						// counter 1 request page 2, leaving the counter at 2. Then 2 <= 1 fails
						// until the reply sets page_code to 2.
						if (m_currentPage <= m_boardWorksRsp.page_code) {
							queryBoardWorksList(worFlag, m_userID, ++m_currentPage);
						}
					} else {
						if (m_currentPage <= m_boardPsersonalRsp.pageCode) {
							queryBoardUserList(perFlag, m_userID, ++m_currentPage);
						}
					}
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any scroll state change turns off image loading in the active adapter. When scrolling
		// stops, avatars for the visible rows are fetched here; type 1 means works rows and type 2
		// means person rows.
		if (KEY_KALAXIU_WORK_HOT.equals(m_currentPageFlag) || KEY_KALAXIU_WORK_RAN.equals(m_currentPageFlag)) {
			if (m_worksAdapter != null) {
				m_worksAdapter.setLoadImage(false);
			}
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				initListViewOnScrollChanged(m_worksAdapter, 1);
			}
		} else if (KEY_KALAXIU_PERSON_HOT.equals(m_currentPageFlag) || KEY_KALAXIU_PERSON_FLOWERS.equals(m_currentPageFlag)) {
			if (m_roleHotAdapter != null) {
				m_roleHotAdapter.setLoadImage(false);
			}
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				initListViewOnScrollChanged(m_roleHotAdapter, 2);
			}
		} else {
			if (m_personalAdapter != null) {
				m_personalAdapter.setLoadImage(false);
			}
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				initListViewOnScrollChanged(m_personalAdapter, 2);
			}
		}
	}

	private void initListViewOnScrollChanged(BaseAdapter adapter, int type) {
		if (adapter == null) {
			return;
		}
		// Walks only the rows that were visible at the last onScroll. It stops at the first
		// position whose item is null.
		for (int i = m_firstVisibleItem; i < m_firstVisibleItem + m_visibleItemCount; i++) {
			Object obj = adapter.getItem(i);
			if (obj == null) {
				return;
			}
			if (type == 1) {
				MainBoardInfo info = (MainBoardInfo) obj;
				if (info != null) {
					// A bitmap returned right away is drawn into the row's ImageView, found by
					// searching the list for a view tagged with the same info object, and that
					// view is made visible.
					Bitmap bp = m_load.load(AppTools.getTagImageUrl(info.m_authorLogo, 2), info, 0, 0, this);
					if (bp != null) {
						View v = m_worksList.findViewWithTag(info);
						if (v != null) {
							if (v instanceof ImageView) {
								ImageView iv = (ImageView) v;
								iv.setImageDrawable(new CircleDrawable(bp, getResources().getDimension(R.dimen.ack_small)));
								v.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			} else if (type == 2) {
				UserBoardInfo info = (UserBoardInfo) obj;
				if (info != null) {
					Bitmap bp = m_load.load(AppTools.getTagImageUrl(info.userLogo, 2), info, 0, 0, this);
					if (bp != null) {
						View v = m_psersonalList.findViewWithTag(info);
						if (v != null) {
							if (v instanceof ImageView) {
								ImageView iv = (ImageView) v;
								iv.setImageDrawable(new CircleDrawable(bp, getResources().getDimension(R.dimen.ack_small)));
								v.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onHttpRespondContent(int type, int respondCode, String content, Header[] h, Object tag) {

		// The progress view is hidden for every reply type, before dispatching.
		CommonUI.hideProgressView();

		// Request types: 60 works board, 77 person board, 69 rank, 5 player info, 131 category
		// list, 132 works of one category.
		if (type == 60) {
			int result = parseWorksList(content);
			if (result == 0 && m_boardWorksRsp.result == 0) {
				try {
					// Only page 1 of the hot and random works boards is cached. A reply equal to
					// the cached text returns early, since that page is already drawn. An
					// IOException while saving skips the refresh.
					if (KEY_KALAXIU_WORK_HOT.equals(m_currentPageFlag) && m_currentPage == 1) {
						if (content.equals(m_cacheFile)) {
							return;
						}
						AppTools.saveWorksCacheFile(content, "works_only_hot");
						m_cacheFile = content;
					} else if (KEY_KALAXIU_WORK_RAN.equals(m_currentPageFlag) && m_currentPage == 1) {
						if (content.equals(m_cacheFile)) {
							return;
						}
						AppTools.saveWorksCacheFile(content, "works_week_hot");
						m_cacheFile = content;
					}
					refreshBoardWorksList(m_boardWorksRsp.m_boardList);
				} catch (IOException e) {
				}
			}
		} else if (type == 77) {
			int result = parseUserList(content);
			if (result == 0 && m_boardPsersonalRsp.result == 0) {
				try {
					// Person boards skip only the save when the reply matches the cache; the list
					// is still refreshed, which rebuilds the page-1 adapter.
					if (KEY_KALAXIU_PERSON_HOT.equals(m_currentPageFlag) && m_currentPage == 1) {
						if (content.equals(m_cacheFile)) {
						} else {
							AppTools.saveWorksCacheFile(content, "personal_hot");
							m_cacheFile = content;
						}
					} else if (KEY_KALAXIU_PERSON_NEW.equals(m_currentPageFlag) && m_currentPage == 1) {
						if (content.equals(m_cacheFile)) {
						} else {
							AppTools.saveWorksCacheFile(content, "personal_new");
							m_cacheFile = content;
						}
					} else if (m_currentPageFlag.equals(KEY_KALAXIU_PERSON_FLOWERS) && m_currentPage == 1) {
						if (content.equals(m_cacheFile)) {
						} else {
							AppTools.saveWorksCacheFile(content, "personal_flowers");
							m_cacheFile = content;
						}
					}
					refreshBoardUserList(m_boardPsersonalRsp.boardUserList);
				} catch (IOException e) {
				}
			}
		} else if (type == 69) { // get ranking position
			QueryUserRankingResponsePackage rsp = new QueryUserRankingResponsePackage();
			int result = JSONParser.parse(content, rsp);
			if (result == 0 && rsp.result == 0) {
				refreshRanking(rsp.rankNO);
			}
		} else if (5 == type) { // get player info
			QueryPlayerInfoResponsePackage rsp = new QueryPlayerInfoResponsePackage();
			int result = JSONParser.parse(content, rsp);
			if (result == 0 && rsp.result == 0) {
				// Player info is stored in the shared home model, so the next first resume queries
				// the rank directly. Then the rank is requested.
				Home.getInstance(N_BoardListAct.this).getHomeModel().m_player_info = rsp.m_player_info;
				queryRanking(); // to get ranking position
			}
		} else if (type == 131) {
			QueryWorksTypeResponsePackage rsp = new QueryWorksTypeResponsePackage();
			int result = JSONParser.parse(content, rsp);
			if (result == 0 && rsp.result != 0) {
			}
		} else if (type == 132) {
			// Category pages are drawn as they arrive and never cached.
			int result = parseWorksList(content);
			if (result == 0) {
				refreshBoardWorksList(m_boardWorksRsp.m_boardList);
			}
		}
	}

	@Override
	public void onException(int type, Exception e, Object tag) {
		CommonUI.hideProgressView();
		// Errors on page 1 are silent. On later pages a toast is shown, and paged request types
		// roll back the counter that onScroll already incremented, so the same page is requested
		// again.
		if (m_currentPage > 1) {
			AppTools.showTost(R.string.ack_net_error);
			if (type == 60 || type == 77 || type == 132) {
				m_currentPage--;
			}
		}
	}

}
