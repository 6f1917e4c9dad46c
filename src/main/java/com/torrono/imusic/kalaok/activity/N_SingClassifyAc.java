/*
 * Activity that shows one of two lists, chosen by an int extra: song topic categories loaded from
 * the server, or a fixed list of four singer groupings. Setup waits for the first onResume after
 * onCreate, where the extra is read before the view is built. For topics, a cached JSON copy is
 * passed through the same callback as network results, with code 210 marking it. The parsed topics
 * fill the list, and a tap opens a song list or singer screen through Home's window display. A
 * handler toggles the progress bar, and every response or error hides it.
 */
package com.torrono.imusic.kalaok.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.torrono.imusic.kalaok.adapter.SingHomeTextAdapter;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryAllTopicListResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryAllTopicSongcodeResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.TextAndCode;
import com.torrono.imusic.kalaok.model.TopicClassNode;
import com.torrono.imusic.kalaok.model.TopicInfo;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;

import java.util.ArrayList;

import org.apache.http.Header;

public class N_SingClassifyAc extends BaseActivity implements
        OnHttpResponseListener {
    /**
     * Intent extra key read by initData; its value should be VALUE_CLASSIFY or VALUE_SINGER.
     */
    public static final String KEY_CLASSIFY_TYPE = "classify_type";
    public static final int VALUE_CLASSIFY = 1; //分类点歌
    public static final int VALUE_SINGER = 2; //歌手点歌

    /**
     * Stays VALUE_CLASSIFY when the intent has no extras; if extras exist without this key, getInt
     * returns 0, which matches neither branch in initView, so no title is set and nothing loads.
     */
    private int m_classifyType = VALUE_CLASSIFY;
    /**
     * Set in onCreate and cleared on the first onResume, so data, view and listener setup run once
     * per creation, not on every resume.
     */
    private boolean m_isFirstCreate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_activity_sing_home_new_classify"));
        m_isFirstCreate = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppTools.hideGlobalControl();
        if (m_isFirstCreate) {
            m_isFirstCreate = false;
            initData();
            initView();
            initListener();
        }
        // Starts page statistics under the same page code that onPause passes to
        // stopStatisticsPages, so each start has a matching stop.
        Home.getInstance(getApplicationContext()).startStatistcsPages("page_second", getPageCode());
    }

    /**
     * Any type other than VALUE_CLASSIFY, including 0, reports as the singer page.
     */
    private String getPageCode() {
        String pagecode;
        if (m_classifyType == VALUE_CLASSIFY) {
            pagecode = "vod_class";
        } else {
            pagecode = "vod_singer";
        }
        return pagecode;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Home.getInstance(getApplicationContext()).stopStatisticsPages(getPageCode());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Must run before initView, which branches on the m_classifyType set here.
     */
    protected void initData() {
        //处理传递过来的参数配置
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            m_classifyType = bundle.getInt(KEY_CLASSIFY_TYPE);
        }
    }

    protected void initView() {
        if (m_classifyType == VALUE_CLASSIFY) {
            CommonUI.setTextViewString(this, R.id.tv_title, getResources().getString(R.string.ack_n_fen_lei_dian_ge));
            queryAllClassInfo();
        } else if (m_classifyType == VALUE_SINGER) {
            CommonUI.setTextViewString(this, R.id.tv_title, getResources().getString(R.string.ack_n_ge_shou_dian_ge));
            // A what of 0 hides the progress bar, because the singer list is built locally and
            // needs no network wait.
            Message msg = Message.obtain();
            msg.what = 0;
            m_refreshHandler.sendMessage(msg);
            refreshSingerType();
        }
    }

    protected void initListener() {
        CommonUI.setViewOnClick(this, R.id.iv_menu, m_allViewOnClickListener);
    }

    protected View.OnClickListener m_allViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();

            switch (id) {
                case R.id.iv_menu:
                    onBackPressed();
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Position maps to the type passed to N_Mp3SingerAct: 0 all, 1 male, 2 female, 3 group,
     * matching the row order of initSingerTypeData; any other position does nothing.
     */
    AdapterView.OnItemClickListener singerItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            Bundle bundle = new Bundle();
            switch (position) {
                case 0:
                    bundle.putString("type", "all");
                    Home.getInstance(N_SingClassifyAc.this).getHomeView().appShowWindow(N_SingClassifyAc.this, N_Mp3SingerAct.class, bundle);
                    break;
                case 1:
                    bundle.putString("type", "male");
                    Home.getInstance(N_SingClassifyAc.this).getHomeView().appShowWindow(N_SingClassifyAc.this, N_Mp3SingerAct.class, bundle);
                    break;
                case 2:
                    bundle.putString("type", "female");
                    Home.getInstance(N_SingClassifyAc.this).getHomeView().appShowWindow(N_SingClassifyAc.this, N_Mp3SingerAct.class, bundle);
                    break;
                case 3:
                    bundle.putString("type", "group");
                    Home.getInstance(N_SingClassifyAc.this).getHomeView().appShowWindow(N_SingClassifyAc.this, N_Mp3SingerAct.class, bundle);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * When a valid cache file exists, its content goes through onHttpRespondContent with what 36
     * and code 210, so the list shows at once without being rewritten to the cache. The network
     * query is then sent anyway, and its result arrives through the same listener.
     */
    protected void queryAllClassInfo() {
        if (Home.getInstance(this).getHomeModel().isValidTextFileCache("mp3_query_all_topic.dat")) {
            String content = Home.getInstance(this).getHomeModel().ReadTextFileCache("mp3_query_all_topic.dat");
            onHttpRespondContent(36, 210, content, null, null);
        }

        Home.getInstance(this).getHomeInterface().queryAllTopic(Home.getInstance(this).getHomeModel().getUserId(), "mp3", this);
    }

    /**
     * Flattens every class node's topic list into one list, dropping the topic with exactly that
     * name; every row gets id 1. A null list yields an empty adapter rather than leaving the old
     * one.
     */
    protected void refreshTopic(ArrayList<TopicClassNode> lst) {
        ArrayList<TextAndCode> lst_text_code = new ArrayList<TextAndCode>();

        if (lst != null) {
            for (TopicClassNode node : lst) {
                for (TopicInfo topic : node.m_topic_info_list) {
                    if (!"五分钟清唱".equals(topic.m_topic_name)) {
                        TextAndCode value = new TextAndCode(1,
                                topic.m_topic_name, topic.m_topic_code);
                        lst_text_code.add(value);
                    }
                }
            }
        }

        ListView listView = (ListView) findViewById(R.id.lv_song);
        if (listView != null) {
            // Posting to the ListView runs the adapter update on the UI thread. If lv_song is not
            // in the layout, nothing is shown.
            listView.post(new Runnable() {

                @Override
                public void run() {
                    SingHomeTextAdapter adapter = new SingHomeTextAdapter(N_SingClassifyAc.this, lst_text_code);
                    CommonUI.setAdapterViewAdapter(N_SingClassifyAc.this, R.id.lv_song, adapter);
                    CommonUI.setListViewItemClickListener(N_SingClassifyAc.this, R.id.lv_song, new OnTopicItemClickListener());
                }
            });
        }
    }

    /**
     * Ids 1 to 4 and the codes all, male, female and group follow the order that
     * singerItemClickListener relies on by position.
     */
    protected ArrayList<TextAndCode> initSingerTypeData() {
        ArrayList<TextAndCode> result = new ArrayList<TextAndCode>();

        result.add(new TextAndCode(1, getString(R.string.ack_singer_type_all), "all"));
        result.add(new TextAndCode(2, getString(R.string.ack_singer_type_male), "male"));
        result.add(new TextAndCode(3, getString(R.string.ack_singer_type_female), "female"));
        result.add(new TextAndCode(4, getString(R.string.ack_singer_type_group), "group"));

        return result;
    }

    protected void refreshSingerType() {
        // Unlike refreshTopic, there is no null check here, so lv_song must exist in the layout.
        ListView listView = (ListView) findViewById(R.id.lv_song);
        SingHomeTextAdapter adapter = new SingHomeTextAdapter(this, initSingerTypeData());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(singerItemClickListener);
    }


    @Override
    public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object obj) {
        // Every response hides the progress bar first, whether parsing later succeeds or fails.
        Message msg = Message.obtain();
        msg.what = 0;
        m_refreshHandler.sendMessage(msg);

        // For what 36, a parse error or a nonzero result code both show the same load-failure
        // toast, and the cache is left untouched.
        if (what == 36) {
            QueryAllTopicListResponsePackage value = new QueryAllTopicListResponsePackage();
            int error = JSONParser.parse(content, value);
            if (error != 0) {
                AppTools.showTost(R.string.ack_network_load_fail);
            } else {
                if (value.result != 0) {
                    AppTools.showTost(R.string.ack_network_load_fail);
                } else {
                    // 210 marks content read from the local cache, which need not be written back
                    if (code != 210) {
                        Home.getInstance(this).getHomeModel().writeTextFileCache("mp3_query_all_topic.dat", content);
                    }
                    refreshTopic(value.m_topic_class_node_list);
                }
            }
        } else if (64 == what) {
            // For what 64, the result is only checked for errors; nothing is cached or shown on
            // success.
            QueryAllTopicSongcodeResponsePackage value = new QueryAllTopicSongcodeResponsePackage();
            int error = JSONParser.parse(content, value);
            if (error != 0) {
                AppTools.showTost(R.string.ack_network_load_fail);
            } else {
                if (value.result != 0) {
                    AppTools.showTost(R.string.ack_network_load_fail);
                }
            }
        }

    }

    @Override
    public void onException(int what, Exception e, Object obj) {
        // Network failures also hide the progress bar, so it never stays visible after a request
        // ends with an exception.
        Message msg = Message.obtain();
        msg.what = 0;
        m_refreshHandler.sendMessage(msg);
        AppTools.showTost(R.string.ack_net_error);
    }

    class OnTopicItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Reads the row from the adapter actually attached to the list, so it works with
            // whatever list refreshTopic last set.
            SingHomeTextAdapter adapter = (SingHomeTextAdapter) parent.getAdapter();
            TextAndCode value = adapter.getItem(position);
            if (value != null) {
                Bundle bundle = new Bundle();
                // The row's name becomes the next screen's title and its topic code becomes code;
                // the remaining extras are fixed values for every topic.
                bundle.putString("app_class_back", MainActivity.class.getName());
                bundle.putInt("page_type", 2);
                bundle.putInt("MENU_KEY", 23);
                bundle.putString("title", value.m_name);
                bundle.putString("code", value.m_code);
                Home.getInstance(N_SingClassifyAc.this).getHomeView().appShowWindow(N_SingClassifyAc.this, N_Mp3ListAct.class, bundle);

            }
        }

    }

    /**
     * Created with the no-argument constructor while the activity is built, so messages run on
     * that thread's looper. A what of 1 shows pb_main and any other value hides it; the shown code
     * only ever sends 0.
     */
    Handler m_refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ProgressBar pb = (ProgressBar) findViewById(R.id.pb_main);
            if (msg.what == 1) {
                pb.setVisibility(View.VISIBLE);
            } else {
                pb.setVisibility(View.GONE);
            }
        }
    };
}
