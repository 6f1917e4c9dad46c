/*
 * Shows a ranking home screen made of seven image tiles, each sized in proportion to the screen
 * width, and routes each tile tap to its own screen. onCreateView inflates the root layout and
 * keeps it in mMainLayout. onActivityCreated then runs initData, initView and initListener in that
 * order, because initView reads the margin that initData computes and the tiles that onCreateView
 * inflated. One shared click listener dispatches on view id, opens the chosen list, then reports
 * the tap through Home.startAction.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;

import org.apache.http.Header;

/**
 * 榜单主页
 */
public class FragmentBoardHome extends MainFragment implements AsyncLoadImage.CallBack {

    /**
     * Margin in pixels applied around every tile, computed by getDEP from the screen width (720 px
     * gives 9).
     */
    private int m_oneScale;
    boolean m_isFristCreate = false;
    /**
     * Root view set in onCreateView; initView and initListener look up every tile inside it, so
     * they must run after onCreateView.
     */
    private RelativeLayout mMainLayout;

    public FragmentBoardHome() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout is found by name at runtime instead of through R.layout, and it is inflated
        // with a null parent, so the XML root's layout params are dropped; that is why
        // MATCH_PARENT params are set explicitly below.
        mMainLayout = (RelativeLayout) (LayoutInflater.from(this.mAct).inflate(
                MyReSources.getIdByName(this.mAct.getApplicationContext(), "layout",
                        "ack_activity_kalaxiu_options"), null));


        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mMainLayout.setLayoutParams(lp);

        return mMainLayout;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters here: initData must set m_oneScale before initView reads it for margins,
        // otherwise all margins would stay 0.
        super.onActivityCreated(savedInstanceState);

        // 初始化数据
        initData();
        // 初始化view
        initView();
        // 初始化事件
        initListener();

    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    /**
     * 初始化数据
     */
    protected void initData() {
        // 获取默认dep
        m_oneScale = getDEP();
    }

