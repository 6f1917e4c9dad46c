/*
 * Shows two pageable lists of star works, today's star and past stars, switched by a radio group
 * and drawn through one shared DailyStarAdapter. queryDailyStar sends a request for a type and
 * page. A response with code 204 is handled by parseDailyStar, which keeps the first page of each
 * type as a cache and appends later pages to it; refreshDailyStar then shows whichever cache
 * matches isDailyStar. Scrolling to the bottom asks for the next page, with isEnd blocking repeat
 * requests and a footer shown while loading. Clicks open the works play screen or a user zone
 * screen.
 */
package com.torrono.imusic.kalaok.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.torrono.imusic.kalaok.R;
import com.torrono.imusic.kalaok.adapter.DailyStarAdapter;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.DailyStarInfo;
import com.torrono.imusic.kalaok.model.MainBoardInfo;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.view.CircleDrawable;
import com.torrono.imusic.kalaok.view.PinnedHeaderListView;

import org.apache.http.Header;

/**
 * 每日一星
 */
public class DailyStarAct extends PopularizeMainAct implements AdapterView.OnItemClickListener{
    /**
     * Sent as the query type and compared with the query_type of each parsed response, which
     * decides which cache the response is stored in.
     */
    private static final String DAILY_STAR = "day_star";
    private static final String HISTORY_STAR = "history_star";
    private DailyStarAdapter mAdapter;
    /**
     * Null means this type is not loaded, so selecting its tab sends a fresh page 1 query;
     * otherwise it holds page 1 plus every appended page.
     */
    private DailyStarInfo mQueryDailyStar;//每日一星
    private DailyStarInfo mQueryHistoryStar;//往期明星
    /**
     * Picks which cache the adapter shows; set by queryDailyStar and by tab changes, and read by
     * parseDailyStar to decide whether a response should be shown.
     */
    private boolean isDailyStar;//是否是每日一星
    private LinearLayout mListviewFooter;
    private int mHeadViewHeight;
    /**
     * True while a next-page request is pending, so the many onScroll calls at the bottom send
     * only one request; any 204 response clears it.
     */
    private boolean isEnd = false;
    /**
     * Rows per page sent with each request.
     */
    private static final int PAGE_ROW = 20;
    
    @Override
    protected void initData() {
        queryDailyStar(DAILY_STAR, 1, true);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        AppTools.showGlobalControl();
        // Both caches are dropped, so appended pages are lost and the other tab reloads from page
        // 1 when it is next selected.
        mQueryDailyStar = null;//每日一星
        mQueryHistoryStar = null;//往期明星
        queryDailyStar(isDailyStar ? DAILY_STAR : HISTORY_STAR, 1, true);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        AppTools.hideGlobalControl();
    }
    
    private void queryDailyStar(String query_type, int pageCode, boolean showDialog) {
        // First-page loads show the spinner and hide the list until refreshDailyStar shows it
        // again; paging passes false so the list stays on screen.
        if (showDialog) {
            CommonUI.showProgressView(mSelf);
            if (mListView != null) {
                mListView.setVisibility(View.GONE);
            }
        }
        
        // Any other type leaves isDailyStar unchanged.
        if (query_type.equals(DAILY_STAR)) {
            isDailyStar = true;
        }else if (query_type.equals(HISTORY_STAR)) {
            isDailyStar = false;
        }
        
        String userID = Home.getInstance(this).getHomeModel().getUserId();
        Home.getInstance(this).getHomeInterface().queryDailyStar(mSelf, userID, query_type, pageCode, PAGE_ROW, mSelf);
    }
    
    @Override
    protected void addTitle() {
        super.addTitle();
        setTitleName("每日一星", -1);
    }
    
    @Override
    protected void addTop() {
        super.addTop();
        mSearchEdit.setVisibility(View.GONE);
    }
    
