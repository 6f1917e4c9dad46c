/*
 * Lists the .mp3 files in the imusic folder on external storage as local backing tracks. The first
 * onResume after onCreate builds the views, then checks the storage state, creates the folder if
 * it is missing and scans it. The file names and absolute paths are gathered in two parallel
 * lists, so index i in one matches index i in the other, and both are handed to a new adapter. On
 * destroy, the shared image loader is cleared.
 */
package com.torrono.imusic.kalaok.activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.torrono.imusic.kalaok.R;
import com.torrono.imusic.kalaok.adapter.SingLocalBanzouAdapter;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;

import java.io.File;
import java.util.ArrayList;

public class N_LocalMp3Act extends BaseActivity implements OnClickListener {

    ListView m_list = null;
    /**
     * Set in onCreate so that setup runs once, on the first resume; later resumes do not rescan
     * the folder.
     */
    boolean m_isFristCreate=false;
    ArrayList<String> m_items = null;
    ArrayList<String> m_paths = null;

    SingLocalBanzouAdapter m_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_n_local_mp3"));
        m_isFristCreate=true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(m_isFristCreate)
        {
            m_isFristCreate=false;
            initView();
            initListener();
            // initView must come before initData, because scanning ends in refreshAdapterView,
            // which uses m_list.
            initData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected void initData(){

        if (!hasSDCard()) {
            Toast.makeText(this, "no sdcard", Toast.LENGTH_SHORT)
                    .show();
        }else
        {
            // Builds the path under the external storage root and creates the folder when it is
            // missing, so users have a place to put files; the new folder then scans as empty.
            String path=Environment.getExternalStorageDirectory().getAbsolutePath()+"/imusic";
            File file=new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            getFileDir(path);
        }

    }


    protected void initView() {
        m_list=(ListView)this.findViewById(R.id.lv_file_list);
        CommonUI.setTextViewString(this, R.id.tv_title, getResources().getString(R.string.ack_title_mp3_local));
        CommonUI.setTextViewString(this, R.id.tv_local_1, "注：1、请将mp3伴奏放入SD卡的imusic文件夹中");
        CommonUI.setTextViewString(this, R.id.tv_local_2, "        2、本地伴奏涉及版权问题,与本产品无关.");
    }

    protected void initListener() {
        CommonUI.setViewOnClick(this, R.id.iv_menu, this);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.iv_menu) {
            onBackPressed();
        }
    }

    protected void getFileDir(String filePath) {
        if(filePath==null)
            return;
        // Each scan replaces both lists, and refreshAdapterView then builds a fresh adapter, so no
        // stale entries remain.
        m_items = new ArrayList<String>();
        m_paths = new ArrayList<String>();
        File f = new File(filePath);
        if (f.exists()) {
            CommonUI.showProgressView(this);
            File[] files = f.listFiles();// 列出所有文件
            // listFiles returns null when the path cannot be listed, so it falls back to an empty
            // array, giving an empty list instead of a failure.
            if(files==null)
                files=new File[0];
            // 将mp3文件存入list中
            int count = files.length;// 文件个数
            for (int i = 0; i < count; i++) {
                File file = files[i];
                if (checkTagFile(file, "mp3")) {
                    m_items.add(file.getName());
                    m_paths.add(file.getAbsolutePath());
                }
            }
            CommonUI.hideProgressView();
            this.refreshAdapterView(m_items, m_paths);
        }
    }

    protected boolean hasSDCard() { // 判断SD卡的装载状态，是否可用
        String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            return true;
        } else {
            return false;
        }
    }

    protected void refreshAdapterView(ArrayList<String> items, ArrayList<String> path) {
        m_adapter = new SingLocalBanzouAdapter(this, items, path);
        m_list.setAdapter(m_adapter);
    }

    /**
     * Compares the text after the last dot with the given extension, ignoring case: "Song.MP3"
     * yields "mp3" and matches. A name with no dot gives lastIndexOf -1, so the whole name is
     * compared.
     */
    protected boolean checkTagFile(File file, String ended) {
        boolean flag = false;
        if (file == null || ended == null)
            return flag;

        String file_name = file.getName();
        String nameEnded = file_name.substring(
                file_name.lastIndexOf(".") + 1, file_name.length())
                .toLowerCase();
        if (ended.toLowerCase().equals(nameEnded))
            flag = true;
        return flag;
    }

    @Override
    protected void onDestroy() {
        // Clears the loader instance shared across screens.
        AsyncLoadImage loadImage = AsyncLoadImage.getAysncLoadImageInstance(this);
        loadImage.clear();
        super.onDestroy();
    }
}