    /**
     * 初始化view
     */
    protected void initView() {
        //每日一星
        ImageView dayStarIv = (ImageView) mMainLayout.findViewById(R.id.iv_day_star);
        // The cast holds only while the tile's parent in the layout is a RelativeLayout; any other
        // parent throws ClassCastException here.
        RelativeLayout.LayoutParams dayStarLp = (RelativeLayout.LayoutParams) dayStarIv.getLayoutParams();
        dayStarLp.topMargin = m_oneScale;
        dayStarLp.rightMargin = m_oneScale;
        dayStarLp.rightMargin = m_oneScale;
        // Banner scaled against a 720 px design width, with multiplication done before division to
        // keep precision; at 1080 px width gives 697*1080/720 = 1045 (truncated from 1045.5) and
        // height 391*1080/720 = 586.
        dayStarLp.width = 697 * mScreenWidth / 720;
        dayStarLp.height = 391 * mScreenWidth / 720;
        dayStarIv.setLayoutParams(dayStarLp);
        AppTools.setViewbackgroundRes(mAct, dayStarIv, R.drawable.ack_board_day_star);

        //最热作品榜
        ImageView hotWorkIv = (ImageView) mMainLayout.findViewById(R.id.iv_hot_work);
        RelativeLayout.LayoutParams hotWorkLp = (RelativeLayout.LayoutParams) hotWorkIv.getLayoutParams();
        hotWorkLp.leftMargin = m_oneScale;
        hotWorkLp.rightMargin = m_oneScale;
        hotWorkLp.topMargin = m_oneScale;
        // Square tile at 231/480 of the screen width, so two of them plus margins roughly span the
        // width; at 720 px each side is 231*720/480 = 346.
        hotWorkLp.width = 231 * mScreenWidth / 480;
        hotWorkLp.height = 231 * mScreenWidth / 480;
        hotWorkIv.setLayoutParams(hotWorkLp);
        AppTools.setViewbackgroundRes(mAct, hotWorkIv, R.drawable.ack_board_hot_work);

        //新人榜
        ImageView newManIv = (ImageView) mMainLayout.findViewById(R.id.iv_new_man);
        RelativeLayout.LayoutParams newManLp = (RelativeLayout.LayoutParams) newManIv.getLayoutParams();
        newManLp.rightMargin = m_oneScale;
        newManLp.topMargin = m_oneScale;
        newManLp.width = 231 * mScreenWidth / 480;
        // Same width as the square tiles but 114/480 high, about half of their 231 height; at 720
        // px this is 346 by 171.
        newManLp.height = 114 * mScreenWidth / 480;
        newManIv.setLayoutParams(newManLp);
        AppTools.setViewbackgroundRes(mAct, newManIv, R.drawable.ack_board_new_man);

        //K歌达人
        ImageView superManIv = (ImageView) mMainLayout.findViewById(R.id.iv_super_man);
        RelativeLayout.LayoutParams superManLp = (RelativeLayout.LayoutParams) superManIv.getLayoutParams();
        superManLp.topMargin = m_oneScale;
        superManLp.rightMargin = m_oneScale;
        superManLp.width = 231 * mScreenWidth / 480;
        superManLp.height = 231 * mScreenWidth / 480;
        superManIv.setLayoutParams(superManLp);
        AppTools.setViewbackgroundRes(mAct, superManIv, R.drawable.ack_board_super_man);

        //最佳人气
        ImageView superFlowerIv = (ImageView) mMainLayout.findViewById(R.id.iv_super_flower);
        RelativeLayout.LayoutParams superFlowerLp = (RelativeLayout.LayoutParams) superFlowerIv.getLayoutParams();
        superFlowerLp.topMargin = m_oneScale;
        superFlowerLp.leftMargin = m_oneScale;
        superFlowerLp.width = 231 * mScreenWidth / 480;
        superFlowerLp.height = 231 * mScreenWidth / 480;
        superFlowerIv.setLayoutParams(superFlowerLp);
        AppTools.setViewbackgroundRes(mAct, superFlowerIv, R.drawable.ack_board_super_flower);

        //随便看看
        ImageView rankLookIv = (ImageView) mMainLayout.findViewById(R.id.iv_rank_look);
        RelativeLayout.LayoutParams rankLookLp = (RelativeLayout.LayoutParams) rankLookIv.getLayoutParams();
        rankLookLp.topMargin = m_oneScale;
        rankLookLp.leftMargin = m_oneScale;
        // Small square at 114/480 of the width, the same height as the new-man tile; at 720 px
        // each side is 171.
        rankLookLp.width = 114 * mScreenWidth / 480;
        rankLookLp.height = 114 * mScreenWidth / 480;
        rankLookIv.setLayoutParams(rankLookLp);
        AppTools.setViewbackgroundRes(mAct, rankLookIv, R.drawable.ack_board_rank_look);

        //个性榜
        ImageView geXingIv = (ImageView) mMainLayout.findViewById(R.id.iv_ge_xing);
        RelativeLayout.LayoutParams geXingLp = (RelativeLayout.LayoutParams) geXingIv.getLayoutParams();
        geXingLp.topMargin = m_oneScale;
        geXingLp.leftMargin = m_oneScale;
        geXingLp.width = 114 * mScreenWidth / 480;
        geXingLp.height = 114 * mScreenWidth / 480;
        geXingIv.setLayoutParams(geXingLp);
        AppTools.setViewbackgroundRes(mAct, geXingIv, R.drawable.ack_board_ge_xing);

    }

    /**
     * 初始化事件
     */
    protected void initListener() {
        // The menu icon uses the activity's own menuClickListener, while the seven tiles below
        // share m_viewOnClickListener, which tells them apart by view id.
        CommonUI.setViewOnClick(mMainLayout, R.id.iv_menu, mAct.menuClickListener);
        CommonUI.setViewOnClick(mMainLayout, R.id.iv_day_star, m_viewOnClickListener);
        CommonUI.setViewOnClick(mMainLayout, R.id.iv_hot_work, m_viewOnClickListener);
        CommonUI.setViewOnClick(mMainLayout, R.id.iv_new_man, m_viewOnClickListener);
        CommonUI.setViewOnClick(mMainLayout, R.id.iv_super_man, m_viewOnClickListener);
        CommonUI.setViewOnClick(mMainLayout, R.id.iv_super_flower, m_viewOnClickListener);
        CommonUI.setViewOnClick(mMainLayout, R.id.iv_rank_look, m_viewOnClickListener);
        CommonUI.setViewOnClick(mMainLayout, R.id.iv_ge_xing, m_viewOnClickListener);

    }

