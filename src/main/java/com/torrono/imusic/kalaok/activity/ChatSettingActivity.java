/*
 * Shows the chat settings screen. onCreate only sets the layout, and the first onResume wires the
 * click handlers and asks the server for the current chat rule. That reply arrives in
 * onHttpRespondContent and fills the type label and mCurType. Until a usable reply is parsed, the
 * type row only shows a wait toast. After that it opens ChatSettingTypeActivity with mCurType and
 * reads the chosen value back in onActivityResult. The clear row checks the local chat store for
 * history and, if there is any, asks for confirmation in a reused popup before deleting all
 * messages.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.database.ChatDBUtil;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.view.N_CustomPopView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatSettingActivity extends BaseActivity implements OnClickListener, OnHttpResponseListener {
    
    /**
     * Set in onCreate and cleared on the first onResume, so setup and the server query run once
     * per instance rather than on every return to this screen.
     */
    private boolean mIsCreate = false;
    
    /**
     * Becomes true only after a reply that has both a usable result and a rule flag;
     * goToChangeType will not open the picker until then.
     */
    private boolean mIsTypeResponsed = false;
    
    /**
     * Rule value handed to the picker; refreshType stores only 0 or 1 here, so it stays at its
     * default 0 until the server or the picker reports another value.
     */
    private int mCurType = 0;
    
    /**
     * Created on the first clear request and reused afterwards; the same instance is set up again
     * each time it is shown.
     */
    private N_CustomPopView mClearDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_chat_setting"));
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
            // Runs after the listeners are set; its reply comes back later to onHttpRespondContent
            // on this activity.
            queryChatRule();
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
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    private void initData() {
        
    }
    
    private void initView() {
        
    }
    
    private void initListener() {
        CommonUI.setViewOnClick(this, R.id.iv_menu, this);
        CommonUI.setViewOnClick(this, R.id.layout_type, this);
        CommonUI.setViewOnClick(this, R.id.layout_clear, this);
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_menu) {
            onBackPressed();
        } else if (id == R.id.layout_type) {
            goToChangeType();
        } else if (id == R.id.layout_clear) {
            showClearDialog();
        }
    }
    
    private void goToChangeType() {
        if (mIsTypeResponsed) {
            Intent intent = new Intent(this, ChatSettingTypeActivity.class);
            intent.putExtra(ChatSettingTypeActivity.KEY_CHAT_TYPE, mCurType);
            // 1103 is the request code that onActivityResult matches to pick up the chosen type.
            startActivityForResult(intent, 1103);
        } else {
            AppTools.showTost("亲,正在为您获取当前设置，请等待!");
        }
    }
    
    private void showClearDialog() {
        // Passing null and 0 asks the chat store whether any message exists at all; when none
        // does, no dialog is built and a toast says the history is already empty.
        boolean hashistory = ChatDBUtil.getInstance(this).hasNextPage(null, 0);
        if (hashistory) {
            if (mClearDialog == null) {
                mClearDialog = new N_CustomPopView(this, R.style.ack_noTitleDialog);
            } else {
                // Returning here stops a second tap from setting up again or re-showing a dialog
                // that is already visible.
                if (mClearDialog.isShowing()) {
                    return;
                }
            }
            mClearDialog.setPopType(2);
            // Every button in the dialog dismisses it, and only the confirm button goes on to
            // delete.
            mClearDialog.setClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    if (id == R.id.iv_cancel) {
                        mClearDialog.dismiss();
                    } else if (id == R.id.tv_sure) {
                        mClearDialog.dismiss();
                        clearAllList();
                    } else if (id == R.id.tv_cancel) {
                        mClearDialog.dismiss();
                    }
                }
            });
            mClearDialog.setTitleString("温馨提示");
            ArrayList<String> hints = new ArrayList<String>();
            hints.add("亲,您真的要清空聊天记录吗?");
            mClearDialog.setHintString(hints, 1);
            mClearDialog.setIsShowControl(false);
            mClearDialog.show();
        } else {
            AppTools.showTost("亲，您的聊天记录已经清空了喔~~");
        }
    }
    
    private void clearAllList() {
        // Reached only after the user confirms in the clear dialog; the success toast follows the
        // delete call in every case.
        ChatDBUtil.getInstance(this).delAllMsgById(null);
        AppTools.showTost("清空成功");
    }
    
    private void queryChatRule() {
        String userid = Home.getInstance(this).getHomeModel().getUserId();
        // Without a user id no request is sent, so mIsTypeResponsed stays false and the type row
        // keeps showing the wait toast.
        if (userid != null) {
            Home.getInstance(this).getHomeInterface().queryChatRule(userid, this);
        }
    }
    
    /**
     * Maps 0 and 1 to their labels and stores the value in mCurType. -1 only shows a loading label
     * and leaves mCurType as it was, and any other value is ignored. For example, refreshType(1)
     * sets mCurType to 1 and the label to the followed-people text.
     */
    private void refreshType(int value) {
        if (value == 0) {
            mCurType = value;
            CommonUI.setTextViewString(this, R.id.tv_type, "所有人");
        } else if (value == 1) {
            mCurType = value;
            CommonUI.setTextViewString(this, R.id.tv_type, "我关注的人");
        } else if (value == -1) {
            CommonUI.setTextViewString(this, R.id.tv_type, "loading...");
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the 1103 request is handled here. A missing intent, or an extra that falls back to
        // -1, leaves the current type unchanged.
        if (requestCode == 1103) {
            if (data != null) {
                int typeValue = data.getIntExtra(ChatSettingTypeActivity.KEY_CHAT_TYPE, -1);
                if (typeValue != -1) {
                    refreshType(typeValue);
                }
            }
        }
    }
    
    @Override
    public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag) {
        // Only replies with what equal to 245 are read; any other code is ignored.
        if (what == 245) {
            int result = -1;
            int flag = -1;
            try {
                JSONObject obj = new JSONObject(content);
                // optInt returns 0 for an absent key, so a reply without result counts as 0.
                // rule_flag is read only when result is 0.
                result = obj.optInt("result");
                if (result == 0) {
                    flag = obj.optInt("rule_flag");
                }
            } catch (JSONException e) {
                // A parse failure resets both values to -1 so that the check below rejects the
                // reply.
                result = -1;
                flag = -1;
                e.printStackTrace();
            }

            // Both values must differ from -1 before the picker is unlocked. For example,
            // {result:0, rule_flag:1} sets mIsTypeResponsed and shows the followed label, while a
            // non-zero result leaves flag at -1 and changes nothing.
            if (result != -1 && flag != -1) {
                mIsTypeResponsed = true;
                refreshType(flag);
            }
        }
    }
    
    @Override
    public void onException(int what, Exception e, Object tag) {
        
    }
}
