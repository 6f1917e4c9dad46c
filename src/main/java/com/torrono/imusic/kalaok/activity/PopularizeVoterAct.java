/*
 * Activity screen that lists the contestants of a contest zone and lets the user page through
 * them, search them by keyword and vote for one. initData reads the contest and zone objects from
 * the Intent. It then starts two requests: the works query, whose response comes back under flag
 * 122 and fills the synopsis header, and page 1 of the unfiltered player list. All responses
 * arrive in onHttpRespondContent and are dispatched by flag: 1001 is parsed into VoterInfo rows
 * for refreshList, and 1002 is a vote result. onScroll requests further pages while isLoaded
 * blocks duplicate requests, and Back while searching returns to the unfiltered list instead of
 * leaving.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torrono.imusic.kalaok.R;
import com.torrono.imusic.kalaok.adapter.PopularizeVoterAdapter;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.PopularizeRequest;
import com.torrono.imusic.kalaok.comm.QueryPopularizeHome;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.PopularizeActZoonInfo;
import com.torrono.imusic.kalaok.model.PopularizeInfo;
import com.torrono.imusic.kalaok.model.VoterInfo;
import com.torrono.imusic.kalaok.receiver.JPushReceiver;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.view.CircleDrawable;
import com.torrono.imusic.kalaok.view.PinnedHeaderListView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Describe:投票选手
 */
public class PopularizeVoterAct extends PopularizeMainAct {

    private LinearLayout mListviewFooter;//脚部对象
    /**
     * Adapter index of the row whose vote button was last pressed; it is read again when the vote
     * response (flag 1002) arrives, so that the same row gets the extra vote.
     */
    private int mHoldPosition;//保存的当前被按选手位置
    private PopularizeVoterAdapter mAdapter;//适配器对象
    private LinearLayout mListHeader;//头部对象
    private TextView mSynopsisTV;//赛事简介
    private PopularizeActZoonInfo mZoonInfo;//属于哪个赛区
    private PopularizeInfo mPopuInfo;//选手所属的赛事信息
    /**
     * True when the Intent carried no zone extra; addTitle then takes the title from mPopuInfo
     * instead of mZoonInfo.
     */
    private boolean isSingleZoon;//是否只有一个赛区
    /**
     * Empty unless a search is active; queryVoterList clears it for every unfiltered load.
     */
    private String mSearchKey;//搜索关键字
    private AsyncLoadImage mLoad;//图片缓存对象
    /**
     * ViewHolder of the row last voted on; its vote TextView is updated directly when the vote
     * succeeds.
     */
    private PopularizeVoterAdapter.ViewHolder mHolder;//临时ViewHolder
    private QueryPopularizeHome mQPopularizeWorks;//评比作品请求响应对象
    /**
     * Page last requested, later overwritten by the response's page_code; refreshList replaces the
     * list when it is 1 and appends otherwise.
     */
    private int mPageCode;//页码
    /**
     * Total pages reported by the server; it stays 0 until the first list response, so onScroll
     * cannot request more pages before then.
     */
    private int mPageCount;//总页数

    public static final int PAGE_ROW = 20;//一页多少条目
    public final static int REQUEST_CODE = 21;//请求码
    public static final int SEARCH = -1;//搜索状态码
    /**
     * In this code it holds either POLL_DOWN or SEARCH; onScroll and onBackPressed test it for
     * SEARCH to decide whether paging and Back apply to search results.
     */
    private int mOrderStatus = POLL_DOWN;//搜索排列状态码

    public static final String POPULARIZE_HOME_EXTRA = "PopularizeZoonInfo";//属于哪个赛区

    /**
     * Ordering codes; of these, only POLL_DOWN is sent or assigned in this class.
     */
    public static final int TIME_DOWN = 3;
    public static final int TIME_UP = 4;
    public static final int POLL_DOWN = 1;
    public static final int POLL_UP = 2;

