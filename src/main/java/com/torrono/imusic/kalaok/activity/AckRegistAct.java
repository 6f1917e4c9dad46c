/*
 * Registers a new account from a form, then loads and stores the new user's profile before opening
 * the profile editor. Setup runs once, on the first onResume after onCreate. The security question
 * is picked on a separate screen started for result; its text is written into a text view that
 * registAckUser reads back. Two requests chain through onHttpRespondContent. The registration
 * reply supplies a user ID and password, which triggers queryUserInfo. The profile reply is then
 * saved with that password put back in, and SpaceEditInfoActivity is shown with the original
 * extras.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;

import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryUserInfoResponsePackage;
import com.torrono.imusic.kalaok.comm.RegistAckUserResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;

import org.apache.http.Header;

/**
 * 用户注册界面，注册成功后查询并保存用户资料，然后跳转至个人信息界面
 * 
 * @value: m_classGo 传入的登陆后需要跳转的界面
 */
public class AckRegistAct extends BaseActivity implements View.OnClickListener,
		OnHttpResponseListener {

	/**
	 * Password from the registration reply, held until the profile query answers because that
	 * reply is stored with this value put back in.
	 */
	private String mPassWord;
	/**
	 * Launch extras, kept only when present and forwarded to the profile editor; otherwise null.
	 */
	private Bundle m_bundle;
	private boolean m_isFirstCreate = false;
	private String m_classGo;
	/**
	 * Last question returned by the chooser; registAckUser reads the text view rather than this
	 * field.
	 */
	private String m_question;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_activity_regist_ack"));
		m_isFirstCreate = true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume; onDestroy releases the view lock.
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
		AppTools.setGlobalViewIsLock(false);

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 初始化、解析进入本界面的参数
	 */
	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			m_bundle = bundle;
			m_classGo = bundle.getString("login_class_go");
		}
	}

	protected void initView() {
		AppTools.setGlobalViewListener(this);

	}

	protected void initListener() {
		CommonUI.setViewOnClick(this, R.id.iv_menu, this);
		
		CommonUI.setViewOnClick(this, R.id.tv_regist, this);
		
		CommonUI.setViewOnClick(this, R.id.layout_my_question, this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_menu:
			onBackPressed();
			
			break;

		case R.id.tv_regist:
			registAckUser();
			break;
			
		case R.id.layout_my_question:
			Intent intent = new Intent(this, AckChooseQuestionAct.class);
			
			// Request code 1103 must match the check in onActivityResult.
			startActivityForResult(intent, 1103);
			
			break;

		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// resultCode is not checked, so any returned data updates the question; a return with no
		// data keeps the earlier choice.
		if(requestCode == 1103 && data != null) {
			m_question = data.getStringExtra("key_question");
			
			CommonUI.setTextViewString(this, R.id.tv_my_question, m_question);
		}
	}

	// 注册用户
	protected void registAckUser() {
		String userName = CommonUI.getEditTextString(this, R.id.edt_account);

		if (userName == null || "".equals(userName)) {
			AppTools.showTost("亲，账户名称不能为空额~");

			return;
		}

		if (userName.length() < 6) {
			AppTools.showTost("亲，您的账户名称至少为6位额~");

			return;
		}

		String password = CommonUI.getEditTextString(this, R.id.edt_set_password);

		if (password == null || "".equals(password)) {
			AppTools.showTost("亲，密码不能为空额~");

			return;
		}

		if (password.length() < 6) {
			AppTools.showTost("亲，您的密码长度至少为6位额~");

			return;
		} 
		
		// The confirmation must equal a password that already passed the six-character check, so
		// it needs no length check of its own.
		String confirmPassword = CommonUI.getEditTextString(this, R.id.edt_reset_password);

		if (confirmPassword == null || "".equals(confirmPassword)) {
			AppTools.showTost("亲，请再次输入您的密码额~");

			return;
		}

		if (!confirmPassword.equals(password)) {
			AppTools.showTost("亲，请确认两次密码是否输入一致额~");

			return;
		}
		
		// The question is read from the text view filled by onActivityResult; an empty view means
		// none was chosen.
		String question = CommonUI.getTextViewString(this, R.id.tv_my_question);
		
		if (question == null || "".equals(question)) {
			AppTools.showTost("亲，还未选择您的问题哟~");

			return;
		}
		
		String answer = CommonUI.getEditTextString(this, R.id.edt_my_answer);
		
		if (answer == null || "".equals(answer)) {
			AppTools.showTost("亲，还未输入您的答案哟~");

			return;
		}

		if(answer.length() < 1) {
			AppTools.showTost("请输入1-16位的答案");
			
			return;
		}
		
		// Config code, version name, province and device ID travel with the request; province
		// falls back to an empty string.
		String config_code = AppTools.getConfigCode(this);

		String version_code = CommonTools.getVersionName(this);
		String user_province = CommonTools.readPreference("user_province", "", this, "config.dat");

		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

		// TelephonyManager.getDeviceId requires the READ_PHONE_STATE permission.
		String device_id = tm.getDeviceId();

		CommonUI.showProgressView(this);

		// The confirmation entry is what goes through CommonTools.md5; by this point it equals the
		// first entry.
		Home.getInstance(this).getHomeInterface().registAckUser(this, "android_mobile", config_code, version_code, device_id, user_province, userName, CommonTools.md5(confirmPassword), question, answer, this);
	}

	// 用户ID查找用户资料
	protected void queryUserInfo(String query_user_id) {
		// A null ID sends nothing, so no second reply arrives and the user stays on this screen.
		if (query_user_id != null) {
			Home.getInstance(this).getHomeInterface().queryUserInfo(this, query_user_id, this);

		}
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag) {

		CommonUI.hideProgressView();

		// Two replies are handled: 225 from the registration request and 3 from the profile query
		// it triggers.
		switch (what) {
		case 225:
			RegistAckUserResponsePackage registRsp = new RegistAckUserResponsePackage();

			int ret = JSONParser.parse(content, registRsp);

			// A clean parse counts as success without looking at result, and the returned user ID
			// drives the profile query; otherwise result 1 means the name is taken.
			if (ret == 0) {
				//保存密码，查询到用户信息后写回
				mPassWord = registRsp.m_password;
				
				// 用ID查用户信息
				queryUserInfo(registRsp.m_userID);

			} else if (registRsp.result == 1) {
				AppTools.showTost("亲，此账户名称已被注册额~");

			}
			else {
				// Any other failure shows the generic system error.
				AppTools.showTost(R.string.ack_system_error);

			}
			break;

		case 3:
			QueryUserInfoResponsePackage userRsp = new QueryUserInfoResponsePackage();

			ret = JSONParser.parse(content, userRsp);

			// If the profile reply cannot be parsed, the editor still opens but nothing is saved;
			// a parsed reply with a nonzero result or no user info opens nothing.
			if (ret != 0) {
				//跳转至个人信息
				Home.getInstance(this).getHomeView().showWindow(this, SpaceEditInfoActivity.class, m_bundle);
				
			} else if (userRsp.result == 0 
					&& userRsp.m_user_info != null) {

				//密码字段，数据库没有存 ，重新赋值密码
				userRsp.m_user_info.m_user_pwd = mPassWord;	
				
				// Saved with the password restored, so the stored account carries the password.
				AppTools.saveLoginAccount(this, userRsp.m_user_info);

				AppTools.saveUserInfoToCache(userRsp.m_user_info);

				//跳转至个人信息
				Home.getInstance(this).getHomeView().showWindow(this, SpaceEditInfoActivity.class, m_bundle);
			}
			break;

		}
	}

	@Override
	public void onException(int what, Exception e, Object tag) {
		// A failure of either request hides the progress view and shows the network-error toast.
		CommonUI.hideProgressView();

		AppTools.showTost(R.string.ack_net_error);
	}

}