    // 点击事件
    protected View.OnClickListener m_viewOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The bundle is filled only for tiles that open a list screen; it carries
            // key_kalaxiu_flag, which selects which list that screen shows.
            Bundle data = new Bundle();
            // pos, honorName and site_code are reported after the branch; an id matching no branch
            // still sends a report with pos 0 and empty strings.
            int pos = 0;
            String honorName = "";
            String site_code = "";
            int id = v.getId();
            if (id == R.id.iv_day_star) {
                pos = 1;
                honorName = "每日一星";
                site_code = "day_star";
                // This tile alone starts an activity directly with startActivity; every other tile
                // opens its screen through Home's appShowWindow.
                Intent intent = new Intent(mAct, DailyStarAct.class);
                FragmentBoardHome.this.startActivity(intent);
            } else if (id == R.id.iv_hot_work) {
                pos = 1;
                honorName = "最热作品榜";
                site_code = "hot_work";
                // Opens the hot-works list with no bundle, so no key_kalaxiu_flag is passed; pos
                // is 1 here as well as for the day-star tile.
                Home.getInstance(mAct).getHomeView().appShowWindow(mAct, N_BHotListAct.class);
            } else if (id == R.id.iv_new_man) {
                pos = 3;
                honorName = "最佳新人榜";
                site_code = "new_work";
                // The flag strings are passed exactly as written; the receiving screen matches
                // them, so changing one here changes which list is shown.
                data.putString("key_kalaxiu_flag", "key_kalaxiu_person_new");
                Home.getInstance(mAct).getHomeView()
                        .appShowWindow(mAct, N_BoardListAct.class, data);
            } else if (id == R.id.iv_super_man) {
                pos = 4;
                honorName = "K歌达人榜";
                site_code = "expert_singer";
                data.putString("key_kalaxiu_flag", "key_kalaxiu_person_hot");
                Home.getInstance(mAct).getHomeView()
                        .appShowWindow(mAct, N_BoardListAct.class, data);
            } else if (id == R.id.iv_super_flower) {
                pos = 5;
                honorName = "最佳人气榜";
                site_code = "high_popularity";
                // This flag value is spelled differently from the other flags ("kalaxiug"), and it
                // must stay as written to match what the receiver expects.
                data.putString("key_kalaxiu_flag", "key_kalaxiug_person_flowers");
                Home.getInstance(mAct).getHomeView()
                        .appShowWindow(mAct, N_BoardListAct.class, data);
            } else if (id == R.id.iv_rank_look) {
                pos = 6;
                honorName = "随便看看";
                site_code = "look_around";
                data.putString("key_kalaxiu_flag", "key_kalaxiu_work_ran");
                Home.getInstance(mAct).getHomeView()
                        .appShowWindow(mAct, N_BoardListAct.class, data);
            } else if (id == R.id.iv_ge_xing) {
                pos = 7;
                honorName = "个性榜";
                site_code = "personal";
                data.putString("key_kalaxiu_flag", "key_kalaxiu_work_classify");
                // The personal board goes to N_BardianAct instead of N_BoardListAct, still with
                // its flag in the bundle.
                Home.getInstance(mAct).getHomeView()
                        .appShowWindow(mAct, N_BardianAct.class, data);
            }
            // 上报点击事件
            Home.getInstance(mAct).startAction("honor_list", pos, site_code, honorName);

        }
    };


    /**
     * The AsyncLoadImage.CallBack methods are implemented with empty bodies, so any image or HTTP
     * results delivered here are discarded.
     */
    @Override
    public void onFLoaded(Bitmap bm, Object tag) {
    }

    /**
     * Receives an HTTP response with request code, status, body and headers; the empty body
     * ignores all of them.
     */
    @Override
    public void onFHttpRespondContent(int requestCode, int responseCode, String response,
                                      Header[] headers, Object tag) {

    }

    /**
     * Errors from requests reported through this callback are swallowed without handling.
     */
    @Override
    public void onFException(int requestCode, Exception e, Object tag) {

    }

    /**
     * 获取默认dep
     */
    protected int getDEP() {
        // Margin scaled against a 960 px reference width with integer division: 720*13/960 =
        // 9360/960 = 9 (truncated from 9.75), and 1080 gives 14.
        int scaleDEP = mScreenWidth * 13 / 960;
        return scaleDEP;
    }


}
