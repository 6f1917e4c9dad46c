/*
 * Drives the recording-room screen, which has three tabs: recommended songs (a list whose header
 * holds an auto-scrolling carousel and three shortcut buttons), downloaded songs, and the user's
 * recorded works. onResume queues a message whose handler, on first run only, reads the opening
 * tab from the bundle, wires listeners and loads carousel data from the local cache and then the
 * network; every resume then restarts the carousel and reloads the current tab. Tab clicks set
 * m_currentFlag, restyle the tab bar and swap between the two ListViews. Network results come back
 * through onFHttpRespondContent, keyed by request code, and UI feedback goes through
 * m_refreshHandler. The one expanded slide row is shared state, opened and closed by the touch
 * listener, both onSlide methods and scroll changes.
 */
package com.torrono.imusic.kalaok.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.adapter.N_RoomDownLoadAdapter;
import com.torrono.imusic.kalaok.adapter.N_RoomRecordAdapter;
import com.torrono.imusic.kalaok.adapter.N_SongRecommondAdapter;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.QuerySongListRequestPackage;
import com.torrono.imusic.kalaok.comm.QuerySongListResponsePackage;
import com.torrono.imusic.kalaok.comm.RoomRecommendResponse;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.downloadsong.DownLoadManager;
import com.torrono.imusic.kalaok.model.HomeRecommendInfo;
import com.torrono.imusic.kalaok.model.MediaFormat;
import com.torrono.imusic.kalaok.model.Mp3RecommendInfo;
import com.torrono.imusic.kalaok.model.PageRequest;
import com.torrono.imusic.kalaok.model.RecordListStorage;
import com.torrono.imusic.kalaok.model.RecordListStorageUnit;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.util.JsonLocalCache;
import com.torrono.imusic.kalaok.view.AutoScrollView;
import com.torrono.imusic.kalaok.view.MusicControllerView;
import com.torrono.imusic.kalaok.view.SlideView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * 录音棚
 */
