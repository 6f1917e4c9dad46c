/*
 * Lists the user's notifications and lets the user delete all of them. Every onResume sends
 * general command 65 with the user id, or toasts a login hint when there is none. A func 65 reply
 * is parsed, cut to MAX_MESSAGES entries and shown; other replies only hide progress. A click on
 * this fragment opens a confirmation dialog, and confirming clears the local list before sending
 * the delete request. UI changes go through m_refreshHandler with codes 0 (hide), 1 (show) and 2
 * (toast).
 */
package com.torrono.imusic.kalaok.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.torrono.imusic.kalaok.adapter.N_NotifyAdapter;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.QueryNotifyResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.NotifyUnit;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.view.N_CustomPopView;

import java.util.ArrayList;

import org.apache.http.Header;

public class FragmentNotify extends MainFragment {
	/**
	 * refreshNotify drops every entry from index 50 on; e.g. 57 entries keep indexes 0 to 49.
	 */
	private static final int MAX_MESSAGES = 50; //最大通知数
	RelativeLayout mMainLayout;
	ListView mListView;
	N_NotifyAdapter mAdapter;
	/**
	 * Set in onCreate so that only the first onResume initialises the views; later resumes only
	 * re-query.
	 */
	private boolean mIsCreate = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIsCreate = true;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMainLayout = (RelativeLayout) LayoutInflater.from(mAct).inflate(MyReSources.getIdByName(mAct.getApplicationContext(), "layout", "ack_n_notify"), null);
		return mMainLayout;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (mIsCreate) {
			mIsCreate = false;
			initData();
			initView();
			initListener();
		}
		queryNotify();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	protected void initData() {
		
	}

	protected void initView() {
		mListView = (ListView) mMainLayout.findViewById(R.id.lv_list);
	}

	protected void initListener() {
		CommonUI.setViewOnClick(mAct, R.id.iv_menu, mAct.menuClickListener);
	}

	@Override
	public void onClick(View v) {
		// The dialog opens only when the adapter reports more than one row; otherwise the "already
		// empty" toast is shown.
		if (mAdapter != null && mAdapter.getCount() > 1) {
			showHintDialog();
		} else {
			sendDescMessage("亲，您的通知已经是空的啦~~");
		}
	}

	private void showHintDialog() {
		final N_CustomPopView dialog = new N_CustomPopView(mAct, R.style.ack_noTitleDialog);
		dialog.setPopType(2);
		dialog.setClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.iv_cancel) {
					dialog.dismiss();
				} else if (id == R.id.tv_sure) {
					dialog.dismiss();
					// The local list is cleared before the delete request is sent, without waiting
					// for its reply.
					if (mAdapter != null) {
						mAdapter.clearData();
					}
					deleteNotify(""); //删除全部
				} else if (id == R.id.tv_cancel) {
					dialog.dismiss();
				}
			}
		});
		dialog.setTitleString("温馨提示");
		dialog.setSureTextString("确定");
		dialog.setCancelTextString("取消");
		ArrayList<String> hintList = new ArrayList<String>();
		hintList.add("您确定要删除所有通知吗？");
		dialog.setHintString(hintList, 1);
		dialog.setIsShowControl(false);
		dialog.show();
	}

	/**
	 * 获取用户通知
	 */
	private void queryNotify(){
        String userID = Home.getInstance(mAct).getHomeModel().getUserId();
        // Without a user id, progress is hidden and a login hint is toasted, and no request is
        // sent.
        if(AppTools.isNull(userID)){
            Message msg = Message.obtain();
	    	msg.what = 0; //隐藏progressDialog
	    	m_refreshHandler.sendMessage(msg);
        	sendDescMessage("亲,您还没有登录，不能收到通知信息哦~~");
        	return;
        }
        Home.getInstance(mAct).getHomeInterface().postGeneralCommand(mAct, 65, userID, this);
	}
	
	/**
	 * 删除通知
	 */
	private void deleteNotify(String info_code) {
		String userID = Home.getInstance(mAct).getHomeModel().getUserId();
        // Without a user id, nothing is deleted on the server and no message is shown.
        if(AppTools.isNull(userID)){
        	return;
        }
        Home.getInstance(mAct).getHomeInterface().queryDelNotify(mAct, userID, info_code, this);
    }
	
    private void refreshNotify(ArrayList<NotifyUnit> notifyList) {
    	if(notifyList != null && notifyList.size() != 0) {
    		if (notifyList.size() > MAX_MESSAGES) {
    			// Entries are removed from the end backwards, so the indexes still to visit stay
    			// valid.
    			for (int i = notifyList.size() - 1; i >= MAX_MESSAGES; i --) {
    				notifyList.remove(i);
    			}
    		}
    		if (mAdapter == null) {
    			mAdapter = new N_NotifyAdapter(mAct, notifyList, this);
        		mListView.setAdapter(mAdapter);
        		// On first display, row 1 is placed one item height above the list top, so it
        		// starts scrolled out of view.
        		mListView.setSelectionFromTop(1, -mAdapter.getItemHeight());
    		} else {
    			mAdapter.setData(notifyList);
    		}
		}
	}
    
    protected void sendDescMessage(String desc) {
    	Message msg = Message.obtain();
    	msg.what = 2;
    	msg.obj = desc;
    	m_refreshHandler.sendMessage(msg);
    }
    
    /**
     * 刷新ui
     */
    Handler m_refreshHandler = new Handler() {
    	public void handleMessage(Message msg) {
    		// The progress bar belongs to the activity's view tree. Unlike FragmentMvHome, code 0
    		// here does not call CommonUI.hideProgressView.
    		ProgressBar pb = (ProgressBar) mAct.findViewById(R.id.pb_main);
    		if (msg.what == 1) {
    			pb.setVisibility(View.VISIBLE);
    		} else if (msg.what == 0) {
    			pb.setVisibility(View.GONE);
    		} else if (msg.what == 2) {
    			String desc = (String) msg.obj;
    			AppTools.showTost(desc);
    		}
    	}
    };

	@Override	
	public void onFLoaded(Bitmap bitmap, Object tag) {
		
	}
	
	@Override
	public void onFHttpRespondContent(int func, int errcode, String content, Header[] headers, Object tag) {
		// Progress is hidden for every reply, whatever its func, before func 65 is checked.
		Message msg = Message.obtain();
    	msg.what = 0; //隐藏progressDialog
    	m_refreshHandler.sendMessage(msg);
		if(65 == func){
			QueryNotifyResponsePackage mQueryNotify = new QueryNotifyResponsePackage();
			int ret = JSONParser.parse(content, mQueryNotify);
			if(ret == 0 && mQueryNotify.result == 0){
				if(mQueryNotify.m_notify_list != null && mQueryNotify.m_notify_list.size() != 0){
					refreshNotify(mQueryNotify.m_notify_list);
				}else {
					AppTools.showTost("暂时没有需要显示的通知!");
				}
			}else {
				AppTools.showTost(R.string.ack_network_load_fail);
			}
		}
	}

	@Override
	public void onFException(int func, Exception e, Object tag) {
		// Every exception, regardless of func, hides progress and shows the network-error toast.
		Message msg = Message.obtain();
    	msg.what = 0; //隐藏progressDialog
    	m_refreshHandler.sendMessage(msg);
    	sendDescMessage(getResources().getString(R.string.ack_net_error));
	}
	
}
