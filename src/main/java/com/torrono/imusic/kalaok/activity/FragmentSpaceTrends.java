/*
 * Shows a user's space trends in one ListView under two tabs: works trends and interaction
 * (comment) trends. On activity creation it reads the target user id and unread counts from the
 * held bundle, falling back to the logged-in user's id, then wires the tab and search clicks and
 * requests works trends. Both requests report back through onFHttpRespondContent, which tells them
 * apart by event 207 or 208, parses the JSON into a response package and rebuilds the list
 * adapter. Tapping a tab hides the list until a successful reply shows it again. Bitmaps requested
 * with this fragment as callback come back through onFLoaded and are matched to an ImageView by
 * tag.
 */
package com.torrono.imusic.kalaok.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.adapter.SpaceTrendsAdapter;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryCommentTrendsResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryWorksTrendsResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.CommentTrendsInfo;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.model.WorksTrendsInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.view.CircleDrawable;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 空间首页,动态信息显示页
 */
public class FragmentSpaceTrends extends MainFragment implements OnHttpResponseListener, AsyncLoadImage.CallBack {

	public static final String KEY_USER_LOGO = "key_user_logo";

	/**
	 * Bundle keys under which a caller passes the unread counts for the works and interaction
	 * tabs; initData reads them.
	 */
	public static final String KEY_WORK_NOREAD = "key_work_noread";
	public static final String KEY_SOCIAL_NOREAD = "key_social_noread";

	/**
	 * A positive count shows the tab's tag icon; each count is reset to 0 once its tab's list has
	 * been refreshed.
	 */
	private int mWorkNoRead;
	private int mSocialNoRead;

	private RelativeLayout mMainLayout;
	// 用户ID
	private String m_userID;
	// 显示动态信息列表
	private ListView m_listView;

	// 显示宽度
	private int m_displayWidth;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * The layout is looked up by name through MyReSources and set to fill its parent; later
	 * lookups search either this layout or the activity.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mMainLayout = (RelativeLayout) LayoutInflater.from(mAct).inflate(
				MyReSources.getIdByName(mAct.getApplicationContext(), "layout", "ack_activity_space_home_trends"), null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mMainLayout.setLayoutParams(lp);
		return mMainLayout;
	}
	
	/**
	 * initData must run before refreshNoReadView so the bundle's counts are in place, and initView
	 * before the first query so m_listView exists when the reply arrives.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
		// 初始化显示控件
		initView();
		// 初始化监听器
		initListener();
		refreshNoReadView();
		// 查询作品动态
		queryWorksTrendsList();
	}

	public void onResume() {
		super.onResume();

	}

	public void onPause() {
		super.onPause();

	}

	/**
	 * Each tag icon is shown only for a count above zero, so 0 and negative values both hide it.
	 */
	private void refreshNoReadView() {
		if (mWorkNoRead > 0) {
			CommonUI.setViewVisable(mMainLayout, R.id.iv_left_tag, true);
		} else {
			CommonUI.setViewVisable(mMainLayout, R.id.iv_left_tag, false);
		}
		if (mSocialNoRead > 0) {
			CommonUI.setViewVisable(mMainLayout, R.id.iv_right_tag, true);
		} else {
			CommonUI.setViewVisable(mMainLayout, R.id.iv_right_tag, false);
		}
	}

	/**
	 * 查询作品动态(与网络交互部分)
	 */
	private void queryWorksTrendsList() {
		// The requester is always the logged-in user, and the target is m_userID or, if that is
		// null, the same id; with no logged-in id no request is sent and no progress view appears.
		String userID = Home.getInstance(mAct).getHomeModel().getUserId();
		if (userID != null) {
			CommonUI.showProgressView(mAct);
			Home.getInstance(mAct).getHomeInterface()
					.queryWorksTrends(mAct, userID, (m_userID == null ? userID : m_userID), this);
		}
	}

	/**
	 * 查询评论动态(与网络交互部分)
	 */
	private void queryCommentTrendsList() {
		// Same request pattern as the works query, sent through queryCommentTrends instead.
		String userID = Home.getInstance(mAct).getHomeModel().getUserId();
		if (userID != null) {
			CommonUI.showProgressView(mAct);
			Home.getInstance(mAct).getHomeInterface()
					.queryCommentTrends(mAct, userID, (m_userID == null ? userID : m_userID), this);
		}
	}