    /***
     * 搜索框监听
     */
    private TextWatcher mSearchWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The search button is looked up in the top container on every change rather than
            // cached.
            Button btn = (Button) mTopContainer.findViewById(R.id.btn_search);
            // The search button is shown only while the box holds at least one character.
            if (s.length() == 0) {
                btn.setVisibility(View.GONE);
            } else {
                btn.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        mZoonInfo = (PopularizeActZoonInfo) intent
                .getSerializableExtra(POPULARIZE_HOME_EXTRA);
        mPopuInfo =(PopularizeInfo) intent
                .getSerializableExtra("PopularizeInfo");
        isSingleZoon = false;
        if (mZoonInfo == null) {
            isSingleZoon = true;
        }
        mLoad = AsyncLoadImage.getAysncLoadImageInstance(mSelf);
        mSearchKey = "";
        // Fetches page 1 of the works with the progress view shown; the response (flag 122)
        // supplies the synopsis and rule link.
        queryPopularizeWorks(false,  1,true);
        // Loads page 1 of the unfiltered player list; this call does not show the progress view.
        queryVoterList(1,false);
    }

    /**
     * 顶部
     */
    @Override
    protected void addTop() {
        super.addTop();
        mTopContainer.findViewById(R.id.layout_options).setVisibility(View.GONE);
        mSearchEdit.addTextChangedListener(mSearchWatcher);
        mSearchEdit.clearFocus();
    }

    /**
     * 标题栏
     */
    @Override
    protected void addTitle() {
        super.addTitle();
        if (!isSingleZoon) {
            // This branch runs only when a zone extra was supplied, so mZoonInfo is non-null here.
            setTitleName(mZoonInfo.zone_name, -1);
        } else {
            setTitleName(mPopuInfo.act_name, -1);
        }
        mTitleLayout.findViewById(R.id.popularize_title_back).setOnClickListener(this);
        mTitleLayout.findViewById(R.id.popularize_title_btn_right).setVisibility(View.GONE);
    }