    @Override
    protected void onCheckedChanged(RadioGroup group, int checkedId) {
        // A tab with a cache is redrawn at once with no network call; a tab without one queries
        // page 1.
        if (checkedId == R.id.tv_options_left) {
            isDailyStar = true;
            if (mQueryDailyStar == null) {
                queryDailyStar(DAILY_STAR, 1, true);
            }else {
                if (mAdapter != null) {
                    mAdapter.isNewStar = isDailyStar;
                    mAdapter.setDailyStarInfo(mQueryDailyStar);
                    mAdapter.notifyDataSetChanged();
                    mListView.setVisibility(View.VISIBLE);
                }
            }
        }else if (checkedId == R.id.tv_options_right) {
            isDailyStar = false;
            if (mQueryHistoryStar == null) {
                queryDailyStar(HISTORY_STAR, 1, true);
            }else {
                if (mAdapter != null) {
                    mAdapter.isNewStar = isDailyStar;
                    mAdapter.setDailyStarInfo(mQueryHistoryStar);
                    mAdapter.notifyDataSetChanged();
                    mListView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    @Override
    protected void addCentre() {
        super.addCentre();
        // The loading footer is inflated by resource name and attached at once;
        // setListViewFooterVisible later removes and re-adds it around page loads.
        mListviewFooter = (LinearLayout) LayoutInflater.from(mSelf).inflate(
                MyReSources.getIdByName(getApplicationContext(),
                        "layout", "ack_layout_listview_foot_waiting"), null);
        
        // AbsListView params are used because the footer is a child of the list view.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        mListviewFooter.setLayoutParams(params);
        mListView.addFooterView(mListviewFooter);

        mListView.setBackgroundColor(Color.WHITE);
        mListView.setOnItemClickListener(this);
    }
    
    @Override
    protected void addBottom() {
    }
    
    @Override
    protected void initAction() {
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        // Plays the first entry of the today's star cache, whichever tab is shown.
        if (viewId == R.id.daily_star_layout_paly_music) {//播放 
            if (mQueryDailyStar != null && mQueryDailyStar.board_list != null) {
                if (mQueryDailyStar.board_list.size() != 0) {
                    MainBoardInfo info = mQueryDailyStar.board_list.get(0);
                    Bundle data = new Bundle();
                    data.putString("key_works_id", info.m_workId+"");
                    Home.getInstance(mSelf).startWorksPlayActivity(mSelf, data);
                }
            }
            
        }else if (viewId == R.id.n_musicp_item_icon || viewId == R.id.n_user_icon) {
            // Icon views carry their row's MainBoardInfo as the tag, which supplies the author id
            // for the user zone screen.
            if (v.getTag() != null && v.getTag() instanceof MainBoardInfo) {
                MainBoardInfo info = (MainBoardInfo) v.getTag();
                Bundle data = new Bundle();
                data.putString("key_user_id", info.m_authorId);
                Home.getInstance(this).getHomeView().appShowWindow(this, N_UZoneAct.class, data);
            }
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MainBoardInfo info = null;
        // Positions index the shown tab's board_list; the footer sits one past the last entry, so
        // with 20 entries a tap at position 20 returns here.
        if (isDailyStar) {
            if (position >= mQueryDailyStar.board_list.size()) {
                return;
            }
            info = mQueryDailyStar.board_list.get(position);
        }else {
            if (position >= mQueryHistoryStar.board_list.size()) {
                return;
            }
            info = mQueryHistoryStar.board_list.get(position);
        }
        Bundle data = new Bundle();
        data.putString("key_works_id", info.m_workId+"");
        Home.getInstance(mSelf).startWorksPlayActivity(mSelf, data);
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Scroll events before an adapter is attached are ignored.
        if(mListView == null||mListView.getAdapter()==null) {
            return;
        }
        if(view instanceof PinnedHeaderListView){
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
        // Bottom reached: first 12 plus 9 visible is 21, which reaches a total of 21 (20 rows plus
        // footer), so a load is tried.
        if((firstVisibleItem+visibleItemCount) >= totalItemCount){        //滚动到底部，加载下一页
            // This local shadows the field and holds whichever cache belongs to the shown tab.
            DailyStarInfo mQueryDailyStar = null;
            if (isDailyStar) {
                mQueryDailyStar = this.mQueryDailyStar;
            }else {
                mQueryDailyStar = mQueryHistoryStar;
            }
            // Loads only while pages remain: page_code 1 of page_count 3 requests page 2, using
            // the query_type stored in the cache.
            if (mQueryDailyStar != null && mQueryDailyStar.page_code < mQueryDailyStar.page_count && !isEnd) {
                isEnd = true;
                setListViewFooterVisible(View.VISIBLE);
                int pageCode = mQueryDailyStar.page_code + 1;
                queryDailyStar(mQueryDailyStar.query_type, pageCode, false);
            }
        }
    }
    
    /**
     * Checking the footer count keeps repeated calls from adding the footer twice or removing it
     * when it is absent.
     */
    private void setListViewFooterVisible(int visibility) {
        if (mListView.getAdapter() != null && mListviewFooter != null){
            if(visibility == View.VISIBLE && mListView.getFooterViewsCount() == 0){
                mListView.addFooterView(mListviewFooter);
            }else if(visibility == View.GONE && mListView.getFooterViewsCount() == 1){
                mListView.removeFooterView(mListviewFooter);
            }
        }
    }
    
    @Override
    public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag) {
        // The spinner is hidden for every response code.
        CommonUI.hideProgressView();
        switch (what) {
        case 204:
            // Cleared before parsing, so a failed page can be requested again on the next scroll.
            isEnd = false;
            int error = parseDailyStar(content);
            // parseDailyStar returns -1 when the response belongs to the other tab, so the data is
            // cached but the list is not redrawn.
            if (error == 0) {
                refreshDailyStar();
            }
            break;
        default:
            break;
        }
    }
    
    @Override
    public void onException(int what, Exception e, Object tag) {
        super.onException(what, e, tag);
    }
    
    private void refreshDailyStar() {
        if (mListView != null) {
            // One adapter is created and reused; tab switches only swap isNewStar and the data.
            if (mAdapter == null) {
                mAdapter = new DailyStarAdapter(this,mHeadViewHeight,mScreenWidth);
            }
            mAdapter.isNewStar = isDailyStar;
            DailyStarInfo info = null;
            if (isDailyStar) {
                info = mQueryDailyStar;
            }else {
                info = mQueryHistoryStar;
            }
            mAdapter.setDailyStarInfo(info);
         // setAdapter is called only for the first result; later results just notify the adapter.
         if (mListView.getAdapter() == null) {
             mListView.setAdapter(mAdapter);
         }else {
             mAdapter.notifyDataSetChanged();
         }
         mListView.setVisibility(View.VISIBLE);
         // Removes the loading footer once a page is shown.
         setListViewFooterVisible(View.GONE);
        }
    }
    
    private int parseDailyStar(String content) {
        DailyStarInfo info = new DailyStarInfo();
        // Success needs both a parse result of 0 and a result field of 0; anything else shows a
        // toast and returns -1.
        int error = JSONParser.parse(content, info);
        if (error == 0 && info.result == 0) {
              String mType = info.query_type;
              if (info.star_activity_info.star_activity_infos != null) {
                  info.star_activity_info.star_activity_infos.toString().replace(
                          "\\n", "\n");
              }
              // The first response of a type becomes its cache; later ones update page_code and
              // page_count and append their entries, so page 3 of 20 rows brings the list to 60.
              if (mType.equals(DAILY_STAR)) {
                if (mQueryDailyStar == null) {
                    mQueryDailyStar = info;
                }else {
                    mQueryDailyStar.page_code = info.page_code;
                    mQueryDailyStar.page_count = info.page_count;
                    for (MainBoardInfo boardInfo : info.board_list) {
                        mQueryDailyStar.board_list.add(boardInfo);
                    }
                }
                // Stored but reported as -1 when the user has switched to the past stars tab,
                // which skips the refresh.
                if (!isDailyStar) {
                    error = -1;
                }
            }else if (mType.equals(HISTORY_STAR)) {
                if (mQueryHistoryStar == null) {
                    mQueryHistoryStar = info;
                }else {
                    mQueryHistoryStar.page_code = info.page_code;
                    mQueryHistoryStar.page_count = info.page_count;
                    for (MainBoardInfo boardInfo : info.board_list) {
                        mQueryHistoryStar.board_list.add(boardInfo);
                    }
                }
                // Same rule for past stars when today's star tab is showing.
                if (isDailyStar) {
                    error = -1;
                }
            }
        }else {
            AppTools.showTost(getString(R.string.ack_system_error));
            error = -1;
        }
        
        return error;
    }
    
    @Override
    public void onLoaded(Bitmap bitmap, Object tag) {
        // An image loaded in the background is matched to its view by tag; if the row no longer
        // carries that tag, findViewWithTag finds nothing and the bitmap is dropped.
        if (bitmap != null && tag != null && mListView != null) {
            View findViewWithTag = mListView.findViewWithTag(tag);
            if (findViewWithTag != null && findViewWithTag instanceof ImageView) {
                // The daily star icon gets the plain bitmap; every other image view gets it as a
                // CircleDrawable sized by the ack_small dimension.
                if (findViewWithTag.getId() == R.id.daily_star_user_icon) {
                    ((ImageView)findViewWithTag).setImageBitmap(bitmap);
                }else {
                    ((ImageView)findViewWithTag).setImageDrawable(
                            new CircleDrawable(bitmap, getResources().getDimension(R.dimen.ack_small)));
                    
                }
            }
        }
    }
}