	/**
	 * 刷新作品动态界面
	 * 
	 * @param worksList
	 *            传入作品数据列表
	 */
	private void refreshWorksTrendsList(ArrayList<WorksTrendsInfo> worksList) {
		// Showing the tab counts as reading it, so its unread tag is cleared before the list is
		// redrawn.
		mWorkNoRead = 0;
		refreshNoReadView();
		// A null or empty list removes the adapter, so old rows from the other tab vanish, and a
		// toast tells the user there are no trends.
		if (worksList == null || worksList.size() == 0) {
			m_listView.setAdapter(null);
			AppTools.showTost("您暂时没有动态信息哦!");
		} else {
			// 更新显示列表
			SpaceTrendsAdapter adapter = new SpaceTrendsAdapter(this, m_displayWidth, (m_userID == null || m_userID.equals(Home.getInstance(mAct).getHomeModel().getUserId()) ? 0 : 1),
					this, worksList, null);
			// The adapter built above gets 0 when viewing one's own space (m_userID null or equal
			// to the logged-in id) and 1 for another user, with the works list set and the comment
			// list null.
			m_listView.setAdapter(adapter);
		}
	}

	/**
	 * 刷新评论动态界面
	 * 
	 * @param trendslist
	 *            传入评论数据列表
	 */
	private void refreshCommentTrendsList(ArrayList<CommentTrendsInfo> trendslist) {
		mSocialNoRead = 0;
		refreshNoReadView();
		if (trendslist == null || trendslist.size() == 0) {
			m_listView.setAdapter(null);
			AppTools.showTost("您暂时没有动态信息哦!");
		} else {
			// Mirror of the works case: same own-or-other flag, but only the comment list is
			// passed.
			SpaceTrendsAdapter adapter = new SpaceTrendsAdapter(this, m_displayWidth, (m_userID == null || m_userID.equals(Home.getInstance(mAct).getHomeModel().getUserId()) ? 0 : 1),
					this, null, trendslist);
			m_listView.setAdapter(adapter);
		}
	}

	/**
	 * 初始化显示控件
	 */
	private void initView() {
		// Found through the activity rather than mMainLayout, which is why this runs from
		// onActivityCreated, once the fragment's view is in the activity's hierarchy.
		m_listView = (ListView) mAct.findViewById(R.id.lv_space_trends_list);
		m_listView.setDivider(null);

		final TextView mTvLeft = (TextView) mMainLayout.findViewById(R.id.tv_options_left);
		final TextView mTvRight = (TextView) mMainLayout.findViewById(R.id.tv_options_right);
		mTvLeft.setText("作品动态");
		mTvRight.setText("交互动态");
	}

	/**
	 * 初始化数据(可能来自于另一个User用户的数据传递过来)
	 */
	private void initData() {
		// Missing int keys read as 0, so a bundle without counts hides both tags.
		if (mHoldeBundle != null) {// 判断是否有传递Bundle过来
			m_userID = mHoldeBundle.getString("key_user_id");

			mWorkNoRead = mHoldeBundle.getInt(KEY_WORK_NOREAD);
			mSocialNoRead = mHoldeBundle.getInt(KEY_SOCIAL_NOREAD);
		}
		// If AppTools.isNull reports no id, the logged-in user's profile id is used; m_userID can
		// still stay null when no user info exists.
		if (AppTools.isNull(m_userID)) {
			UserInfo info = Home.getInstance(mAct).getHomeModel().getUserInfo();
			if (info != null) {
				m_userID = info.m_user_id;
			}
		}
	}
	
	/**
	 * 初始化监听器
	 */
	private void initListener() {
		// 搜索按钮点击监听
		mAct.findViewById(R.id.iv_space_account_search).setOnClickListener(this);
		// 返回按钮
		mAct.findViewById(R.id.iv_space_account_back).setOnClickListener(mAct.menuClickListener);
		// Both tab layouts and the search icon share onClick; the back icon goes to the activity's
		// menu listener.
		CommonUI.setViewOnClick(mMainLayout, R.id.layout_options_left, this);
		CommonUI.setViewOnClick(mMainLayout, R.id.layout_options_right, this);
	}

