/*
 * Runs a search screen for four kinds of content (accompaniment tracks, user works, music videos
 * and people), picked by an intent extra, and pages the server's results into a list. Before a
 * search, a second list shows either server-recommended keywords or the stored history for the
 * current kind; touching the input box switches it to history, and the first reply of a search
 * hides it behind the results list. Each search sends a paged request whose reply reaches
 * onHttpRespondContent, is routed by request code to a refresh method, and scrolling to the list
 * end asks for the next page. Every search is also kept as a log entry, and the entries gathered
 * during the screen's life are broadcast as JSON when it is destroyed.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.torrono.imusic.kalaok.adapter.N_SearchAdapter;
import com.torrono.imusic.kalaok.adapter.N_SearchKeyAdapter;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.FindPersonResponsePackage;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryMainBoardListResponsePackage;
import com.torrono.imusic.kalaok.comm.QuerySearchKeyRecommendResponse;
import com.torrono.imusic.kalaok.comm.QuerySingerSongListResponsePackage;
import com.torrono.imusic.kalaok.comm.QuerySongListFromTypeRequestPackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.MainBoardInfo;
import com.torrono.imusic.kalaok.model.PageRequest;
import com.torrono.imusic.kalaok.model.PersonAllInfo;
import com.torrono.imusic.kalaok.model.SearchHistoryStorage;
import com.torrono.imusic.kalaok.model.SearchKeyInfo;
import com.torrono.imusic.kalaok.model.SearchLogInfo;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.util.HomeConstant;
import com.torrono.imusic.kalaok.view.CircleDrawable;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, text, HTTP-response, scroll and image-callback listener, so all these
 * events land in the methods below and share the paging, mode and log fields.
 */
