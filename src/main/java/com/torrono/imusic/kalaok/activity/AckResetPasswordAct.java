/*
 * Sets a new password for an account whose name, ID, security question and answer arrive as Intent
 * extras. Setup reads those extras once, on the first onResume after onCreate.
 * editUsernameAndPassword checks the two password fields, then sends the update together with the
 * stored name, question and answer. onHttpRespondContent closes the screen or shows an error,
 * depending on the parse result.
 */
package com.torrono.imusic.kalaok.activity;

import android.os.Bundle;
import android.view.View;

import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.GeneralResponse;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;

import org.apache.http.Header;

public class AckResetPasswordAct extends BaseActivity implements View.OnClickListener, OnHttpResponseListener{

	/**
	 * Filled from the launch extras and sent unchanged with the new password; each is null when
	 * its extra is missing.
	 */
	String m_question;
	String m_answer;
	String m_username;
	String m_userID;
	
	String m_classGo;
	Bundle m_bundle;
	boolean m_isFirstCreate = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_activity_reset_password"));
		m_isFirstCreate = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The global control is shown while this screen is in front and hidden again in onPause.
		AppTools.showGlobalControl();
		
		if (m_isFirstCreate) {		
			m_isFirstCreate = false;
			
			initData();			
			initView();
			initListener();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		AppTools.hideGlobalControl();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 初始化、解析进入本界面的参数，如用户名、用户ID、密保问题和答案
	 */
	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			m_bundle = bundle;
			
			m_classGo = bundle.getString("login_class_go");
			
			m_username = bundle.getString("key_username");
			
			m_userID = bundle.getString("key_user_id");
			
			m_question = bundle.getString("key_user_question");
			
			m_answer = bundle.getString("key_user_answer");
		}
		
	}
	protected void initView() {
		AppTools.setGlobalViewListener(this);
	}
	protected void initListener() {
		CommonUI.setViewOnClick(this, R.id.iv_menu, this);
		
		CommonUI.setViewOnClick(this, R.id.tv_compelete, this);	
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
		case R.id.iv_menu:
			onBackPressed();
			
			break;
			
		case R.id.tv_compelete:
			editUsernameAndPassword();
			
			break;
		
		
		}
	}
	
	//修改用户名和密码
	protected void editUsernameAndPassword() {

		String password = CommonUI.getEditTextString(this, R.id.edt_password);
		
		if(password == null || "".equals(password)) {
			AppTools.showTost("亲，密码不能为空额~");
			
			return;
		}
		
		if(password.length() < 6) {
			AppTools.showTost("亲，您的密码长度至少为6位额~");
			
			return;
		}
		
		String confirmPassword = CommonUI.getEditTextString(this, R.id.edt_new_password);
		
		if(confirmPassword == null || "".equals(confirmPassword)) {
			AppTools.showTost("亲，请再次输入您的密码额~");
			
			return;
		}
		
		// Both entries get the same empty and length checks before they are compared.
		if(confirmPassword.length() < 6) {
			AppTools.showTost("亲，您的密码长度至少为6位额~");
			
			return;
		}
		
		if(!confirmPassword.equals(password)) {
			AppTools.showTost("亲，请确认两次密码是否输入一致额~");
			
			return;
		}
		
		// Without a question or an answer from the extras the method returns silently, with no
		// toast and no request.
		if(m_question == null || "".equals(m_question)) {
			return;
		}
		
		if(m_answer == null || "".equals(m_answer)) {
			return;
		}
		
		CommonUI.showProgressView(this);
		
		// The confirmation entry goes through CommonTools.md5, and the reply reaches
		// onHttpRespondContent through this listener.
		Home.getInstance(this).getHomeInterface().editUsernameAndPassword(this, m_userID, m_username, CommonTools.md5(confirmPassword), m_question, m_answer, 0, this);
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag) {
		
		CommonUI.hideProgressView();
		
		// Only what code 227 is handled; other replies just hide the progress view.
		switch(what) {
		case 227:
			GeneralResponse rspPack = new GeneralResponse();
			
			int ret = JSONParser.parse(content, rspPack);
			
			// Result 0 closes the screen; any other answer shows the system error.
			if(ret != 0){
				AppTools.showTost(R.string.ack_system_error);
				
				return;
			}else{
				// A successful parse closes the screen through onBackPressed.
				onBackPressed();
				
				return;
			}
			
		}
	
	}

	@Override
	public void onException(int what, Exception e, Object tag) {
		// A network failure leaves the screen open with a toast so the user can retry.
		CommonUI.hideProgressView();
		
		AppTools.showTost(R.string.ack_net_error);
	
	}

}
