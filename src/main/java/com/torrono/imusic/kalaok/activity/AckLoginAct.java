/*
 * Lets a user sign in with an account name and password, then sends them to a screen named in the
 * launching Intent. Setup (initData, initView, initListener) runs once, on the first onResume
 * after onCreate, so the target screen and click handlers are ready before any tap. ackLogin
 * checks the fields locally and starts the logon request with this activity as listener.
 * onHttpRespondContent parses the reply and saves the account, player info and cache on success.
 * It then goes back, restarts MainActivity with a menu bundle, or opens the requested screen
 * through the home view.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.UserNameLogonResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;

import org.apache.http.Header;

/**
 * 用户名登陆界面，登陆成功后保存用户资料，并根据传入的参数将用户带到相应的界面
 * 
 *@value: m_classGo 登陆后用户需要跳转的界面
 */
public class AckLoginAct extends BaseActivity implements View.OnClickListener,OnHttpResponseListener {
	/**
	 * Extras of the launching Intent; read again for MENU_KEY and passed on to the next screen
	 * after logon.
	 */
	Bundle m_bundle;
	/**
	 * Set in onCreate and cleared on the first onResume, so setup runs once per instance and not
	 * on every return to the screen.
	 */
	boolean m_isFirstCreate = false;
	/**
	 * Fully qualified class name of the screen to open after logon, from extra login_class_go;
	 * null means simply go back.
	 */
	String m_classGo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(MyReSources.getIdByName(getApplicationContext(),
				"layout", "ack_activity_login_ack"));
		
