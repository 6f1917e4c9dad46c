/*
 * Lets the user pick one of two chat rules, 0 for everyone and 1 for followed users, starting from
 * the value passed in the intent. Tapping a different option shows a progress view and sends an
 * update request. Only a successful reply in onHttpRespondContent marks the new choice, returns it
 * under KEY_CHAT_TYPE with RESULT_OK and finishes the activity. A failed reply or an exception
 * hides the progress view and shows a toast, leaving the screen open on the old choice.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.GeneralResponse;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;

import org.apache.http.Header;

public class ChatSettingTypeActivity extends BaseActivity implements OnClickListener, OnHttpResponseListener {
    
    /**
     * Extra key used both for the current value passed in and for the chosen value passed back.
     */
    public static final String KEY_CHAT_TYPE = "chat_type";
    
    public static final int VALUE_TYPE_ALL = 0;
    
    public static final int VALUE_TYPE_ATTENTION = 1;
    
    /**
     * Makes the setup in onResume run once per instance.
     */
    private boolean mIsCreate = false;
    
    /**
     * mTempType holds the value sent to the server until the reply confirms it; mCurType is the
     * value shown as selected.
     */
    private int mTempType = 0, mCurType = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_chat_setting_type"));
        mIsCreate = true;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (mIsCreate) {
            mIsCreate = false;
            initData();
            initView();
            initListener();
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    private void initData() {
        // Falls back to the everyone rule when the caller passed no value.
        mCurType = getIntent().getIntExtra(KEY_CHAT_TYPE, VALUE_TYPE_ALL);
    }
    
    private void initView() {
        setSeletedType(mCurType);
    }
    
    private void initListener() {
        CommonUI.setViewOnClick(this, R.id.iv_menu, this);
        CommonUI.setViewOnClick(this, R.id.layout_type_all, this);
        CommonUI.setViewOnClick(this, R.id.layout_type_attention, this);
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_menu) {
            onBackPressed();
        } else if (id == R.id.layout_type_all) {
            updateChatRule(VALUE_TYPE_ALL);
        } else if (id == R.id.layout_type_attention) {
            updateChatRule(VALUE_TYPE_ATTENTION);
        }
    }
    
    private void setActivityResult(Intent data) {
        setResult(RESULT_OK, data);
        finish();
    }
    
    /**
     * A value other than 0 or 1 is stored but leaves both check marks as they were.
     */
    private void setSeletedType(int type) {
        mCurType = type;
        if (mCurType == VALUE_TYPE_ALL) {
            CommonUI.setViewVisable(this, R.id.iv_all_selected, true);
            CommonUI.setViewVisable(this, R.id.iv_attention_selected, false);
        } else if (mCurType == VALUE_TYPE_ATTENTION) {
            CommonUI.setViewVisable(this, R.id.iv_all_selected, false);
            CommonUI.setViewVisable(this, R.id.iv_attention_selected, true);
        }
    }
    
    private void updateChatRule(int type) {
        // Tapping the option that is already selected sends nothing. Without a user id nothing is
        // sent either and no progress view appears.
        if (mCurType != type) {
            mTempType = type;
            String userid = Home.getInstance(this).getHomeModel().getUserId();
            if (!AppTools.isNull(userid)) {
                CommonUI.showProgressView(this);
                Home.getInstance(this).getHomeInterface().updateChatRule(userid, type, this);
            }
        }
    }
    
    @Override
    public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag) {
        // Hidden before the what check, so a reply with any code clears the progress view.
        CommonUI.hideProgressView();
        if (what == 256) {
            boolean isSuccess = false;
            GeneralResponse response = new GeneralResponse();
            int errorCode = JSONParser.parse(content, response);
            // Both the parser's error code and the server's result must be 0. Only then does
            // mTempType become the selection, and the activity closes returning it.
            if (errorCode == 0 && response.result == 0) {
                isSuccess = true;
                setSeletedType(mTempType);
                Intent intent = new Intent();
                intent.putExtra(KEY_CHAT_TYPE, mCurType);
                setActivityResult(intent);
            }
            if (!isSuccess) {
                AppTools.showTost("亲,改变聊天规则未能成功~~");
            }
        }
    }
    
    @Override
    public void onException(int what, Exception e, Object tag) {
        CommonUI.hideProgressView();
        AppTools.showTost("亲,改变聊天规则未能成功~~");
    }
}