    /**
     * 当前视图部分
     */
    @Override
    protected void addCentre() {
        super.addCentre();
        // The "waiting" footer layout is resolved by resource name; setListViewFooterVisible later
        // removes it and adds it back as pages load.
        mListviewFooter = (LinearLayout) LayoutInflater.from(mSelf).inflate(
                MyReSources.getIdByName(getApplicationContext(),
                        "layout",
                        "ack_layout_listview_foot_waiting"), null);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT);
        mListviewFooter.setLayoutParams(params);
        // The footer and header are added before setAdapter, which older Android versions require.
        mListView.addFooterView(mListviewFooter);
        mListView.setBackgroundColor(Color.WHITE);
        // listView添加头部
        mListHeader = (LinearLayout) LayoutInflater.from(mSelf).inflate(
                MyReSources.getIdByName(getApplicationContext(),
                        "layout",
                        "ack_n_hd_listtop"), null);
        mListView.addHeaderView(mListHeader);
        mListView.setTag(mListHeader);
        // The loader is created here too if it is still null, so the adapter always receives an
        // image loader.
        if (mLoad == null) {
            mLoad = AsyncLoadImage.getAysncLoadImageInstance(mSelf);
        }
        // The adapter starts with no data; refreshList fills it once the player list arrives.
        mAdapter = new PopularizeVoterAdapter(mSelf, null, mLoad, this, this);
        mListView.setAdapter(mAdapter);
        // 赛事简介
        mSynopsisTV = (TextView) mListHeader.findViewById(R.id.popularize_home_synopsis);
        mListHeader.findViewById(R.id.popularize_home_synopsis_link).setOnClickListener(this);
    }

    /**
     * 底部
     */
    @Override
    protected void addBottom() {
        super.addBottom();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.popularize_home_synopsis_link:
                // The rule link does nothing until a works response has been parsed and contains
                // zone info.
                if (mQPopularizeWorks != null && mQPopularizeWorks.mZoonInfo != null) {
                    intent.setClass(mSelf, PopularizeDetailsAct.class);
                    intent.putExtra("details_url", mQPopularizeWorks.mZoonInfo.rule_url);
                    startActivity(intent);
                }
                break;
            case R.id.popularize_title_back:
                onBackPressed();
                break;
            case R.id.btn_vote:
                // The vote button's tag must be its row's ViewHolder; anything else is ignored.
                if (v.getTag() == null || !(v.getTag() instanceof PopularizeVoterAdapter.ViewHolder)) {
                    return;
                }
                mHolder = (PopularizeVoterAdapter.ViewHolder) v.getTag();
                // The position is saved because the vote result arrives later in a separate
                // callback.
                mHoldPosition = mHolder.position;
                if (mAdapter != null) {
                    VoterInfo info = mAdapter.getItem(mHoldPosition);
                    if (info != null) {
                        voterVote(info.getmPhoneID());
                    }
                }
                break;
            case R.id.btn_search:
                String search = mSearchEdit.getText().toString().trim();
                if (search.equals("")) {
                    // Blank or whitespace-only input only shows a toast; 300 is passed as the
                    // toast duration.
                    Toast.makeText(mSelf,"输入不能为空", 300).show();
                } else {
                    mOrderStatus = SEARCH;
                    CommonUI.showProgressView(mSelf);
                    // The key must be stored before queryVoterList, which reads mSearchKey when
                    // isSearch is true.
                    mSearchKey = search;
                    queryVoterList(1, true);
                    RadioButton btn1 = (RadioButton) mTopContainer.findViewById(R.id.n_options_line);
                    btn1.setChecked(true);
                }
                // The keyboard is hidden whether or not the search was accepted.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            default:
                break;
        }
    }

    /**
     * 查询选手列表
     */
    private void queryVoterList(int page, boolean isSearch) {
        // A search keeps mSearchKey and sets SEARCH; an unfiltered load clears the key and resets
        // the order to POLL_DOWN.
        String searchKey = "";
        if (isSearch) {
            mOrderStatus = SEARCH;
            searchKey = mSearchKey;
        } else {
            mOrderStatus = POLL_DOWN;
            mSearchKey = "";
        }
        // Storing the page here tells refreshList whether to replace or append if the response has
        // no page_code.
        mPageCode = page;
        Home.getInstance(mSelf).getHomeInterface().queryVoterList(mSelf, "", "", "", searchKey, page, PAGE_ROW, this);
    }

    /**
     * 给选手投票
     */
    private void voterVote(String voterID) {
        // Without a user id nothing is sent and no progress view appears.
        String userID = Home.getInstance(mSelf).getHomeModel().getUserId();
        if(userID != null){
            CommonUI.showProgressView(mSelf);
            Home.getInstance(mSelf).getHomeInterface().voterVote(mSelf, "", userID, voterID, "mobile", this);
        }
    }

    /**
     * 查询评比作品信息
     *
     * @param isOrder 是否切换排列
     * @param pageNo  分页数
     */
    private void queryPopularizeWorks(boolean isOrder, int pageNo,boolean bool) {
        // The flag only controls whether the progress view is shown.
        if(bool){
            CommonUI.showProgressView(mSelf);
        }
        String userID = Home.getInstance(this).getHomeModel().getUserId();
        PopularizeRequest pr = new PopularizeRequest();
        pr.user_id = userID;
        pr.activity_code = mPopuInfo.act_code;
        pr.zone_make = mPopuInfo.zone_make;
        // The condition is the current search key, which is empty at startup.
        pr.condition = mSearchKey;
        pr.page_code = pageNo;
        pr.page_row = PAGE_ROW;
        pr.order_type = POLL_DOWN;
        pr.zone_code = mPopuInfo.zone_code;
        pr.board_order_type = mPopuInfo.board_order_type;
        // 122 is the flag that routes this response to the matching case in onHttpRespondContent.
        Home.getInstance(this).getHomeInterface().queryPopuWorks(mSelf, pr, mSelf, 122);
    }

    /**
     * Ensures the synopsis header is filled from only one works response.
     */
    private boolean firstInit = true;//是否第一次初始化，若是刷新的话则该字段无用
    /**
     * Set by onScroll when it requests the next page and cleared when a response arrives, so only
     * one page request is in flight.
     */
    private boolean isLoaded = false;//防止重复加載

    /**
     * 初始化赛事简介等
     */
    private void initSynopsis() {
        // The synopsis text is shown only if the response carried zone info.
        if (mQPopularizeWorks.mZoonInfo != null) {
            mSynopsisTV.setText(mQPopularizeWorks.mZoonInfo.activity_infos);
        }
        // The right title button is hidden when there is no user info or when if_allow_sing_up
        // equals 1.
        if (mQPopularizeWorks.mUserInfo == null || mQPopularizeWorks.if_allow_sing_up == 1) {
            setTitleBtnRight(View.GONE, -1);
        }
    }

    @Override
    public void onHttpRespondContent(int flag, int statuscode, String responsestring, Header[] headers, Object tag) {
        switch (flag) {
            case 122:
                // Each handled response hides the progress view first, whether or not it succeeds.
                CommonUI.hideProgressView();
                isLoaded = false;
                int state = parsePopuWork(responsestring);
                if (state == 0) {
                    // Runs once, and only if the response's order_type matches the current order.
                    // For example, order_type 1 with mOrderStatus POLL_DOWN (1) fills the
                    // synopsis, but if a search set mOrderStatus to -1 before the response
                    // arrived, it is skipped.
                    if (mQPopularizeWorks.order_type == mOrderStatus && firstInit) {
                        firstInit = false;
                        initSynopsis();
                    }
                }
                break;
            case 1001:
                CommonUI.hideProgressView();
                isLoaded = false;
                try {
                    JSONObject object = new JSONObject(responsestring);
                    int result = object.optInt("result");
                    if (result == 0) {
                        // The server's page numbers replace the local ones, and onScroll compares
                        // them to decide whether more pages exist.
                        mPageCode = object.optInt("page_code");
                        mPageCount = object.optInt("page_count");
                        JSONArray array = object.optJSONArray("player_info");
                        // When player_info is missing the list stays null and is still passed to
                        // refreshList.
                        ArrayList<VoterInfo> list = null;
                        if (array != null) {
                            list = new ArrayList<>();
                            for (int i = 0, size = array.length(); i < size; i++) {
                                JSONObject obj = array.optJSONObject(i);
                                if (obj != null) {
                                    VoterInfo info = new VoterInfo();
                                    info.setmCity(obj.optString("cityName"));
                                    info.setmEventID(obj.optString("eventId"));
                                    info.setmPhoneID(obj.optString("phoneId"));
                                    info.setmPlayerDes(obj.optString("playerDesc"));
                                    info.setmPlayerName(obj.optString("playerName"));
                                    info.setmPlayerPicture(obj.optString("playerPicture"));
                                    info.setmProvince(obj.optString("provinceName"));
                                    info.setmRank(obj.optInt("rank"));
                                    info.setmVote(obj.optInt("voteNum"));
                                    list.add(info);
                                }
                            }
                        }
                        refreshList(list);
                    } else {
                        // Any nonzero result only shows a toast; the current list is left
                        // unchanged.
                        String showText = "系统君很累，稍后再试喔~~";
                        Toast.makeText(mSelf, showText, 300).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1002:
                CommonUI.hideProgressView();
                try {
                    JSONObject obj = new JSONObject(responsestring);
                    int result = obj.optInt("result");
                    if (result == 0) {
                        Toast.makeText(mSelf, "投票成功！", 300).show();
                        if (mAdapter != null) {
                            VoterInfo info = mAdapter.getItem(mHoldPosition);
                            if (info != null) {
                                // The row shows the stored count plus one, so 15 votes becomes
                                // "16票". The adapter's count is then raised by 1 so the row keeps
                                // the value when it is redrawn.
                                int vote = info.getmVote() + 1;
                                mHolder.mTvVotes.setText(vote + "票");
                            }
                            mAdapter.addVoterVotes(mHoldPosition, 1);
                        }
                    } else {
                        String showText = "";
                        // Result 1 and result 2 have their own messages; every other nonzero code
                        // gets a generic failure message.
                        if (result == 1) {
                            showText = "目标选手异常";
                        } else if (result == 2) {
                            showText = "天已对该选手投票";
                        } else {
                            showText = "投票失败，请稍后再试~~";
                        }
                        Toast.makeText(mSelf, showText, 300).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default: {
                break;
            }
        }
    }

    @Override
    public void onException(int flag, Exception e, Object tag) {
        super.onException(flag, e, tag);
    }

    /**
     * 刷新列表
     *
     * @param voterList 选手列表
     */
    private void refreshList(ArrayList<VoterInfo> voterList) {
        // Page 1 replaces the adapter contents (for example after a new search or Back), while
        // later pages are appended.
        if (mPageCode == 1) {//刷新列表
            if (mAdapter == null) {
                mAdapter = new PopularizeVoterAdapter(mSelf, voterList, mLoad, mSelf, this);
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.clearData();
                mAdapter.setData(voterList);
            }
        } else {
            if (mAdapter == null) {
                mAdapter = new PopularizeVoterAdapter(mSelf, voterList, mLoad, mSelf, this);
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.addData(voterList);
            }
        }
        mListView.setVisibility(View.VISIBLE);
        // The loading footer is removed once a page has been shown.
        setListViewFooterVisible(View.GONE);
    }

    /**
     * 解析评比选手作品json
     *
     * @param responsestring
     */
    private int parsePopuWork(String responsestring) {
        // A new object is built on every parse, so the rule link in onClick always uses the latest
        // works response.
        mQPopularizeWorks = new QueryPopularizeHome();
        int sendStatus = JSONParser.parse(responsestring,mQPopularizeWorks);
        // Returns -1 and shows a system-error toast when parsing fails or the server result is
        // nonzero; returns 0 only if both succeed.
        if (sendStatus != 0  || mQPopularizeWorks.result != 0) {
            sendStatus = -1;
            AppTools.showTost(R.string.ack_system_error);
        }
        return sendStatus;
    }

    @Override
    public void onLoaded(Bitmap bitmap, Object tag) {
        // The image view is found by its tag; if no view with that tag is in the list, the bitmap
        // is dropped.
        View view = mListView.findViewWithTag(tag);
        if (bitmap != null && view != null && view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            CircleDrawable drawable = new CircleDrawable(bitmap, getResources().getDimension(R.dimen.ack_small));
            imageView.setImageDrawable(drawable);
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (mListView == null || mListView.getAdapter() == null) {
            return;
        }
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
        if (mAdapter != null) {
            // An empty adapter never triggers paging.
            if (mAdapter.getCount() == 0) {
                return;
            }
            // The check is true once the last visible position reaches the total, which includes
            // the header and footer. For example, first 3 plus 10 visible with a total of 13 gives
            // 13 >= 13, so the next page is requested.
            boolean loadMore = (firstVisibleItem + visibleItemCount) >= totalItemCount;
            if (loadMore && mPageCode < mPageCount && !isLoaded) {
                isLoaded = true;
                setListViewFooterVisible(View.VISIBLE);
                // The page is advanced before the request, and the request keeps the search key
                // when a search is active.
                mPageCode++;
                queryVoterList(mPageCode, mOrderStatus == SEARCH);
            }
        }
    }

    /**
     * 是否显示ListView的Footer
     *
     * @param visible 显示状态
     */
    private void setListViewFooterVisible(int visible) {
        if (mListView.getAdapter() == null || mListviewFooter == null) {
            return;
        }
        if (visible == View.VISIBLE) {
            // The footer is added only if none is present and removed only when exactly one is
            // present, so repeated calls do not stack footers.
            if (mListView.getFooterViewsCount() == 0) {
                mListView.addFooterView(mListviewFooter);
            }
        } else if (visible == View.GONE) {
            if (mListView.getFooterViewsCount() == 1) {
                mListView.removeFooterView(mListviewFooter);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While searching, Back clears the search box and reloads page 1 of the unfiltered list
        // instead of leaving the screen.
        if(mOrderStatus == SEARCH){
            mSearchKey = "";
            mSearchEdit.setText(mSearchKey);
            queryVoterList(1,false);
        }else {
            super.onBackPressed();
            // After leaving, if JPushReceiver.RECEIVED is set, it is cleared and Home shows its
            // window.
            if(JPushReceiver.RECEIVED){
                JPushReceiver.RECEIVED = false;
                Home.getInstance(this).showWindow(this);
            }
        }
    }


}