		m_isFirstCreate = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	
		// Runs on every resume, not only the first.
		AppTools.setGlobalControlIsLock(true);
		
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
	}
	
	@Override
	protected void onDestroy() {
		// onDestroy releases the global view lock.
		AppTools.setGlobalViewIsLock(false);
		
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	/**
	 * 初始化、解析进入本界面的参数，如用户登陆完毕后需要跳转到的界面
	 */
	protected void initData() {
		m_bundle = getIntent().getExtras();
		
		if(m_bundle != null) {
			m_classGo = m_bundle.getString("login_class_go");
		}
	}

	protected void initView() {
		AppTools.setGlobalViewListener(this);
	}

	protected void initListener() {
		CommonUI.setViewOnClick(this, R.id.iv_menu, this);
		
		CommonUI.setViewOnClick(this, R.id.tv_login, this);
		
		CommonUI.setViewOnClick(this, R.id.tv_get, this);
	}

	@Override
	public void onClick(View v) {
	
		switch (v.getId()) {
		case R.id.iv_menu:
			onBackPressed();
			break;

		case R.id.tv_login:
			ackLogin();
			break;
			
		case R.id.tv_get:
			// Empties both fields before opening password recovery, so the typed password is gone
			// when the user returns.
			clearInputInfo();
			
			Home.getInstance(this).getHomeView(). appShowWindow(this, AckGetPasswordAct.class);
			
			break;
		}
	}
	
	protected void clearInputInfo() {
		CommonUI.setEditTextString(this, R.id.edit_account, "");
		
		CommonUI.setEditTextString(this, R.id.edit_password, "");
	}
	
	protected void ackLogin(){
		String userName = CommonUI.getEditTextString(this, R.id.edit_account);
		
		if(userName == null || "".equals(userName)) {
			AppTools.showTost("亲，账户名称不能为空额~");
			
			return;
		}
		
		// Checks stop at the first failure with a toast; a six-character name such as abcdef
		// passes, a five-character one such as abcde is rejected before the password is read.
		if(userName.length() < 6) {
			AppTools.showTost("亲，您的账户名称至少为6位额~");
			
			return;
		}
		
		String password = CommonUI.getEditTextString(this, R.id.edit_password);
		
		if(password == null || "".equals(password)) {
			AppTools.showTost("亲，密码不能为空额~");
			
			return;
		}
		
		if(password.length() < 6) {
			AppTools.showTost("亲，您的密码长度至少为6位额~");
			
			return;
		}
		
		// Province is read from config.dat with an empty default, so a missing setting is sent as
		// an empty string.
		String user_province = CommonTools.readPreference("user_province", "", this, "config.dat");
		String verion_code = CommonTools.getVersionName(this);
		
		// The progress view is hidden again in onHttpRespondContent or onException, whichever
		// runs.
		CommonUI.showProgressView(this);
		
		// The password goes through CommonTools.md5 before sending, and the reply comes back to
		// this activity because it is passed as the listener.
		Home.getInstance(this).getHomeInterface().userNameLogon(this, "user_name", "", userName, CommonTools.md5(password), verion_code, user_province, this);
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag) {
		CommonUI.hideProgressView();
		
		// Only what code 214 is handled; any other reply just hides the progress view.
		switch(what) {
		case 214:{
			UserNameLogonResponsePackage rspPack = new UserNameLogonResponsePackage();

			int ret = JSONParser.parse(content, rspPack);
			
			// Success needs a clean parse (ret 0) and result 0 in the body.
			if(ret == 0 && rspPack.result == 0) {
				// Saving happens only when user info is present, but the navigation below runs
				// either way.
				if(rspPack.m_userInfo != null){
					AppTools.saveLoginAccount(this, rspPack.m_userInfo);
					
					AppTools.savePlayerInfo(this, rspPack.m_playerInfo);
					
					AppTools.saveUserInfoToCache(rspPack.m_userInfo);
				}
				
				if(m_classGo == null) {
					//从其他界面跳转过来，关闭本页面后返回到上一个页面
					
					onBackPressed();
					
					return;
				}
				
				try{
					// Class.forName comes first, so an unknown class name lands in the catch and
					// just goes back.
					Class<?> c = Class.forName(m_classGo);
					
					// MainActivity gets a fresh start with the new-task flag while this screen
					// finishes, instead of going through the home view.
					if(m_classGo.equals(MainActivity.class.getName())) {
						Intent intent = new Intent(this, MainActivity.class);
						
						Bundle bundle = new Bundle();
						
						if(m_bundle != null) {
							// getInt gives 0 when MENU_KEY is absent, and that 0 is forwarded.
							int mainMenuKey = m_bundle.getInt("MENU_KEY");
							
							//特殊通道，当用户在彩铃界面点击某个彩铃图标却被提示要登陆的时候，将用户带到彩铃
							bundle.putInt("MENU_KEY", mainMenuKey);
							
							if(mainMenuKey == R.drawable.ack_n_menu_7) {
								bundle.putInt("check_crbt", 1);	//意图检测　彩铃排行
							}
						}
						
						// The same bundle goes both to Home and into the Intent extras.
						Home.getInstance(getApplication()).setMenuBundle(bundle);
						
						intent.putExtras(bundle);
						
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
						//每次登陆界面进入首页时候，stopLightConect()停止体感连接的监听
						Home.getInstance(this).getHomeInterface().stopLightConect();
					
						startActivity(intent);
					
						finish();
						
						return;
					}
					
					// Any other target opens through the home view with the original extras passed
					// on.
					Home.getInstance(this).getHomeView().showWindow(this, c, m_bundle);
				
				}catch(ClassNotFoundException cnf){
					onBackPressed();
				}
			
			} else if(rspPack.result == 2){
				// Checked only after the success test fails; every other failure shows the generic
				// system error.
				AppTools.showTost("亲，登录名或者密码不正确哦~");
			
			}else {
				AppTools.showTost(R.string.ack_system_error);
			}
			
		}break;
		}
	}

	@Override
	public void onException(int what, Exception e, Object tag) {
		// A network failure clears the progress view and shows a toast; the fields keep their
		// contents for a retry.
		CommonUI.hideProgressView();
		
		AppTools.showTost(R.string.ack_net_error);
	}

}