	@Override
	public void onClick(View v) {
		// Search opens N_SearchAct with key_search_type 1.
		if (v.getId() == R.id.iv_space_account_search) {
			Bundle b = new Bundle();
			b.putInt("key_search_type", 1);
			Home.getInstance(mAct).getHomeView().appShowWindow(mAct, N_SearchAct.class, b);
		} else if (v.getId() == R.id.layout_options_left) {
			// Highlight the tab, request its data and hide the list; only a successful reply makes
			// it visible again, so on an error or a failed request it stays hidden.
			changeOptionsStatus(1);
			queryWorksTrendsList();
			if (m_listView != null) {
				m_listView.setVisibility(View.GONE);
			}
		} else if (v.getId() == R.id.layout_options_right) {
			changeOptionsStatus(2);
			queryCommentTrendsList();

			if (m_listView != null) {
				m_listView.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * flag 1 highlights the left tab and 2 the right; any other value changes nothing. A
	 * background color of 0 is transparent, clearing the other tab's highlight.
	 */
	private void changeOptionsStatus(int flag) {
		RelativeLayout layoutLeft = (RelativeLayout) mMainLayout.findViewById(R.id.layout_options_left);
		RelativeLayout layoutRight = (RelativeLayout) mMainLayout.findViewById(R.id.layout_options_right);
		TextView tvLeft = (TextView) mMainLayout.findViewById(R.id.tv_options_left);
		TextView tvRight = (TextView) mMainLayout.findViewById(R.id.tv_options_right);
		if (flag == 1) {
			layoutLeft.setBackgroundResource(R.drawable.ack_new_options_left);
			tvLeft.setTextColor(getResources().getColor(R.color.ack_new_text_color));
			layoutRight.setBackgroundColor(0);
			tvRight.setTextColor(getResources().getColor(R.color.ack_n_orange));
		} else if (flag == 2) {
			layoutLeft.setBackgroundColor(0);
			tvLeft.setTextColor(getResources().getColor(R.color.ack_n_orange));
			layoutRight.setBackgroundResource(R.drawable.ack_new_options_right);
			tvRight.setTextColor(getResources().getColor(R.color.ack_new_text_color));

		}
	}

	/**
	 * 作品动态网络请求解析方法
	 */
	protected int parseWorkTrends(String rsp, QueryWorksTrendsResponsePackage resp) {
		// The returned status is checked by onFHttpRespondContent, where 0 means the JSON was
		// parsed.
		return JSONParser.parse(rsp, resp);
	}

	/**
	 * 交互动态网络请求解析方法
	 */
	protected int parseCommentTrends(String rsp, QueryCommentTrendsResponsePackage resp) {
		return JSONParser.parse(rsp, resp);
	}

	/*
	 * 下载图片返回结果
	 */
	@Override
	public void onFLoaded(Bitmap bmp, Object tag) {
		// A failed load or an untagged request is dropped.
		if (bmp == null || tag == null) {
			return;
		}
		// If the row carrying this tag has been recycled or scrolled away, no view matches and the
		// bitmap is discarded.
		View target = m_listView.findViewWithTag(tag);
		if (target != null && target instanceof ImageView) {
			ImageView img = (ImageView) target;
			img.setImageDrawable(new CircleDrawable(bmp, getResources().getDimension(R.dimen.ack_small)));
		}
	}

	/*
	 * 对网络请求返回的结果进行解析
	 */
	@Override
	public void onFHttpRespondContent(int event, int responseCode, String rspData, Header[] headers, Object obj) {
		// The progress view is hidden for every event, including ones neither branch handles.
		CommonUI.hideProgressView();
		if (event == 207) {// 查询作品动态
			QueryWorksTrendsResponsePackage resp = new QueryWorksTrendsResponsePackage();
			int result = parseWorkTrends(rspData, resp);
			// Two checks: the parser's status, then the server's result field; either one being
			// non-zero gives the system error toast.
			if (result == 0 && resp != null) {
				if (resp.result == 0) {
					if (m_listView != null) {
						m_listView.setVisibility(View.VISIBLE);
					}
					refreshWorksTrendsList(resp.m_worksTrandsList);
				} else {
					AppTools.showTost(R.string.ack_system_error);
				}
			} else {
				AppTools.showTost(R.string.ack_system_error);
			}
		} else if (event == 208) {// 查询评论动态
			// Same flow as event 207 but for the comment package and list.
			QueryCommentTrendsResponsePackage resp = new QueryCommentTrendsResponsePackage();
			int result = parseCommentTrends(rspData, resp);
			if (result == 0 && resp != null) {
				if (resp.result == 0) {
					if (m_listView != null) {
						m_listView.setVisibility(View.VISIBLE);
					}
					refreshCommentTrendsList(resp.m_commentTrendsList);
				} else {
					AppTools.showTost(R.string.ack_system_error);
				}
			} else {
				AppTools.showTost(R.string.ack_system_error);
			}
		}
	}

	/*
	 * 请求过程中发生异常
	 */
	@Override
	public void onFException(int arg0, Exception arg1, Object arg2) {
		// The list's visibility is left as is, so after a tab click it stays hidden until a later
		// request succeeds.
		CommonUI.hideProgressView();
		AppTools.showTost(R.string.ack_net_error);
	}

}