public class N_SearchAct extends BaseActivity implements View.OnClickListener,
        TextWatcher, OnHttpResponseListener, AbsListView.OnScrollListener, AsyncLoadImage.CallBack {

    /**
     * Intent extra keys read in initData; an absent type extra reads as 0, which selects the track
     * search.
     */
    public static final String KEY_SEARCH_TYPE = "key_search_type";
    public static final String KEY_SEARCH_CODE = "key_search_code";
    public static final String KEY_SEARCH_KEY = "key_search_key";

    /**
     * Search kinds; besides choosing the request and the view, the value is stored in each log
     * entry and reported as search_type.
     */
    public static final int VALUE_TYPE_MP3 = 0;
    public static final int VALUE_TYPE_WROKS = 1;
    public static final int VALUE_TYPE_MV = 2;
    public static final int VALUE_TYPE_PERSON = 3;

    /**
     * Lets onResume run the one-time setup only on the first resume after onCreate.
     */
    private boolean m_isCreate = true;
    private int mSearchType = VALUE_TYPE_MP3;
    private String mSearchKey = null;
    @SuppressWarnings("unused")
    private String mSearchCode = null;

    /**
     * mCurrentPage is the last page requested, mResponsePage the last page the server confirmed,
     * and mCurrentCount the server's total page count; onScroll compares all three before fetching
     * more.
     */
    private int mCurrentPage = 1;
    private int mResponsePage = 0;
    private int mCurrentCount = 0;

    private RelativeLayout mLayContent;
    private EditText mEidt;
    private N_SearchAdapter mSearchAdapter;
    private N_SearchKeyAdapter mSearchKeyAdapter;
    /**
     * True while the input box is empty; the shared button then means cancel, and search() ignores
     * calls.
     */
    private boolean mIsCancel = true;
    private ListView mList;
    private AsyncLoadImage mLoad;

    private SearchHistoryStorage mStorage;
    private QueryMainBoardListResponsePackage mWorksResponse;
    private RelativeLayout mSearchFoot;
    /**
     * True while the upper list shows recommended keywords, false once it shows history; it
     * decides what a footer click does and whether recommendation replies are drawn.
     */
    private boolean mIsSearchKey = true;
    /**
     * Set when the keyboard was opened by touching the box, so it is hidden only when it was
     * actually shown.
     */
    private boolean mIsShowSoft = false;

    /**
     * Current page and total pages of keyword recommendations, taken from the server reply and
     * cycled by the footer click.
     */
    private int mSearchPageCode;
    private int mSearchPageCount;

    /**
     * Visible range from the last onScroll call, reused when scrolling stops to load avatars only
     * for those rows.
     */
    private int m_visibleItemCount;
    private int m_firstVisibleItem;

    /**
     * The log entry for the search in progress, and the finished entries that reportSearchData
     * sends.
     */
    private SearchLogInfo mCurrentSearchLog;
    private ArrayList<SearchLogInfo> mSearchLogInfos;

    /**
     * Handles taps on a keyword or history row: the row text becomes the key, is written into the
     * box and searched. If a different key was being logged, that entry is archived first;
     * insertOneLog then leaves a fresh entry, which receives this key and type so the search
     * method sees the same key and does not archive again.
     */
    private View.OnClickListener mSearchKeyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view != null) {
                N_SearchKeyAdapter.ViewHolder holder = (N_SearchKeyAdapter.ViewHolder) view
                        .getTag();
                if (holder != null) {
                    String key = holder.mContextText.getText().toString();
                    mSearchKey = key;
                    AppTools.fillEditText(N_SearchAct.this, R.id.edt_content,
                            mSearchKey);
                    if (mCurrentSearchLog != null
                            && key != null
                            && !key.equals(mCurrentSearchLog.mSearchKey)) {
                        insertOneLog(mCurrentSearchLog);
                    } else if (mCurrentSearchLog == null) {
                        mCurrentSearchLog = new SearchLogInfo();
                    }
                    mCurrentSearchLog.mSearchType = mSearchType;
                    mCurrentSearchLog.mSearchKey = key;
                    search(mSearchKey);
                }
            }
        }

    };

    /**
     * Applies UI changes sent as messages: what 1 shows the spinner, 0 hides it and the global
     * progress view, 2 shows the string in obj as a toast. Built without a looper argument, it
     * runs on the looper of the thread that creates the activity.
     */
    Handler m_refreshHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            ProgressBar pb = (ProgressBar) findViewById(R.id.pb_main);
            if (msg.what == 1) {
                pb.setVisibility(View.VISIBLE);
            } else if (msg.what == 0) {
                pb.setVisibility(View.GONE);
                CommonUI.hideProgressView();
            } else if (msg.what == 2) {
                String desc = (String) msg.obj;
                AppTools.showTost(desc);
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MyReSources.getIdByName(this.getApplicationContext(),
                "layout", "ack_n_layout_search"));
        // The spinner starts hidden; loading data, views and listeners is left to the first
        // onResume so it happens once.
        hideProgress();
        m_isCreate = true;
    }

    @Override
    protected void onResume() {
        AppTools.hideGlobalControl();
        super.onResume();
        // One-time setup, after which the first page of recommended keywords is requested.
        if (m_isCreate) {
            m_isCreate = false;
            initData();
            initView();
            initListener();
            mSearchPageCode = 1;
            querySearchKeyRecommend(mSearchPageCode);
        }

        // Checked on every resume, so the warning reappears each time the screen returns without
        // external storage.
        if (!HomeConstant.externalMemoryAvailable()) {
            AppTools.showTost("您的手机没有内存卡,部分功能将无法使用！");
        }
        // Starts page statistics under the name for the current kind; onPause stops the same name.
        String pagecode = this.getPageCode();
        if (pagecode != null) {
            Home.getInstance(getApplicationContext()).startStatistcsPages(
                    "page_second", getPageCode());
        }
    }

    /**
     * Maps the search kind to a statistics page name; an unexpected kind yields null, and onResume
     * and onPause then skip the statistics calls.
     */
    public String getPageCode() {
        String pageCode = null;
        switch (mSearchType) {
        case VALUE_TYPE_MP3:
            pageCode = "search_mp3";
            break;
        case VALUE_TYPE_WROKS:
            pageCode = "search_work";
            break;
        case VALUE_TYPE_MV:
            pageCode = "search_mv";
            break;
        case VALUE_TYPE_PERSON:
            pageCode = "search_friend";
            break;
        default:
            break;
        }
        return pageCode;
    }

    @Override
    protected void onPause() {
        super.onPause();
        String pagecode = this.getPageCode();
        if (pagecode != null) {
            Home.getInstance(this.getApplicationContext())
                    .stopStatisticsPages(this.getPageCode());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        hideSoft();
        // A search still open with a key but no usefulness value is archived so it is reported;
        // the fresh entry left by insertOneLog has no key and is skipped.
        if (mCurrentSearchLog != null && mCurrentSearchLog.mSearchKey != null
                && mCurrentSearchLog.mSearchUseful == null) {
            insertOneLog(mCurrentSearchLog);
        }
        // Sends every collected entry once, as the screen closes.
        reportSearchData();
        super.onDestroy();
    }

    protected void initData() {
        // Without extras the defaults remain: track search and no preset key.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            mSearchType = bundle.getInt(KEY_SEARCH_TYPE);
            mSearchCode = bundle.getString(KEY_SEARCH_CODE);
            mSearchKey = bundle.getString(KEY_SEARCH_KEY);
        }
        // The shared image loader is kept for the result adapters and for avatar loading in
        // onScrollStateChanged.
        mLoad = AsyncLoadImage.getAysncLoadImageInstance(this);

        this.mStorage = new SearchHistoryStorage();
        mSearchLogInfos = new ArrayList<SearchLogInfo>();
    }

    @SuppressWarnings("deprecation")
    protected void initView() {
        // Presets the box with a key passed in, then sets the hint text and the upper list's title
        // for the current kind.
        if (!AppTools.isNull(mSearchKey)) {
            AppTools.fillEditText(this, R.id.edt_content, mSearchKey);
        }
        if (mSearchType == VALUE_TYPE_WROKS) {
            AppTools.fillEditTextHint(this, R.id.edt_content, "请输入歌曲名或昵称的关键字");
            CommonUI.setTextViewString(this, R.id.tv_index, "作品推荐");
        } else if (mSearchType == VALUE_TYPE_MP3) {
            AppTools.fillEditTextHint(this, R.id.edt_content,
                    "请输入或歌曲、歌手名的关键字");
            CommonUI.setTextViewString(this, R.id.tv_index, "伴奏推荐");
        } else if (mSearchType == VALUE_TYPE_MV) {
            AppTools.fillEditTextHint(this, R.id.edt_content,
                    "请输入或歌曲、歌手名的关键字");
            CommonUI.setTextViewString(this, R.id.tv_index, "MV推荐");
        } else if (mSearchType == VALUE_TYPE_PERSON) {
            AppTools.fillEditTextHint(this, R.id.edt_content, "请输入昵称或昵称首字母");
            CommonUI.setTextViewString(this, R.id.tv_index, "歌友推荐");
        }
        mLayContent = (RelativeLayout) findViewById(R.id.layout_content);
        mEidt = (EditText) findViewById(R.id.edt_content);

        // The results list is inflated separately and added as child 0 of mLayContent; the refresh
        // and image methods find it with getChildAt(0), so nothing may be added to that layout
        // before it. Only this list gets the scroll listener, so paging and avatar loading follow
        // results, not keywords.
        ListView list = (ListView) LayoutInflater.from(this).inflate(
                MyReSources.getIdByName(this.getApplicationContext(), "layout",
                        "ack_n_search_song"), null);
        if (list != null) {
            list.setOnScrollListener(this);
        }
        mList = (ListView) findViewById(R.id.lv_search);
        // The footer under the keyword list serves both modes: in recommendation mode it fetches
        // another page, in history mode it clears history.
        mSearchFoot = (RelativeLayout) LayoutInflater.from(this).inflate(
                MyReSources.getIdByName(this.getApplicationContext(), "layout",
                        "ack_n_search_foot"), null);
        if (mList != null) {
            mList.addFooterView(mSearchFoot);
        }
        if (mLayContent != null) {
            mLayContent.addView(list);
        }
    }

    protected void initListener() {
        CommonUI.setEditTextChangeListener(this, R.id.edt_content, this);
        CommonUI.setViewOnClick(this, R.id.iv_search, this);
        CommonUI.setViewOnClick(this, R.id.iv_cancel, this);
        CommonUI.setViewOnClick(this, R.id.btn_c_o_s, this);
        mSearchFoot.setOnClickListener(this);

        // Touching the box switches the upper list to history; nothing sets mIsSearchKey back to
        // true, so recommendations are not drawn again. Returning false lets the EditText still
        // handle the touch and take focus.
        mEidt.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                mIsShowSoft = true;
                mIsSearchKey = false;
                showSearchHistoryView();
                changeTypeToHistory();
                return false;
            }

        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_search) {
            // The search icon goes through search(), so with an empty box it does nothing.
            search();
        } else if (id == R.id.iv_cancel) {
            AppTools.clearEditText(this, R.id.edt_content);
        } else if (id == R.id.btn_c_o_s) {
            // The shared button cancels (hides the keyboard and leaves) while the box is empty,
            // and searches once it has text; afterTextChanged keeps mIsCancel in step.
            if (mIsCancel) {
                if (mIsShowSoft) {
                    hideSoft();
                }
                onBackPressed();
            } else {
                search();
            }
        } else if (id == R.id.layout_foot) {
            // Cycles recommendation pages: with 3 pages the codes go 1, 2, 3 and back to 1; a
            // count of 0, as before any reply, restarts at 1.
            if (mIsSearchKey) {
                if (mSearchPageCount == 0) {
                    mSearchPageCode = 1;
                } else if (mSearchPageCode >= mSearchPageCount) {
                    mSearchPageCode = 1;
                } else {
                    mSearchPageCode++;
                }
                querySearchKeyRecommend(mSearchPageCode);
            } else {
                clearSearchHistory();
            }
        }
    }

    /**
     * The back key also hides the keyboard when it was shown, then leaves normal back handling to
     * the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mIsShowSoft) {
                hideSoft();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called on every edit: an empty box hides the clear icon and turns the button into cancel,
     * any text shows the icon and turns it into search. Clearing the box after a search goes
     * through here too.
     */
    @Override
    public void afterTextChanged(Editable s) {
        Button btn = (Button) findViewById(R.id.btn_c_o_s);
        if (btn != null) {
            if (s.length() == 0) {
                mIsCancel = true;
                CommonUI.setViewVisable(this, R.id.iv_cancel, false);
                btn.setText(getResources()
                        .getString(R.string.ack_n_cancle));
            } else {
                mIsCancel = false;
                CommonUI.setViewVisable(this, R.id.iv_cancel, true);
                btn.setText(getResources().getString(
                        R.string.ack_n_search));
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    };

    /**
     * Retitles the upper list and its footer for history, then reloads the history entries.
     */
    private void changeTypeToHistory() {
        CommonUI.setTextViewString(this, R.id.tv_index, getResources()
                .getString(R.string.ack_n_search_history));
        CommonUI.setTextViewString(mSearchFoot, R.id.tv_foot, getResources()
                .getString(R.string.ack_n_search_clear));
        refreshSearchHistory();
    }

    /**
     * Shows results: hides the keyword title and list and makes the results list, child 0 of the
     * layout, visible.
     */
    private void hideSearchHistoryView() {
        CommonUI.setViewVisable(this, R.id.tv_index, false);
        CommonUI.setViewVisable(this, R.id.lv_search, false);

        View view = mLayContent.getChildAt(0);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The reverse of hideSearchHistoryView: shows the keyword title and list and hides the results
     * list.
     */
    private void showSearchHistoryView() {
        CommonUI.setViewVisable(this, R.id.tv_index, true);
        CommonUI.setViewVisable(this, R.id.lv_search, true);

        View view = mLayContent.getChildAt(0);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new adapter in history mode (second argument 2) each time, so cleared or added
     * entries show at once; in recommendation mode it does nothing.
     */
    private void refreshSearchHistory() {
        if (!mIsSearchKey) {
            ArrayList<String> list = getSearchHistory();
            if (mList != null) {
                mSearchKeyAdapter = new N_SearchKeyAdapter(this, 2, list,
                        mSearchKeyClickListener);
                mList.setAdapter(mSearchKeyAdapter);
            }
        }
    }

    /**
     * Creates the storage when needed and returns the history list for the current kind, or null
     * for an unknown kind.
     */
    private ArrayList<String> getSearchHistory() {
        if (this.mStorage == null) {
            mStorage = new SearchHistoryStorage();
        }

        ArrayList<String> list = null;
        if (mSearchType == VALUE_TYPE_WROKS) {
            list = this.mStorage.getWorkStorage();
        } else if (mSearchType == VALUE_TYPE_MP3) {
            list = this.mStorage.getMp3Storage();
        } else if (mSearchType == VALUE_TYPE_MV) {
            list = this.mStorage.getMVStorage();
        } else if (mSearchType == VALUE_TYPE_PERSON) {
            list = this.mStorage.getPersonStorage();
        }

        return list;
    }

    private void clearSearchHistory() {
        if (this.mStorage == null) {
            mStorage = new SearchHistoryStorage();
        }
        // Clears the stored history and redraws the list from the storage.
        this.mStorage.clear();
        refreshSearchHistory();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Asks for one page of 10 recommended keys for the current kind; the reply is parsed in the
     * 240 branch of onHttpRespondContent.
     */
    private void querySearchKeyRecommend(int pageCode) {
        Home.getInstance(this).getHomeInterface()
                .searchKeyRecommend(this, mSearchType, pageCode, 10, this);
    }

    private void refreshSearchKeyRecommend(
            ArrayList<SearchKeyInfo> searchKeyInfos) {
        // Empty replies and replies arriving after the switch to history are ignored; the first
        // page creates the adapter in recommendation mode (argument 1), later pages replace its
        // data.
        if (searchKeyInfos != null && searchKeyInfos.size() > 0
                && mIsSearchKey && mList != null) {
            if (mSearchKeyAdapter == null) {
                mSearchKeyAdapter = new N_SearchKeyAdapter(this, 1,
                        searchKeyInfos, mSearchKeyClickListener);
                mList.setAdapter(mSearchKeyAdapter);
            } else {
                mSearchKeyAdapter.setData(searchKeyInfos);
            }
        }
    }

    /**
     * Searches the box text: blank input shows a toast, otherwise the adapter data for this kind
     * is cleared and page 1 requested. The box is then emptied, which through afterTextChanged
     * puts the button back into cancel mode.
     */
    protected void search() {
        if (!mIsCancel) {
            mSearchKey = CommonUI.getEditTextString(this, R.id.edt_content);
            if (AppTools.isNull(mSearchKey)) {
                AppTools.showTost("请输入搜索内容");
            } else {
                if (mSearchType == VALUE_TYPE_WROKS) {
                    if (this.mSearchAdapter != null) {
                        mSearchAdapter.clearWorksData();
                    }
                    mCurrentPage = 1;
                    searchWorks(mSearchKey, mCurrentPage);
                } else if (mSearchType == VALUE_TYPE_MP3) {
                    if (this.mSearchAdapter != null) {
                        mSearchAdapter.clearMp3Data();
                    }
                    mCurrentPage = 1;
                    searchMp3(mSearchKey, mCurrentPage);
                } else if (mSearchType == VALUE_TYPE_MV) {
                    if (this.mSearchAdapter != null) {
                        mSearchAdapter.clearMVData();
                    }
                    mCurrentPage = 1;
                    searchMV(mSearchKey, mCurrentPage);
                } else if (mSearchType == VALUE_TYPE_PERSON) {
                    if (this.mSearchAdapter != null) {
                        mSearchAdapter.clearPersonData();
                    }
                    mCurrentPage = 1;
                    searchPerson(mSearchKey, mCurrentPage);
                }
                AppTools.clearEditText(this, R.id.edt_content);

                if (mIsShowSoft) {
                    hideSoft();
                }
            }
        }
    }

    /**
     * Same flow for a key chosen from a list, without touching the box. The requests use
     * mSearchKey, which the keyword click listener sets to this key before calling.
     */
    protected void search(String key) {
        if (!AppTools.isNull(key)) {
            if (mSearchType == VALUE_TYPE_WROKS) {
                if (this.mSearchAdapter != null) {
                    mSearchAdapter.clearWorksData();
                }
                mCurrentPage = 1;
                searchWorks(mSearchKey, mCurrentPage);
            } else if (mSearchType == VALUE_TYPE_MP3) {
                if (this.mSearchAdapter != null) {
                    mSearchAdapter.clearMp3Data();
                }
                mCurrentPage = 1;
                searchMp3(mSearchKey, mCurrentPage);
            } else if (mSearchType == VALUE_TYPE_MV) {
                if (this.mSearchAdapter != null) {
                    mSearchAdapter.clearMVData();
                }
                mCurrentPage = 1;
                searchMV(mSearchKey, mCurrentPage);
            } else if (mSearchType == VALUE_TYPE_PERSON) {
                if (this.mSearchAdapter != null) {
                    mSearchAdapter.clearPersonData();
                }
                mCurrentPage = 1;
                searchPerson(mSearchKey, mCurrentPage);
            }
            if (mIsShowSoft) {
                hideSoft();
            }
        }
    }

    private void hideSoft() {
        // Clears the flag before hiding so later back or search actions do not try to hide again.
        mIsShowSoft = false;
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEidt.getWindowToken(), 0);
    }

    private void showSoft() {
        // Opens the keyboard and, like touching the box, switches the upper list to history.
        mIsSearchKey = false;
        mIsShowSoft = true;
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEidt, 0);

        showSearchHistoryView();
        changeTypeToHistory();
    }

    /**
     * Requests one page of 20 works; only page 1 shows the spinner, so pages loaded by scrolling
     * arrive quietly. Every call, paged loads included, records the key in stored history under
     * index 1.
     */
    protected void searchWorks(String key, int page) {
        if (page == 1) {
            this.showProgress();
        }
        Home.getInstance(this).getHomeInterface()
                .searchHome(this, key, page, 20, this);
        if (this.mStorage != null) {
            this.mStorage.insertOneLog(1, key);
        }

        // The open log entry is archived only when the key changes, so paging through one key
        // keeps a single entry whose result is updated by each reply.
        if (mCurrentSearchLog == null) {
            mCurrentSearchLog = new SearchLogInfo();
        } else if (key != null && !key.equals(mCurrentSearchLog.mSearchKey)) {
            insertOneLog(mCurrentSearchLog);
        }
        mCurrentSearchLog.mSearchKey = key;
        mCurrentSearchLog.mSearchType = VALUE_TYPE_WROKS;
    }

    /**
     * Builds a track request: mp3 format, all types, 20 rows per page, the key as search text and
     * the current user id. The key is stored in history under index 0.
     */
    protected void searchMp3(String key, int page) {
        QuerySongListFromTypeRequestPackage req = new QuerySongListFromTypeRequestPackage();
        req.m_format = "mp3";
        req.m_page_request = new PageRequest();
        req.m_page_request.m_page_code = page;
        req.m_page_request.m_page_row = 20;
        req.m_spell_key = key;
        req.m_type = "all";
        req.m_user_id = Home.getInstance(this).getHomeModel().getUserId();
        if (page == 1) {
            this.showProgress();
        }
        Home.getInstance(this).getHomeInterface()
                .querySongListFromType(this, req, this);
        if (this.mStorage != null) {
            this.mStorage.insertOneLog(0, key);
        }

        if (mCurrentSearchLog == null) {
            mCurrentSearchLog = new SearchLogInfo();
        } else if (key != null && !key.equals(mCurrentSearchLog.mSearchKey)) {
            insertOneLog(mCurrentSearchLog);
        }
        mCurrentSearchLog.mSearchKey = key;
        mCurrentSearchLog.mSearchType = VALUE_TYPE_MP3;
    }

    /**
     * Same request as searchMp3 with mv format and history index 2. Both kinds reply on the same
     * request code, so onHttpRespondContent uses mSearchType to tell them apart.
     */
    protected void searchMV(String key, int page) {
        QuerySongListFromTypeRequestPackage req = new QuerySongListFromTypeRequestPackage();
        req.m_format = "mv";
        req.m_page_request = new PageRequest();
        req.m_page_request.m_page_code = page;
        req.m_page_request.m_page_row = 20;
        req.m_spell_key = key;
        req.m_type = "all";
        req.m_user_id = Home.getInstance(this).getHomeModel().getUserId();
        if (page == 1) {
            this.showProgress();
        }
        Home.getInstance(this).getHomeInterface()
                .querySongListFromType(this, req, this);
        if (this.mStorage != null) {
            this.mStorage.insertOneLog(2, key);
        }

        if (mCurrentSearchLog == null) {
            mCurrentSearchLog = new SearchLogInfo();
        } else if (key != null && !key.equals(mCurrentSearchLog.mSearchKey)) {
            insertOneLog(mCurrentSearchLog);
        }
        mCurrentSearchLog.mSearchKey = key;
        mCurrentSearchLog.mSearchType = VALUE_TYPE_MV;
    }

    /**
     * Requests one page of 20 people matching the key for the current user; the key goes to
     * history under index 3.
     */
    protected void searchPerson(String key, int page) {
        if (page == 1) {
            this.showProgress();
        }
        PageRequest pageRequest = new PageRequest();
        pageRequest.m_page_code = page;
        pageRequest.m_page_row = 20;
        Home.getInstance(this)
                .getHomeInterface()
                .findPerson(
                        this,
                        Home.getInstance(this).getHomeModel().getUserId(),
                        key, pageRequest, this);
        if (this.mStorage != null) {
            this.mStorage.insertOneLog(3, key);
        }

        if (mCurrentSearchLog == null) {
            mCurrentSearchLog = new SearchLogInfo();
        } else if (key != null && !key.equals(mCurrentSearchLog.mSearchKey)) {
            insertOneLog(mCurrentSearchLog);
        }
        mCurrentSearchLog.mSearchKey = key;
        mCurrentSearchLog.mSearchType = VALUE_TYPE_PERSON;
    }

    /**
     * Reuses one response object across pages. On a parse error or a non-zero server result it
     * shows a system-error toast and returns -1; on success it copies the page code and total so
     * onScroll can page.
     */
    protected int parseWorksData(String content) {
        if (this.mWorksResponse == null) {
            this.mWorksResponse = new QueryMainBoardListResponsePackage();
        }
        int error = JSONParser.parseHomeSearch(content, mWorksResponse);
        if (error == 0 && this.mWorksResponse.result == 0) {
            this.mResponsePage = mWorksResponse.page_code;
            this.mCurrentCount = mWorksResponse.page_count;
        } else {
            AppTools.showTost(getString(R.string.ack_system_error));
            error = -1;
        }
        return error;
    }

    /**
     * Hides the spinner and shows the results list. On page 1 the first reply creates the adapter
     * in person mode and later first pages replace its data; higher pages append.
     */
    protected void refreshPersonsView(ArrayList<PersonAllInfo> lst) {
        this.hideProgress();
        hideSearchHistoryView();
        ListView listView = (ListView) this.mLayContent.getChildAt(0);
        if (lst == null || lst.size() == 0) {
            sendDescMessage("亲,没有找到相关数据");
        } else {
            if (listView != null) {
                if (mCurrentPage == 1) {
                    if (this.mSearchAdapter == null) {
                        this.mSearchAdapter = new N_SearchAdapter(this, lst,
                                mLoad, this, VALUE_TYPE_PERSON);
                        listView.setAdapter(mSearchAdapter);
                    } else {
                        mSearchAdapter.setPersonData(lst);
                    }
                } else {
                    mSearchAdapter.addPersonData(lst);
                }

            }
        }
    }

    /**
     * Same flow as refreshPersonsView for music videos: page 1 sets or creates the data, later
     * pages append.
     */
    protected void refreshMvView(ArrayList<SongMediaInfo> lst) {
        this.hideProgress();
        hideSearchHistoryView();
        ListView listView = (ListView) this.mLayContent.getChildAt(0);
        if (lst == null || lst.size() == 0) {
            sendDescMessage("亲,没有找到相关数据");
        } else {
            if (listView != null) {
                if (mCurrentPage == 1) {
                    if (this.mSearchAdapter == null) {
                        this.mSearchAdapter = new N_SearchAdapter(this, lst,
                                mLoad, this, VALUE_TYPE_MV);
                        listView.setAdapter(mSearchAdapter);
                    } else {
                        mSearchAdapter.setMVData(lst);
                    }
                } else {
                    mSearchAdapter.addMVData(lst);
                }
            }
        }
    }

    /**
     * Same flow for works, with one extra case on page 1 handled below.
     */
    protected void refreshWorksView(ArrayList<MainBoardInfo> lst) {
        this.hideProgress();
        hideSearchHistoryView();
        ListView listView = (ListView) this.mLayContent.getChildAt(0);
        if (lst == null || lst.size() == 0) {
            sendDescMessage("亲,没有找到相关数据");
        } else {
            if (listView != null) {
                if (mCurrentPage == 1) {
                    if (this.mSearchAdapter == null) {
                        this.mSearchAdapter = new N_SearchAdapter(this, lst,
                                mLoad, this, VALUE_TYPE_WROKS);
                        listView.setAdapter(mSearchAdapter);
                    } else {
                        mSearchAdapter.setWorksData(lst);
                    }

                    // A single hit opens the work directly
                    if (lst.size() == 1) {
                        MainBoardInfo info = lst.get(0);
                        if (info != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("key_works_id",
                                    info.m_workId);
                            Home.getInstance(this).startWorksPlayActivity(this,
                                    bundle);
                        }
                    }
                } else {
                    mSearchAdapter.addWorksData(lst);
                }
            }
        }
    }

    /**
     * Track results: the first reply creates the adapter, and every later reply appends. search()
     * clears the track data before a new page 1, so that append starts from an empty list.
     */
    protected void refreshSongs(ArrayList<SongMediaInfo> lst) {
        this.hideProgress();
        hideSearchHistoryView();
        ListView listView = (ListView) this.mLayContent.getChildAt(0);
        if (listView != null) {
            if (this.mSearchAdapter == null) {
                if (mSearchAdapter == null) {
                    this.mSearchAdapter = new N_SearchAdapter(this, lst, mLoad,
                            this, VALUE_TYPE_MP3);
                    listView.setAdapter(mSearchAdapter);
                } else {
                    mSearchAdapter.setMp3Data(lst);
                }
            } else {
                mSearchAdapter.addMp3Data(lst);
            }
        }
    }

    @Override
    public void onHttpRespondContent(int what, int code, String content,
            Header[] headers, Object tag) {
        // The spinner is hidden for every reply, including recommendation replies.
        this.hideProgress();
        // Request code 86 carries the works search; a reply with no boards marks the log as failed
        // and shows a not-found toast.
        if (what == 86) {
            int error = parseWorksData(content);

            if (error == 0 && this.mWorksResponse.result == 0) {
                if (mWorksResponse.m_boardList != null
                        && mWorksResponse.m_boardList.size() > 0) {
                    updateCurrentLog(VALUE_TYPE_WROKS, true);
                    refreshWorksView(this.mWorksResponse.m_boardList);
                } else {
                    updateCurrentLog(VALUE_TYPE_WROKS, false);
                    sendDescMessage("額滴个神，找不到嘞~~.");
                }
            } else {
                sendDescMessage("亲，搜索出现异常");
                updateCurrentLog(VALUE_TYPE_WROKS, false);
            }
        } else if (what == 19) {
            QuerySingerSongListResponsePackage rsp = new QuerySingerSongListResponsePackage();
            int error = JSONParser.parse(content, rsp);
            if (error == 0 && rsp.result == 0) {
                if (rsp.m_song_list == null || rsp.m_song_list.size() == 0) {
                    if (mSearchType == VALUE_TYPE_MP3) {
                        updateCurrentLog(VALUE_TYPE_MP3, false);
                    } else if (mSearchType == VALUE_TYPE_MV) {
                        updateCurrentLog(VALUE_TYPE_MV, false);
                    }
                    sendDescMessage("額滴个神，找不到嘞~~.");
                } else {
                    // Paging fields are updated only for non-empty replies, so an empty reply
                    // leaves mResponsePage behind and stops further paging.
                    mResponsePage = rsp.m_page_response.m_page_code;
                    mCurrentCount = rsp.m_page_response.m_page_count;
                    if (mSearchType == VALUE_TYPE_MP3) {
                        updateCurrentLog(VALUE_TYPE_MP3, true);
                        refreshSongs(rsp.m_song_list);
                    } else if (mSearchType == VALUE_TYPE_MV) {
                        updateCurrentLog(VALUE_TYPE_MV, true);
                        refreshMvView(rsp.m_song_list);
                    }
                }
            } else {
                sendDescMessage("亲，搜索出现异常");
                if (mSearchType == VALUE_TYPE_MP3) {
                    updateCurrentLog(VALUE_TYPE_MP3, false);
                } else if (mSearchType == VALUE_TYPE_MV) {
                    updateCurrentLog(VALUE_TYPE_MV, false);
                }
            }
        } else if (what == 39) {
            FindPersonResponsePackage rsp = new FindPersonResponsePackage();
            int error = JSONParser.parse(content, rsp);
            if (error == 0 && rsp.result == 0) {
                if (rsp.m_person_list == null || rsp.m_person_list.size() == 0) {
                    updateCurrentLog(VALUE_TYPE_PERSON, false);
                    sendDescMessage("額滴个神，找不到嘞~~.");
                } else {
                    mResponsePage = rsp.m_page_response.m_page_code;
                    mCurrentCount = rsp.m_page_response.m_page_count;
                    updateCurrentLog(VALUE_TYPE_PERSON, true);
                    refreshPersonsView(rsp.m_person_list);
                }
            } else {
                updateCurrentLog(VALUE_TYPE_PERSON, false);
                sendDescMessage("亲，搜索出现异常");
            }
        } else if (what == 240) {
            QuerySearchKeyRecommendResponse rsp = new QuerySearchKeyRecommendResponse();
            int error = JSONParser.parse(content, rsp);
            if (error == 0 && rsp.result == 0) {
                this.mSearchPageCode = rsp.pageCode;
                this.mSearchPageCount = rsp.pageCount;

                refreshSearchKeyRecommend(rsp.mSearchInfos);
            }
        }
    }

    /**
     * On a network failure the spinner is hidden, a network-error toast shown, and the open log
     * entry marked failed for the three search codes; a recommendation failure only shows the
     * toast.
     */
    @Override
    public void onException(int what, Exception e, Object tag) {
        this.hideProgress();
        sendDescMessage(getResources().getString(R.string.ack_net_error));

        if (what == 86) {
            updateCurrentLog(VALUE_TYPE_WROKS, false);
        } else if (what == 19) {
            if (mSearchType == VALUE_TYPE_MP3) {
                updateCurrentLog(VALUE_TYPE_MP3, false);
            } else if (mSearchType == VALUE_TYPE_MV) {
                updateCurrentLog(VALUE_TYPE_MV, false);
            }
        } else if (what == 39) {
            updateCurrentLog(VALUE_TYPE_PERSON, false);
        }
    };

    /**
     * These three helpers only post messages, so the Handler applies the change on its own thread
     * in the order they were sent.
     */
    protected void showProgress() {
        Message msg = Message.obtain();
        msg.what = 1;
        m_refreshHandler.sendMessage(msg);
    }

    protected void hideProgress() {
        Message msg = Message.obtain();
        msg.what = 0;
        m_refreshHandler.sendMessage(msg);
    }

    protected void sendDescMessage(String desc) {
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = desc;
        m_refreshHandler.sendMessage(msg);
    }

    /**
     * Loads the next page when the last row becomes visible. Example: after page 1 returns with
     * page_code 1 and page_count 3, reaching the end requests page 2; mCurrentPage is then 2 and
     * mResponsePage still 1, so further scroll events send nothing until page 2's reply arrives.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        if (totalItemCount > 0) {
            this.m_firstVisibleItem = firstVisibleItem;
            this.m_visibleItemCount = visibleItemCount;
            if (firstVisibleItem + visibleItemCount == totalItemCount) {

                if (mCurrentPage <= mResponsePage) {
                    if (mCurrentPage < mCurrentCount) {
                        switch (mSearchType) {
                        case VALUE_TYPE_MP3:
                            searchMp3(mSearchKey, ++mCurrentPage);
                            break;
                        case VALUE_TYPE_WROKS:
                            searchWorks(mSearchKey, ++mCurrentPage);
                            break;
                        case VALUE_TYPE_MV:
                            searchMV(mSearchKey, ++mCurrentPage);
                            break;
                        case VALUE_TYPE_PERSON:
                            searchPerson(mSearchKey, ++mCurrentPage);
                            break;
                        }
                    }
                }

            }
        }
    }

    /**
     * Image loading in the adapter is paused on any scroll-state change; once scrolling stops,
     * avatars are requested only for the visible person rows, and the loop stops at the first null
     * item.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (this.mSearchAdapter != null) {
            this.mSearchAdapter.setLoadImage(false);
        }
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && this.mSearchAdapter != null) {
            Bitmap bitmap;
            for (int i = m_firstVisibleItem; i < m_firstVisibleItem
                    + m_visibleItemCount; i++) {
                Object obj = mSearchAdapter.getItem(i);
                if (obj == null) {
                    return;
                }
                if (mSearchType == VALUE_TYPE_PERSON) {
                    PersonAllInfo info = (PersonAllInfo) obj;
                    if (info != null && info.m_user_info != null) {
                        // A bitmap returned at once is applied here; otherwise the load reports
                        // through onLoaded with the same info object as tag.
                        bitmap = this.mLoad
                                .load(AppTools.getTagImageUrl(
                                        info.m_user_info.m_logo, 2), info, 0,
                                        0, this);
                        if (bitmap != null) {
                            ListView listView = (ListView) this.mLayContent
                                    .getChildAt(0);
                            if (listView != null) {
                                // Only a view whose tag equals this info object is updated, and
                                // only when it is an ImageButton.
                                View child = listView.findViewWithTag(info);
                                if (child != null
                                        && child instanceof ImageButton) {
                                    ((ImageButton) child)
                                            .setImageDrawable(new CircleDrawable(
                                                    bitmap,
                                                    this.getResources()
                                                            .getDimension(
                                                                    R.dimen.ack_small)));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onLoaded(Bitmap bitmap, Object tag) {
        if (bitmap != null && tag != null) {
            ListView listView = (ListView) this.mLayContent.getChildAt(0);
            if (listView != null) {
                View ib = listView.findViewWithTag(tag);
                if (ib != null) {
                    if (ib instanceof ImageButton) {
                        ((ImageButton) ib).setImageDrawable(new CircleDrawable(
                                bitmap, this.getResources().getDimension(
                                        R.dimen.ack_small)));
                    }
                }
            }
        }
    }

    /**
     * Marks the open log entry's result, 0 for success and 1 for failure; the type argument does
     * not change what is written.
     */
    private void updateCurrentLog(int type,
            boolean isSuccess) {
        if (mCurrentSearchLog != null) {
            mCurrentSearchLog.mSearchResult = isSuccess ? 0 : 1;
        }
    }

    /**
     * Stores a usefulness value on the open entry and archives it; the fresh entry left behind has
     * no key, so onDestroy does not archive it again.
     */
    public void insertCurrentLog(String useful) {
        if (mCurrentSearchLog != null) {
            mCurrentSearchLog.mSearchUseful = useful;
            insertOneLog(mCurrentSearchLog);
        }
    }

    /**
     * Keeps the given object itself and replaces mCurrentSearchLog with a fresh entry, so callers
     * must set key and type on mCurrentSearchLog after calling this.
     */
    private void insertOneLog(SearchLogInfo info) {
        if (this.mSearchLogInfos == null) {
            this.mSearchLogInfos = new ArrayList<SearchLogInfo>();
        }

        this.mSearchLogInfos.add(info);
        mCurrentSearchLog = new SearchLogInfo();
    }

    /**
     * Archives a fully described entry; like the private overload it also replaces the open entry
     * with a fresh one.
     */
    public void insertOneLog(int searchType, String searchKey,
            int searchResult, String searchUseful) {
        SearchLogInfo info = new SearchLogInfo();
        info.mSearchKey = searchKey;
        info.mSearchResult = searchResult;
        info.mSearchType = searchType;
        info.mSearchUseful = searchUseful;

        insertOneLog(info);
    }

    /**
     * Builds an object with user_id, left out when blank, and search_log_list, one object per
     * entry with search_type, search_key, search_result and relation_value. Null values are
     * dropped by org.json's put. After a JSON error whatever was built is still sent, as a
     * broadcast with command 241.
     */
    private void reportSearchData() {
        if (mSearchLogInfos != null && mSearchLogInfos.size() > 0) {
            JSONObject object = new JSONObject();
            JSONArray array = new JSONArray();
            String userID = Home.getInstance(this).getHomeModel().getUserId();
            try {
                if (!AppTools.isNull(userID)) {
                    object.put("user_id", userID);
                }
                JSONObject obj;
                int size = mSearchLogInfos.size();
                SearchLogInfo info;
                for (int i = 0; i < size; i++) {
                    info = mSearchLogInfos.get(i);
                    if (info != null) {
                        obj = new JSONObject();
                        obj.put("search_type", info.mSearchType);
                        obj.put("search_key", info.mSearchKey);
                        obj.put("search_result", info.mSearchResult);
                        obj.put("relation_value", info.mSearchUseful);

                        array.put(obj);
                    }
                }
                object.put("search_log_list", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String content = object.toString();

            Intent intent = new Intent("com.torrono.ack.fliter");
            intent.putExtra("action_cmd", 241);
            intent.putExtra("action_content", content);
            sendBroadcast(intent);
        }
    }
}
