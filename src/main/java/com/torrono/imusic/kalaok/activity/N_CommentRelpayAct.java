/*
 * Shows one comment with a paged list of its replies and sends new replies to it, taking the
 * comment id from the launching intent. Setup is deferred to the first onResume, and every resume
 * reloads page 1. Server replies arrive through onHttpRespondContent or onException, which update
 * the header and list. Those callbacks also roll back the page counter or clear the sending flag
 * when a request fails. Progress and toast updates go through m_refreshHandler. The reply target
 * (mTagName, mTagID) is shared state: initFirstView seeds it with the comment's author, and a
 * click on the header or on a reply row changes it before sendComment uses it.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.torrono.imusic.kalaok.R;
import com.torrono.imusic.kalaok.adapter.N_CommentReplyAdapter;
import com.torrono.imusic.kalaok.adapter.N_FastCommentAdapter;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryCommentReplyResponsePackage;
import com.torrono.imusic.kalaok.comm.ReplyCommentResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.CommentInfo;
import com.torrono.imusic.kalaok.model.PageRequest;
import com.torrono.imusic.kalaok.model.ReplyCommentInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.AsyncLoadImage.CallBack;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.view.CircleDrawable;

import java.util.ArrayList;

import org.apache.http.Header;

public class N_CommentRelpayAct extends BaseActivity implements OnClickListener,OnHttpResponseListener,CallBack,OnScrollListener {

    /**
     * 回复评论列表
     * <ul>
     * <li>提交参数 评论ID key_comment_id</li>
     * <li>系统用参数 暂无</li>
     * </ul>
     */
    public static final String KEY_COMMENT_ID  = "key_comment_id";

    /**
     * mListView shows the replies; mFastCommentList is the drop-down of canned texts that the
     * fast-comment image toggles.
     */
    private ListView mListView;
    private ListView mFastCommentList;
    private EditText mEditText;
    private ImageView mFastImage;
    private TextView mSendText;
    private N_CommentReplyAdapter mReplyAdapter;
    private N_FastCommentAdapter mFastAdapter;
    private AsyncLoadImage mLoad;
    /**
     * Stays null when the intent has no extras, and then queryCommentReplyList sends nothing.
     */
    private String mCommentID;
    /**
     * Reply target sent with each reply: a nickname plus an id, where 0 means the comment's own
     * author and a row's m_reply_id means that reply.
     */
    private String mTagName;
    private int mTagID;
    /**
     * mCurrentPage is the page last requested, while mResponsePage and mCurrentCount are the page
     * number and page count from the last successful query; onScroll compares them to decide on
     * paging.
     */
    private int mCurrentPage = 1;
    private int mResponsePage = 0;
    private int mCurrentCount = 0;
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * 0 means the canned-text list is hidden and 1 means it is shown; changeFastCommentStatus and
     * the item click keep it in step with the arrow image and the list's visibility.
     */
    private int mFastCommentStatus = 0;
    private boolean mIsCreate = false;
    /**
     * Set while a reply request is pending, so that further taps on send are ignored; both
     * response paths for request 26 clear it.
     */
    private boolean mIsSending = false;
    private ArrayList<String> mFastData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_n_comment_inside"));
        mIsCreate = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Views and listeners are set up once, on the first resume after onCreate. The reply list
        // is queried again from page 1 on every resume, so the refreshed rows replace the old ones.
        if(mIsCreate) {
            mIsCreate = false;
            initData();
            initView();
            initListener();
        }
        mCurrentPage = 1;
        this.queryCommentReplyList(mCurrentPage, mCommentID);
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideSoft();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Must run before initView, because initView reads the screen size and mFastData.
     */
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            mCommentID = bundle.getString(KEY_COMMENT_ID);
        }
        mLoad = AsyncLoadImage.getAysncLoadImageInstance(this);
        mScreenWidth = AppTools.getScreenWidth(this);
        mScreenHeight = AppTools.getScreenHeight(this);
        this.initFastData();
    }
    protected void initView() {
        mListView = (ListView) this.findViewById(R.id.lv_list);
        mFastCommentList = (ListView) this.findViewById(R.id.lv_fast_comment);
        mEditText = (EditText) this.findViewById(R.id.et_comment);
        mEditText.clearFocus();
        LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) mEditText.getLayoutParams();
        // Scales the input height from a 1280-pixel-tall design, so a 1920-pixel screen gives
        // 1920*118/1280 = 177 pixels.
        lparams.height = mScreenHeight * 118 / 1280;
        mEditText.setLayoutParams(lparams);
        mEditText.setHint("回复评论:");
        
        mFastImage = (ImageView) this.findViewById(R.id.iv_fast_comment);
        mSendText = (TextView) this.findViewById(R.id.tv_send);

        LayoutParams lp = (LayoutParams) mFastCommentList.getLayoutParams();
        // The send button is measured by hand because it has not been laid out yet; the
        // canned-text list then gets the width left beside it, e.g. 1080 - 150 = 930.
        AppTools.measureView(mSendText);
        lp.width  = mScreenWidth - mSendText.getMeasuredWidth();

        mFastAdapter = new N_FastCommentAdapter(this, mFastData);
        mFastCommentList.setAdapter(mFastAdapter);
        mFastCommentList.setOnItemClickListener(mFastItemClickListener);        
    }

    protected void initListener() {
        CommonUI.setViewOnClick(this, R.id.iv_menu, this);
        CommonUI.setViewOnClick(this, R.id.iv_fast_comment, this);
        CommonUI.setViewOnClick(this, R.id.tv_send, this);
    }

    @Override
    public void onClick(View v) {
        // Views with no known id but an Integer tag are treated as reply rows; the tag is the
        // row's position in mReplyAdapter.
        int id = v.getId();
        if(id == R.id.iv_menu) {
            onBackPressed();
        } else if(id == R.id.iv_fast_comment) {
            this.changeFastCommentStatus();
        } else if(id == R.id.tv_send) {
            // Hiding the keyboard comes first, so it also closes when sendComment only shows a
            // warning toast.
            if(!mIsSending) {
                this.hideSoft();
                this.sendComment();
            }
        } else {
            Object tag = v.getTag();
            if(tag != null && tag instanceof Integer) {
                int position = (Integer) tag;
                if(mReplyAdapter != null) {
                    ReplyCommentInfo info = mReplyAdapter.getItem(position);
                    if(info != null) {
                        mTagName = info.m_reply_user_nick_name;
                        // An empty m_reply_id falls back to 0, the same id used when replying to
                        // the comment's author.
                        mTagID = AppTools.isNull(info.m_reply_id)?0:Integer.parseInt(info.m_reply_id);
                        mEditText.setHint("回复"+mTagName+":  ");
                        mEditText.setText("");
                    }
                }
            }
        }
    }

    protected void changeFastCommentStatus() {
        if(mFastCommentStatus == 0) {
            mFastCommentStatus = 1;
            mFastImage.setBackgroundResource(R.drawable.ack_n_comment_fast_up_s);
            mFastCommentList.setVisibility(View.VISIBLE);
        }else {
            mFastCommentStatus = 0;
            mFastImage.setBackgroundResource(R.drawable.ack_n_comment_fast_down_s);
            mFastCommentList.setVisibility(View.GONE);
        }
    }
    
    protected void initFastData() {
        mFastData = new ArrayList<String>();
        mFastData.add("比原唱还厉害，传说中的天籁之音~");
        mFastData.add("好好听，支持你喔~");
        mFastData.add("还不错，加油哦~");
        mFastData.add("太有杀伤力了，偶受不了啦~");
        mFastData.add("额滴个神啊，这歌声要人命啊~");
        mFastData.add("求回访，就关注，求花花~");
    }
    
    /**
     * Copies the chosen canned text into the input, replacing what was typed, and always collapses
     * the list, including when the text is empty.
     */
    AdapterView.OnItemClickListener mFastItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(mFastAdapter != null) {
                String content = mFastAdapter.getItem(position);
                if(!AppTools.isNull(content)) {
                    mEditText.setText(content);
                }
            }
            mFastCommentStatus = 0;
            mFastImage.setBackgroundResource(R.drawable.ack_n_comment_fast_down_s);
            mFastCommentList.setVisibility(View.GONE);
        }
        
    };

    private void hideSoft() {
        InputMethodManager imm=(InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE); 
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(),0);
    }


    /**
     * Pages hold 20 rows. Nothing is sent while commentID is empty, so the list stays as it is.
     */
    protected void queryCommentReplyList(int pageCode, String commentID) {
        if(!AppTools.isNull(commentID)) {
            PageRequest m_page_Request = new PageRequest();
            m_page_Request.m_page_code = pageCode;
            m_page_Request.m_page_row = 20;
            Home.getInstance(this).getHomeInterface().queryCommentReplyList(this, Home.getInstance(this).getHomeModel().getUserId(), commentID, 
                    m_page_Request, this);
        }
    }

    /**
     * Checks run in order: empty text, then a missing login. A reply is sent only when a target
     * nickname is set, which the first successful query does through initFirstView. Otherwise
     * nothing is sent and no toast appears.
     */
    protected void sendComment() {
        String content = mEditText.getText().toString();
        if(AppTools.isNull(content))
            sendDescMessage("评论信息不能为空");
        else {
            String userID = Home.getInstance(this).getHomeModel().getUserId();
            if(AppTools.isNull(userID))
                sendDescMessage("亲，请先登录");
            else {
                if(!AppTools.isNull(mTagName)) {
                    mIsSending = true;
                    Home.getInstance(this).getHomeInterface().replyComment(this, userID, mCommentID, content, mTagName, mTagID, this);
                }
            }
        }
    }

    protected void initFirstView(final CommentInfo info) {
        // The reply target defaults to the comment's author, with target id 0, until a reply row
        // is chosen.
        if(AppTools.isNull(mTagName)) {
            mTagName = info.m_comment_user_nick_name;
            mTagID = 0;
        }
        // Sets the avatar button's width to its measured height, so the circular drawable gets a
        // square box.
        ImageButton ib = (ImageButton) this.findViewById(R.id.ib_head);
        AppTools.measureView(ib);
        int headHeight = ib.getMeasuredHeight();
        LayoutParams lp = (LayoutParams) ib.getLayoutParams();
        lp.width = headHeight;
        lp.height = headHeight;
        ib.setLayoutParams(lp);
        ib.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                String userID = info.m_comment_user_id;
                if(!AppTools.isNull(userID)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("key_user_id", userID);
                    Home.getInstance(N_CommentRelpayAct.this).getHomeView().appShowWindow(N_CommentRelpayAct.this, N_UZoneAct.class, bundle);
                }
            }
        });

        RelativeLayout item = (RelativeLayout) this.findViewById(R.id.layout_item);
        item.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mTagName = info.m_comment_user_nick_name;
                mTagID = 0;
                mEditText.setHint("回复评论:  ");
                mEditText.setText("");
            }
        });

        CommonUI.setTextViewString(this, R.id.tv_time, CommonTools.dateFormat(info.m_time_stamp,null));
        CommonUI.setTextViewString(this, R.id.tv_singer_name, info.m_comment_user_nick_name);
        CommonUI.setTextViewString(this, R.id.tv_content, info.m_comment_text);
        CommonUI.setTextViewString(this, R.id.tv_comment, ""+info.m_reply_count);
        // Clears any old image first. The URL is stored as the button's tag so that onLoaded can
        // find the button when the image arrives later.
        ib.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        String url = info.m_comment_user_logo;
        if(!AppTools.isNull(url)) {
            ib.setTag(url);
            Bitmap bitmap= mLoad.load(AppTools.getTagImageUrl(url, 2), url, 0, 0, this);
            if(bitmap != null)
                ib.setImageDrawable(new CircleDrawable(bitmap, getResources().getDimension(R.dimen.ack_small)));
        }
    }
    
    /**
     * An empty or null page returns early and leaves the rows already shown. Page 1 creates the
     * adapter the first time, and after that it replaces the adapter's data; later pages append to
     * it.
     */
    protected void refreshCommentRelpyView(ArrayList<ReplyCommentInfo> replyList) {
        if(replyList == null || replyList.size()==0)
            return;
        if(mCurrentPage == 1) {
            if(mReplyAdapter == null) {
                mReplyAdapter = new N_CommentReplyAdapter(this, replyList, mLoad, this,this);
                mListView.setAdapter(mReplyAdapter);
                mListView.setOnScrollListener(this);
            }else
                mReplyAdapter.setData(replyList);
        } else
            mReplyAdapter.addData(replyList);
    }

    @Override
    public void onLoaded(Bitmap bitmap, Object tag) {
        if(bitmap != null && tag != null) {
            if(tag instanceof String) {
                RelativeLayout item = (RelativeLayout) this.findViewById(R.id.layout_item);
                View ib = item.findViewWithTag(tag);
                if(ib!= null && ib instanceof ImageButton)
                    ((ImageButton)ib).setImageDrawable(new CircleDrawable(bitmap, getResources().getDimension(R.dimen.ack_small)));
            } else {
                View ib = mListView.findViewWithTag(tag);
                if(ib!= null && ib instanceof ImageButton)
                    ((ImageButton)ib).setImageDrawable(new CircleDrawable(bitmap, getResources().getDimension(R.dimen.ack_small)));
            }
        }
    }

    /**
     * Every response first posts message 0 to hide the progress indicators, whatever its result.
     */
    @Override
    public void onHttpRespondContent(int what, int code, String content, Header[] headers,
            Object tag) {
        Message msg = Message.obtain();
        msg.what = 0;
        m_refreshHandler.sendMessage(msg);
        // Responses tagged 28 are parsed as reply-list results. On failure, a page above 1 is
        // rolled back so that the next scroll to the bottom asks for the same page again.
        if(what == 28) {
            QueryCommentReplyResponsePackage replyRsp = new QueryCommentReplyResponsePackage();
            int error = JSONParser.parse(content, replyRsp);
            if(error == 0 && replyRsp.result == 0) {
                // A successful result with no page data changes nothing, not even the header.
                if(replyRsp.m_page_response != null) {
                    mResponsePage = replyRsp.m_page_response.m_page_code;
                    mCurrentCount = replyRsp.m_page_response.m_page_count;
                    CommentInfo info = replyRsp.m_comment_info;
                    if(info != null)
                        this.initFirstView(info);
                    this.refreshCommentRelpyView(replyRsp.m_reply_list);
                }
            } else {
                if(mCurrentPage > 1)
                    mCurrentPage--;
                this.sendDescMessage(this.getResources().getString(R.string.ack_system_error));
            }
        } else if(what == 26) {
            mIsSending = false;
            ReplyCommentResponsePackage replayCommentRsp = new ReplyCommentResponsePackage();
            int error = JSONParser.parse(content, replayCommentRsp);
            if(error == 0 && replayCommentRsp.result == 0) {
                this.sendDescMessage("亲，回复成功啦~~");
                mEditText.setText("");
                mCurrentPage = 1;
                this.queryCommentReplyList(mCurrentPage, mCommentID);
            } else {
                this.sendDescMessage(this.getResources().getString(R.string.ack_system_error));
            }
        }
    }

    @Override
    public void onException(int what, Exception e, Object tag) {
        Message msg = Message.obtain();
        msg.what = 0;
        m_refreshHandler.sendMessage(msg);
        if(what == 26)
            mIsSending = false;
        else if(what == 28 && mCurrentPage > 1)
            mCurrentPage--;
        this.sendDescMessage(this.getResources().getString(R.string.ack_net_error));
    }
    
    protected void sendDescMessage(String desc) {
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = desc;
        m_refreshHandler.sendMessage(msg);
    }

    /**
     * UI changes are posted here so that they run on the looper of the thread that built the
     * activity. Message 1 shows the progress bar, 0 hides both progress indicators, and 2 shows
     * msg.obj as a toast.
     */
    Handler m_refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ProgressBar pb = (ProgressBar) N_CommentRelpayAct.this.findViewById(R.id.pb_main);
            if (msg.what == 1) {
                pb.setVisibility(View.VISIBLE);
            } else if (msg.what == 0) {
                pb.setVisibility(View.GONE);
                CommonUI.hideProgressView();
            } else if (msg.what == 2) {
                String desc = (String) msg.obj;
                AppTools.showTost(desc);
            }
        }
    };
    
    /**
     * These fields record the range from the last onScroll, which onScrollStateChanged uses to
     * choose the rows whose avatars it loads.
     */
    int m_firstVisibleItem = 0;
    int m_preFirstVisibleItem = 0;
    int m_visibleItemCount = 0;
    int m_preVisibleItemCount = 0;
    int m_totalItemCount = 0;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if(totalItemCount <= 0)
            return;
        m_firstVisibleItem = firstVisibleItem;
        m_visibleItemCount = visibleItemCount;
        m_totalItemCount = totalItemCount;
        // Paging example: after page 1 returns with mResponsePage 1 and mCurrentCount 3, reaching
        // the bottom gives 1<=1 and 1<3, so page 2 is requested. Until page 2 arrives, 2<=1 fails,
        // so further bottom events send no duplicate request. At page 3 of 3, the 3<3 check stops
        // paging.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            //滑到底了
            if(mCurrentPage <= mResponsePage && mCurrentPage < mCurrentCount) {
                mCurrentPage ++;
                queryCommentReplyList(mCurrentPage, mCommentID);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Called on every scroll-state change, before the idle check.
        if(mReplyAdapter != null)
            mReplyAdapter.setLoadImage(false);
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if(mReplyAdapter == null)
                return;
            // When scrolling stops, the avatar of each visible row is loaded. Images that load at
            // once are set directly; others reach onLoaded with the row's ReplyCommentInfo as
            // their tag. A null item ends the loop early.
            for (int i = m_firstVisibleItem; i < (m_firstVisibleItem + m_visibleItemCount); ++i) {
                Object item = mReplyAdapter.getItem(i);
                if (item == null)
                    break;
                ReplyCommentInfo info = (ReplyCommentInfo) item;
                if(info != null) {
                    Bitmap bitmap = mLoad.load(AppTools.getTagImageUrl(info.m_reply_user_logo, 2), info, 0, 0, this);
                    if(bitmap != null) {
                        View child = mListView.findViewWithTag(info);
                        if(child!= null && child instanceof ImageButton)
                            ((ImageButton)child).setImageDrawable(new CircleDrawable(bitmap, getResources().getDimension(R.dimen.ack_small)));
                    }
                }
            }
        }
        
    }

}