public class FragmentRecordingRoom extends MainFragment implements
		AbsListView.OnScrollListener, SlideView.OnSlideListener {

    /**
     * Bundle key read by initData to choose the opening tab; a missing or zero value falls back to
     * ROOM_DGT.
     */
    public static final String KEY_ROOM_TYPE = "key_room_type";
    /**
     * Values held in m_currentFlag: 1 shows mListView with the carousel header, while 2
     * (downloads) and 3 (recorded works) both reuse mConstomList with different adapters.
     */
    public static final int ROOM_DGT = 1, ROOM_YDGQ = 2, ROOM_WDZP = 3;

    private RelativeLayout mMainLayout;
    private ListView mListView;// 推荐列表
    private ListView mConstomList;// 点过的歌/我的作品
    private LinearLayout mHeaderView, mOptionsView;// ListView的头部
    private AutoScrollView mAutoScorllView;
    private MusicControllerView mControlView;
    /**
     * Natural header height, measured in initContext and again in refreshSongList, then handed to
     * the recommendation adapter; stays -1 until the first measure.
     */
    private int mHeadViewHeight = -1;
    private QuerySongListResponsePackage m_songListRsp;
    private N_SongRecommondAdapter m_recommondAdapter;
    private DownLoadManager m_downloadManager;
    private ArrayList<SongMediaInfo> m_lst_song;
    private N_RoomRecordAdapter mRoomRecordAdapter;
    private RecordListStorage m_record_storage;// 录音存储
    private RoomSlideCallBack mRoomCallback;
    private RoomRecommendResponse mRecommendResponse;// 录音房推荐
    private ArrayList<String> mAutoScrollSources;// 推荐广告
    /**
     * At most one row is kept open: every path that opens a new row first shrinks the one stored
     * here. getRestrictedSpace also reads it to report that row's screen band.
     */
    private SlideView mLastSlideViewWithStatusOn;// 右滑界面

    // 页面标识
    private int m_currentFlag = ROOM_DGT;
    /**
     * Set in onCreate and cleared by the first handlerResume, so the one-time setup runs once per
     * instance even though every resume passes through the handler.
     */
    private boolean m_isCreate = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_isCreate = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return initContext();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppTools.setGlobalViewIsLock(false);
        AppTools.showGlobalControl();
        // Setup is queued on the handler instead of running inline, so it runs on a later pass of
        // the message loop after onResume has returned.
        mMainViewRefreshHanlder.sendEmptyMessage(0);
    }

    /**
     * Bound to the looper of the thread that builds the fragment; any message, whatever its what
     * value, runs handlerResume.
     */
    private Handler mMainViewRefreshHanlder = new Handler() {
        public void handleMessage(android.os.Message msg) {
            handlerResume();
        }

        ;
    };

    private void handlerResume() {
        // initData must run first, because resumeAutoScorllView and refreshCurrentTypeView both
        // branch on the m_currentFlag it sets.
        if (m_isCreate) {
            m_isCreate = false;
            initData();
            initView();
            initListener();
            queryRecommendByType(9);
        }
        // Runs on every resume, so the download and works lists are rebuilt from storage each time
        // the screen comes back.
        resumeAutoScorllView();
        refreshCurrentTypeView();
    }

    @Override
    public void onPause() {
        // The carousel is paused before super.onPause so it stops scrolling while the screen is
        // hidden.
        pauseAutoScorllView();
        AppTools.setGlobalControlIsLock(true);
        super.onPause();
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        pauseAutoScorllView();
        releaseAutoScorllView();
        super.onDestroy();
    }

    /**
     * Returns one [top, bottom] band, measured from mBarHeight: the carousel on the recommendation
     * tab, otherwise the expanded slide row. Example: a carousel at screen y 300 with mBarHeight
     * 50 and height 200 gives [250, 450]. At y 0 the top clamps to 0, giving [0, 150]. At y -300
     * the bottom is -150, so the method returns null. On other tabs with no expanded row the band
     * stays [0, 0].
     */
    @Override
    public ArrayList<int[]> getRestrictedSpace() {
        int[] yy = new int[2];
        ArrayList<int[]> array = new ArrayList<int[]>();
        int[] xy = new int[2];
        if (m_currentFlag == ROOM_DGT) {
            if (mAutoScorllView == null)
                return null;
            mAutoScorllView.getLocationOnScreen(xy);
            if (xy[1] - mBarHeight + mAutoScorllView.getHeight() < 0) {
                return null;
            }
            yy[0] = Math.max(xy[1] - mBarHeight, 0);
            yy[1] = xy[1] - mBarHeight + mAutoScorllView.getHeight();
        } else if (mLastSlideViewWithStatusOn != null) {
            mLastSlideViewWithStatusOn.getLocationOnScreen(xy);
            if (xy[1] - mBarHeight + mLastSlideViewWithStatusOn.getHeight() < 0) {
                return null;
            }
            yy[0] = Math.max(xy[1] - mBarHeight, 0);
            yy[1] = xy[1] - mBarHeight + mLastSlideViewWithStatusOn.getHeight();
        }
        array.add(yy);
        return array;
    }

    /**
     * Builds the view tree once. Layouts are resolved by name through MyReSources, and touches on
     * the recommendation list are forwarded to the controller view's outside-touch listener.
     */
    protected View initContext() {
        mMainLayout = (RelativeLayout) LayoutInflater.from(mAct).inflate(
                MyReSources.getIdByName(mAct.getApplicationContext(), "layout",
                        "ack_n_recording_room"),
                null);
        mMainLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mListView = (ListView) mMainLayout.findViewById(R.id.lv_list);
        mListView.setFadingEdgeLength(0);
        ((ImageView) mMainLayout.findViewById(R.id.iv_search)).setVisibility(View.GONE);

        mControlView = (MusicControllerView) mMainLayout
                .findViewById(R.id.msv_control);
        mControlView.setHomeClickListener(this);
        mListView.setOnTouchListener(mControlView.getOutSideTouch());
        mConstomList = (ListView) mMainLayout.findViewById(R.id.lv_song);
        mConstomList.setOnTouchListener(mListViewOnTouchListener);
        initAutoScrollView();
        mHeaderView = (LinearLayout) LayoutInflater.from(mAct).inflate(
                MyReSources.getIdByName(mAct.getApplicationContext(), "layout",
                        "ack_n_room_header"),
                null);
        mOptionsView = (LinearLayout) LayoutInflater.from(mAct).inflate(
                MyReSources.getIdByName(mAct.getApplicationContext(), "layout",
                        "ack_n_room_options"),
                null);
        // 歌手排行榜、曲风排行榜、五分钟清唱
        mOptionsView.findViewById(R.id.iv_room_singer).setOnClickListener(this);
        mOptionsView.findViewById(R.id.iv_room_classify).setOnClickListener(this);
        mOptionsView.findViewById(R.id.iv_room_five).setOnClickListener(this);

        // The header stacks the carousel above the options row; both are created before it, so
        // initAutoScrollView must come first.
        mHeaderView.addView(mAutoScorllView);
        mHeaderView.addView(mOptionsView);
        // The header is not laid out yet, so it is measured with UNSPECIFIED in both directions to
        // get its natural height.
        mHeaderView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mHeadViewHeight = mHeaderView.getMeasuredHeight();
        // The header is attached here, before refreshSongList ever sets an adapter; the tag lets
        // code holding only the list reach the header.
        mListView.addHeaderView(mHeaderView);
        mListView.setTag(mHeaderView);
        return mMainLayout;
    }

    /**
     * Sizes the carousel from the screen width: the image is 35/36 of it and the height 3/7 of
     * that. Example: 720 px gives a 700 px image and a 300 px height. It repeats, auto-scrolls,
     * accepts touches and reports page clicks to onClick.
     */
    private void initAutoScrollView() {
        mAutoScorllView = new AutoScrollView(mAct);
        mAutoScorllView.setWholeWidth(mScreenWidth);
        int width = mScreenWidth * 35 / 36;
        mAutoScorllView.setWholeHeight(width * 3 / 7);
        mAutoScorllView.setImageWidth(width);
        mAutoScorllView.setImageHeight(width * 3 / 7);
        mAutoScorllView.setIsRepeat(true);
        mAutoScorllView.setAutoScroll(true);
        mAutoScorllView.setAbleTouch(true);
        mAutoScorllView.setPageClickListener(this);
    }

    private void pauseAutoScorllView() {
        if (mAutoScorllView != null)
            mAutoScorllView.setIsPause(true);
    }

    /**
     * The carousel only restarts on the recommendation tab, so resuming onto another tab leaves it
     * paused.
     */
    private void resumeAutoScorllView() {
        if (mAutoScorllView != null && m_currentFlag == ROOM_DGT)
            mAutoScorllView.setIsPause(false);
    }

    private void releaseAutoScorllView() {
        if (mAutoScorllView != null)
            mAutoScorllView.release();
    }


    /**
     * A missing key yields 0 from getInt, which the second check maps to the default tab.
     */
    private void initData() {
        if (mHoldeBundle != null)
            m_currentFlag = mHoldeBundle.getInt(KEY_ROOM_TYPE);
        if (m_currentFlag == 0)
            m_currentFlag = ROOM_DGT;
    }

    private void initView() {
    }

    /**
     * 注册监听器
     */
    protected void initListener() {
        // The menu button uses the activity's own listener; every other control routes to this
        // fragment's onClick.
        mMainLayout.findViewById(R.id.iv_menu)
                .setOnClickListener(mAct.menuClickListener);
        mMainLayout.findViewById(R.id.iv_search).setOnClickListener(this);
        mMainLayout.findViewById(R.id.tv_options_left).setOnClickListener(this);
        mMainLayout.findViewById(R.id.tv_options_middle).setOnClickListener(this);
        mMainLayout.findViewById(R.id.tv_options_right).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Tab clicks share one sequence: set the flag, restyle the tab bar, then swap and reload
        // the list.
        int viewId = v.getId();
        if (viewId == R.id.iv_search) {
            Bundle bundle = new Bundle();
            bundle.putInt("key_search_type", 0);
            Home.getInstance(mAct).getHomeView()
                    .appShowWindow(mAct, N_SearchAct.class, bundle);
        } else if (viewId == R.id.tv_options_left) {// 推荐歌曲
            m_currentFlag = ROOM_DGT;
            changeOptionsStatus();
            refreshCurrentTypeView();
        } else if (viewId == R.id.tv_options_middle) {// 点过的歌
            m_currentFlag = ROOM_YDGQ;
            changeOptionsStatus();
            refreshCurrentTypeView();
        } else if (viewId == R.id.tv_options_right) {// 我的作品
            m_currentFlag = ROOM_WDZP;
            changeOptionsStatus();
            refreshCurrentTypeView();
        } else if (viewId == R.id.iv_room_singer) {// 歌手排行榜
            Bundle bundle = new Bundle();
            bundle.putInt("classify_type", 2);
            Home.getInstance(mAct).getHomeView()
                    .appShowWindow(mAct, N_SingClassifyAc.class, bundle);
        }else if (viewId == R.id.iv_room_classify) {// 曲风排行榜
            Bundle bundle = new Bundle();
            bundle.putInt("classify_type", 1);
            Home.getInstance(mAct).getHomeView()
                    .appShowWindow(mAct, N_SingClassifyAc.class, bundle);
        } else if (viewId == R.id.iv_room_five) {// 五分钟清唱
            Bundle bundle = new Bundle();
            bundle.putString("media_code", "000100000001");
            bundle.putString("song_name", "五分钟清唱");
            bundle.putString("singer_name", "清唱");
            // Recording needs mounted external storage; otherwise only a toast is shown and no
            // window opens.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                Home.getInstance(mAct).getHomeView()
                        .appShowWindow(mAct, N_WorksRecordAct.class, bundle);
            } else {
                AppTools.showTost("SD卡异常,请检查SD卡");
            }
        } else if (viewId == 8212) {// 自动滚动的点击事件
            // The carousel puts the clicked index in the view tag, which is used to index
            // m_recommendList. The action log receives the 1-based position from indexOf plus one.
            if (v.getTag() != null && v.getTag() instanceof Integer) {
                if (mRecommendResponse != null
                        && mRecommendResponse.m_recommendList != null) {
                    HomeRecommendInfo info = mRecommendResponse.m_recommendList
                            .get((Integer) v.getTag());
                    if (info != null) {
                        Mp3RecommendInfo mp3 = (Mp3RecommendInfo) info.m_info;
                        Bundle bundle = new Bundle();
                        bundle.putInt("page_type", 3);
                        bundle.putString("code", mp3.m_topicCode);
                        Home.getInstance(mAct).getHomeView()
                                .appShowWindow(mAct, N_Mp3ListAct.class, bundle);
                        Home.getInstance(mAct).startAction(
                                "recommend_mp3",
                                mRecommendResponse.m_recommendList.indexOf(info) + 1,
                                mp3.m_topicCode, mp3.m_topicCode);
                    }
                }
            }
        } else if (viewId == R.id.tv_home) {
            if (mAct != null)
                mAct.finish();
        }
    }

    /**
     * 查询录音室推荐
     */
    private void queryRecommendByType(int type) {
        // Any cached copy under "record_rec" is parsed and shown at once. The request still always
        // goes out, and the 233 branch of onFHttpRespondContent parses the same response type and
        // rewrites this cache key.
        String content = JsonLocalCache.getInstance().getData("record_rec");
        if (content != null) {
            mRecommendResponse = new RoomRecommendResponse();
            int error = JSONParser.parse(content, mRecommendResponse);
            if (error == 0 && mRecommendResponse.result == 0) {
                recommendProcess();
            }
        }
        Home.getInstance(mAct).getHomeInterface()
                .queryRecommendsByType(mAct, type, this);
    }

    private void recommendProcess() {
        // Needs a non-empty list and an existing carousel; otherwise the carousel keeps its
        // current images. Only entries of recommend type 9 contribute logo URLs.
        if (mRecommendResponse != null
                && mRecommendResponse.m_recommendList.size() > 0
                && mAutoScorllView != null) {
            if (mAutoScrollSources == null)
                mAutoScrollSources = new ArrayList<String>();
            else
                mAutoScrollSources.clear();

            // Old carousel content is released before new sources are set, so reloading from cache
            // and then network does not stack images.
            mAutoScorllView.release();
            for (HomeRecommendInfo info : mRecommendResponse.m_recommendList) {
                if (info.m_recommendType == 9) {
                    String logoUrl = info.m_logo;
                    mAutoScrollSources.add(logoUrl);
                }
            }
            mAutoScorllView.setSourceData(mAutoScrollSources);
        }
    }

    /**
     * 切换头部选项的选中样式
     */
    protected void changeOptionsStatus() {
        // Exactly one tab gets its selected drawable and text colour, and the other two turn
        // transparent with orange text. A flag outside the three values leaves the tab bar
        // unchanged.
        TextView tvLeft = (TextView) mMainLayout
                .findViewById(R.id.tv_options_left);
        TextView tvMiddle = (TextView) mMainLayout
                .findViewById(R.id.tv_options_middle);
        TextView tvRight = (TextView) mMainLayout
                .findViewById(R.id.tv_options_right);
        if (m_currentFlag == ROOM_DGT) {
            tvLeft.setBackgroundResource(R.drawable.ack_new_options_left);
            tvLeft.setTextColor(getResources().getColor(
                    R.color.ack_new_text_color));
            tvMiddle.setBackgroundColor(Color.TRANSPARENT);
            tvMiddle.setTextColor(getResources().getColor(R.color.ack_n_orange));
            tvRight.setBackgroundColor(Color.TRANSPARENT);
            tvRight.setTextColor(getResources().getColor(R.color.ack_n_orange));
        } else if (m_currentFlag == ROOM_YDGQ) {
            tvLeft.setBackgroundColor(Color.TRANSPARENT);
            tvLeft.setTextColor(getResources().getColor(R.color.ack_n_orange));
            tvMiddle.setBackgroundResource(R.drawable.ack_new_options_middle);
            tvMiddle.setTextColor(getResources().getColor(
                    R.color.ack_new_text_color));
            tvRight.setBackgroundColor(Color.TRANSPARENT);
            tvRight.setTextColor(getResources().getColor(R.color.ack_n_orange));
        } else if (m_currentFlag == ROOM_WDZP) {
            tvLeft.setBackgroundColor(Color.TRANSPARENT);
            tvLeft.setTextColor(getResources().getColor(R.color.ack_n_orange));
            tvMiddle.setBackgroundColor(Color.TRANSPARENT);
            tvMiddle.setTextColor(getResources().getColor(R.color.ack_n_orange));
            tvRight.setBackgroundResource(R.drawable.ack_new_options_right);
            tvRight.setTextColor(getResources().getColor(
                    R.color.ack_new_text_color));
        }
    }

    /**
     * ListView列表功能切换
     */
    protected void refreshCurrentTypeView() {
        // Each branch sets carousel state and list visibility together, so the carousel only runs
        // while its list is visible.
        if (m_currentFlag == ROOM_DGT) {
            resumeAutoScorllView();
            mListView.setVisibility(View.VISIBLE);
            mConstomList.setVisibility(View.GONE);
            // Always requests the first page; no later pages are requested here.
            queryRecommendSong(1);
        } else if (m_currentFlag == ROOM_YDGQ) {
            pauseAutoScorllView();
            mListView.setVisibility(View.GONE);
            mConstomList.setVisibility(View.VISIBLE);
            refreshDownloadInfo();
        } else if (m_currentFlag == ROOM_WDZP) {
            pauseAutoScorllView();
            mListView.setVisibility(View.GONE);
            mConstomList.setVisibility(View.VISIBLE);
            refreshMyWorksView();
        }
    }

    /**
     * 查询新歌
     */
    protected void queryRecommendSong(int pageCode) {
        // 先读取缓存数据
        if (Home.getInstance(mAct).getHomeModel()
                .isValidTextFileCache("mp3_new_song.dat")) {
            String content = Home.getInstance(mAct).getHomeModel()
                    .ReadTextFileCache("mp3_new_song.dat");
            parseSongList(content);
            if (m_songListRsp != null) {
                Message msg = Message.obtain();
                msg.what = 0;
                m_refreshHandler.sendMessage(msg);
                refreshSongList(m_songListRsp.m_song_list);
            }
        }
        QuerySongListRequestPackage req = new QuerySongListRequestPackage();

        req.m_media_format = new MediaFormat();
        req.m_media_format.m_format = "mp3";
        req.m_page_request = new PageRequest();
        req.m_page_request.m_page_code = pageCode;
        req.m_page_request.m_page_row = 200;

        req.m_topic_code = "mp3_new_song";
        req.m_spell_key = "";
        req.m_store_code = AppTools.getConfigCode(mAct);

        Home.getInstance(mAct).getHomeInterface().querySongList(req, this);
    }

    /**
     * Reuses one response object, so each parse writes into the previous result's fields. It
     * returns the parser's error code, and callers treat 0 as success.
     */
    protected int parseSongList(String content) {
        if (m_songListRsp == null)
            m_songListRsp = new QuerySongListResponsePackage();
        int error = JSONParser.parse(content, m_songListRsp);
        return error;
    }

    /**
     * Posting to the list defers the adapter change to the UI thread's queue. The header is
     * re-measured on each refresh so the adapter always gets its current height.
     */
    protected void refreshSongList(final ArrayList<SongMediaInfo> lst) {
        if (mListView != null) {
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    if (mListView.getAdapter() != null
                            && mListView.getAdapter() instanceof N_SongRecommondAdapter) {
                        mHeaderView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        mHeadViewHeight = mHeaderView.getMeasuredHeight();
                        m_recommondAdapter.setHeadHeight(mHeadViewHeight);
                        m_recommondAdapter.setData(lst);
                    } else {
                        // The adapter is created once and later only gets new data. It also serves
                        // as the list's scroll listener.
                        if (m_recommondAdapter == null) {
                            m_recommondAdapter = new N_SongRecommondAdapter(mAct,
                                    lst);
                            m_recommondAdapter.setHeadHeight(mHeadViewHeight);
                        } else {
                            mHeaderView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                            mHeadViewHeight = mHeaderView.getMeasuredHeight();
                            m_recommondAdapter.setHeadHeight(mHeadViewHeight);
                            m_recommondAdapter.setData(lst);
                        }
                        mListView.setAdapter(m_recommondAdapter);
                        mListView.setOnScrollListener(m_recommondAdapter);
                    }
                }
            });
        }
    }

    /**
     * Rebuilds m_lst_song from the download manager's map values, skipping nulls. The order
     * follows HashMap iteration, so it is not fixed.
     */
    private void refreshDownloadInfo() {
        if (mConstomList != null) {
            if (m_downloadManager == null)
                m_downloadManager = DownLoadManager.getInstance(mAct);
            if (m_downloadManager != null) {
                HashMap<String, SongMediaInfo> downloadlist = m_downloadManager
                        .getAllDownloadInfo();
                if (downloadlist != null) {
                    if (m_lst_song == null)
                        m_lst_song = new ArrayList<SongMediaInfo>();
                    else
                        m_lst_song.clear();
                    for (SongMediaInfo info : downloadlist.values()) {
                        if (info != null) {
                            m_lst_song.add(info);
                        }
                    }
                }
            }
            // A new adapter is made on every refresh. setSelectionFromTop(1, -itemHeight) places
            // row 1's top one item height above the list's top edge.
            N_RoomDownLoadAdapter adapter = new N_RoomDownLoadAdapter(mAct,
                    m_lst_song, this);
            mConstomList.setAdapter(adapter);
            mConstomList.setSelectionFromTop(1, -adapter.getItemHeight());
            mConstomList.setOnScrollListener(this);
        }
    }

    /**
     * 刷新我的作品列表，按本地作品id从大到小排列
     */
    protected void refreshMyWorksView() {
        if (mConstomList != null) {
            if (m_record_storage == null)
                m_record_storage = new RecordListStorage();
            ArrayList<RecordListStorageUnit> recordList = m_record_storage
                    .getData();
            ArrayList<RecordListStorageUnit> srotRecordList = new ArrayList<RecordListStorageUnit>();

            if (recordList != null && recordList.size() > 0) {
                while (recordList.size() > 0) {
                    RecordListStorageUnit topRecord = recordList.get(0);
                    int k = 0;
                    for (int j = 0; j < recordList.size(); j++) {
                        RecordListStorageUnit record = recordList.get(j);
                        if (record != null
                                && topRecord.m_local_works_id < record.m_local_works_id) {
                            topRecord = record;
                            k = j;
                        }
                    }
                    recordList.remove(k);
                    srotRecordList.add(topRecord);
                }
            }
            // A fresh callback is made on each refresh, and onScrollStateChanged uses it to close
            // open rows.
            mRoomCallback = new RoomSlideCallBack();
            mRoomRecordAdapter = new N_RoomRecordAdapter(mAct,
                    srotRecordList, mRoomCallback);
            mConstomList.setAdapter(mRoomRecordAdapter);
            mConstomList.setSelectionFromTop(1, -mRoomRecordAdapter
                    .getItemHeight());
            mConstomList.setOnScrollListener(this);
        }
    }

    /**
     * 列表按下时收起已展开的右滑项
     */
    View.OnTouchListener mListViewOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (mLastSlideViewWithStatusOn != null) {
                        mLastSlideViewWithStatusOn.shrink();
                        mLastSlideViewWithStatusOn = null;
                    }
                    break;
                default:
                    break;
            }
            mControlView.setMotionEvent(event);
            return false;
        }
    };

    /**
     * 右滑的监听
     */
    @Override
    public void onSlide(View view, int status) {
        if (view == null) {
            if (mLastSlideViewWithStatusOn != null) {
                mLastSlideViewWithStatusOn.shrink();
                mLastSlideViewWithStatusOn = null;
            }
        } else {
            if (mLastSlideViewWithStatusOn != null
                    && mLastSlideViewWithStatusOn != view) {
                mLastSlideViewWithStatusOn.shrink();
            }
            if (m_currentFlag == ROOM_YDGQ)
                mLastSlideViewWithStatusOn = (SlideView) view;
        }
    }

    /**
     * what 1 shows the activity's progress bar, 0 hides it, and 2 toasts the string in obj. All
     * three are skipped when pb_main is not found.
     */
    Handler m_refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ProgressBar progressBar = (ProgressBar) mAct
                    .findViewById(R.id.pb_main);
            if (progressBar != null) {
                if (msg.what == 1)
                    progressBar.setVisibility(View.VISIBLE);
                else if (msg.what == 0)
                    progressBar.setVisibility(View.GONE);
                else if (msg.what == 2) {
                    String desc = (String) msg.obj;
                    AppTools.showTost(desc);
                }
            }
        }
    };

    /**
     * Routes the toast through m_refreshHandler so network callbacks can report errors.
     */
    protected void sendDescMessage(String desc) {
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = desc;
        m_refreshHandler.sendMessage(msg);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    /**
     * Any scroll state change closes the expanded row; the 0 passed in is ignored by onTouchItem.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mRoomCallback != null) {
            mRoomCallback.onTouchItem(0);
        }
    }

    private class RoomSlideCallBack implements
            N_RoomRecordAdapter.RoomSeletedCallback {

        @Override
        public void onSlide(int position) {
            if (mRoomRecordAdapter != null) {
                if (mLastSlideViewWithStatusOn != null) {
                    mLastSlideViewWithStatusOn.shrink();
                    mLastSlideViewWithStatusOn = null;
                    if (position != -1 && position != prePosition) {
                        if (mRoomRecordAdapter != null
                                && mConstomList != null) {
                            prePosition = position;
                            mLastSlideViewWithStatusOn = (SlideView) mConstomList
                                    .findViewWithTag(mRoomRecordAdapter
                                            .getItem(position));
                            mLastSlideViewWithStatusOn.showHolderView();
                        }
                    }
                } else {
                    if (mRoomRecordAdapter != null
                            && mConstomList != null) {
                        mLastSlideViewWithStatusOn = (SlideView) mConstomList
                                .findViewWithTag(mRoomRecordAdapter
                                        .getItem(position));
                        mLastSlideViewWithStatusOn.showHolderView();
                    }
                }
            }
        }

        @Override
        public void onTouchItem(int position) {
            if (mLastSlideViewWithStatusOn != null) {
                mLastSlideViewWithStatusOn.shrink();
                mLastSlideViewWithStatusOn = null;
            }
        }
    }

    @Override
    public void onFLoaded(Bitmap bitmap, Object tag) {
    }

    /**
     * Last position opened through the toggle branch of RoomSlideCallBack.onSlide; starts at -1
     * and is never reset.
     */
    private int prePosition = -1;

    /**
     * Every reply first hides the progress bar. Codes 91 and 70 are passed to the superclass
     * handler, 15 carries the song list and 233 the carousel recommendations.
     */
    @Override
    public void onFHttpRespondContent(int what, int code, String content,
                                      Header[] headers, Object tag) {
        Message msg = Message.obtain();
        msg.what = 0;
        m_refreshHandler.sendMessage(msg);
        if (what == 91 || what == 70)
            super.onHttpRespondContent(what, code, content, headers, tag);
        if (what == 15) {
            int error = parseSongList(content);
            if (error == 0 && m_songListRsp.result == 0) {
                String cache = Home.getInstance(mAct).getHomeModel()
                        .ReadTextFileCache("mp3_new_song.dat");
                // The list is redrawn and the cache rewritten only when the text differs from the
                // cached copy, so identical data does not reset the list. The redraw happens only
                // on the recommendation tab, but the cache is written on any tab.
                if (!content.equals(cache)) {
                    if (m_currentFlag == ROOM_DGT)
                        refreshSongList(m_songListRsp.m_song_list);
                    Home.getInstance(mAct).getHomeModel()
                            .writeTextFileCache("mp3_new_song.dat", content);
                }
            } else
                sendDescMessage(getString(R.string.ack_network_load_fail));
        } else if (what == 233) {
            mRecommendResponse = new RoomRecommendResponse();
            int error = JSONParser.parse(content, mRecommendResponse);
            if (error == 0 && mRecommendResponse.result == 0) {
                JsonLocalCache.getInstance().addData("record_rec", content);
                recommendProcess();
            } else
                sendDescMessage(getString(R.string.ack_network_load_fail));
        }
    }

    @Override
    public void onFException(int what, Exception e, Object tag) {
        Message msg = Message.obtain();
        msg.what = 0;
        m_refreshHandler.sendMessage(msg);
        sendDescMessage(getResources().getString(R.string.ack_net_error));
    }

}
