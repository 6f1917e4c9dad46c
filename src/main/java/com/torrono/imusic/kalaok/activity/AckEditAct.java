/*
 * Lets the logged-in user change account name, password and security question with its answer. On
 * the first resume it takes the account name from the home model, shows it, and asks the server
 * for the current question and answer, which prefill the form when the reply arrives. The account
 * row opens AckInputAccountAct with type 1 and the question row opens AckChooseQuestionAct, and
 * their results replace the shown fields. Completing validates the form, sends the edit with an
 * md5 password, and on success updates the cached login account and user info before closing.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.GeneralResponse;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryQuestionAndAnswerResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.LoginAccount;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;

import org.apache.http.Header;

public class AckEditAct extends BaseActivity implements View.OnClickListener, OnHttpResponseListener {
	/**
	 * Account name shown in tv_input_account; taken from the login account, replaced by the name
	 * returned from AckInputAccountAct, and written into the cached account on success.
	 */
	String m_username;
	/**
	 * Set to the confirmed password only after all checks pass; the request carries its md5, while
	 * the cached account and user info receive this value.
	 */
	String m_password;
	String m_question;
	String m_answer;

	boolean m_isFirstCreate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_activity_edit_ack"));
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
			// Runs after initData so the query uses the logged-in name; without a login account
			// m_username is still null at this point.
			getQuestionAndAnswer();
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

	protected void initData() {
		LoginAccount loginAccount = Home.getInstance(this).getHomeModel().getLoginAccount();
		if (loginAccount != null) {
			m_username = loginAccount.m_userName;
		}
	}

	protected void initView() {
		CommonUI.setTextViewString(this, R.id.tv_input_account, m_username);
		AppTools.setGlobalViewListener(this);
	}

	protected void initListener() {
		CommonUI.setViewOnClick(this, R.id.iv_menu, this);
		CommonUI.setViewOnClick(this, R.id.tv_complete, this);
		CommonUI.setViewOnClick(this, R.id.layout_my_question, this);
		CommonUI.setViewOnClick(this, R.id.layout_account, this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_menu) {
			onBackPressed();
		} else if (id == R.id.tv_complete) {
			editUsernameAndPassword();
		} else if (id == R.id.layout_account) {
			Intent intent = new Intent(this, AckInputAccountAct.class);
			// Type 1 makes AckInputAccountAct return the typed name without a server lookup.
			intent.putExtra(AckInputAccountAct.KEY_INPUT_TYPE, 1);
			startActivityForResult(intent, 1102);
		} else if (id == R.id.layout_my_question) {
			Intent intent = new Intent(this, AckChooseQuestionAct.class);
			startActivityForResult(intent, 1104);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The result code is not checked; only a null intent, as after a plain back press, is
		// skipped.
		if (requestCode == 1102) {
			if (intent != null) {
				m_username = intent.getStringExtra(AckInputAccountAct.KEY_USER_NAME);
				CommonUI.setTextViewString(this, R.id.tv_input_account, m_username);
			}
		} else if (requestCode == 1104) {
			if (intent != null) {
				m_question = intent.getStringExtra(AckChooseQuestionAct.KEY_QUESTION);
				CommonUI.setTextViewString(this, R.id.tv_input_my_question, m_question);
			}
		}
	}

	protected void getQuestionAndAnswer() {
		CommonUI.showProgressView(this);
		Home.getInstance(this).getHomeInterface().queryQuestionAndAnswer(this, m_username, this);
	}

	/**
	 * Checks run in form order and stop at the first failure with a toast: name non-empty and at
	 * least 6 characters, password and its repeat each at least 6 and equal, question chosen,
	 * answer entered. For example, password abc123 with repeat abc124 passes both length checks
	 * and stops on the mismatch.
	 */
	protected void editUsernameAndPassword() {
		String newUsername = CommonUI.getTextViewString(this, R.id.tv_input_account);
		if (newUsername == null || "".equals(newUsername)) {
			AppTools.showTost("亲，账户名称不能为空额~");
			return;
		} else if (newUsername.length() < 6) {
			AppTools.showTost("亲，您的账户名称至少为6位额~");
			return;
		}

		String password = CommonUI.getEditTextString(this, R.id.edt_password);
		if (password == null || "".equals(password)) {
			AppTools.showTost("亲，密码不能为空额~");
			return;
		} else if (password.length() < 6) {
			AppTools.showTost("亲，您的密码长度至少为6位额~");
			return;
		}

		String newPassword = CommonUI.getEditTextString(this, R.id.edt_new_password);
		if (newPassword == null || "".equals(newPassword)) {
			AppTools.showTost("亲，请再次输入您的密码额~");
			return;
		} else if (newPassword.length() < 6) {
			AppTools.showTost("亲，您的密码长度至少为6位额~");
			return;
		} else if (!newPassword.equals(password)) {
			AppTools.showTost("亲，请确认两次密码是否输入一致额~");
			return;
		}

		m_question = CommonUI.getTextViewString(this, R.id.tv_input_my_question);
		if (m_question == null || "".equals(m_question)) {
			AppTools.showTost("亲，还未选择您的问题哟~");
			return;
		}

		m_answer = CommonUI.getEditTextString(this, R.id.edt_my_answer);
		if (m_answer == null || "".equals(m_answer)) {
			AppTools.showTost("亲，还未输入您的答案哟~");
			return;
		}

		m_password = newPassword;

		// The user id comes from the login account when present, else from the home model; with
		// neither, the method returns silently and no request is sent.
		LoginAccount loginAccount = Home.getInstance(this).getHomeModel().getLoginAccount();
		String userid = null;
		if (loginAccount != null) {
			userid = loginAccount.m_userID;
		} else {
			userid = Home.getInstance(this).getHomeModel().getUserId();
		}

		if (userid == null) {
			return;
		}

		// type 1: the account name differs from the logged-in one
		int type = 0;
		// Without a login account type stays 0, whatever name was entered.
		if (loginAccount != null) {
			if (!newUsername.equals(loginAccount.m_userName)) {
				type = 1;
			}
		}

		CommonUI.showProgressView(this);
		// The reply arrives through onHttpRespondContent or onException on this activity, which
		// hide the progress view shown just above.
		Home.getInstance(this).getHomeInterface()
				.editUsernameAndPassword(this, userid, newUsername, CommonTools.md5(m_password), m_question, m_answer, type, this);
	}

	@Override
	public void onHttpRespondContent(int what, int result, String content, Header[] headers, Object object) {
		// Progress is hidden first for every reply, whichever request it belongs to.
		CommonUI.hideProgressView();

		if (what == 227) {
			GeneralResponse generalResponse = new GeneralResponse();
			int ret = JSONParser.parse(content, generalResponse);
			// A non-zero parse return is treated as failure: result 1 is reported as the name
			// already being taken, anything else as a system error, and the form stays open.
			if (ret != 0) {
				if (generalResponse.result == 1) {
					AppTools.showTost("亲，此账户名称已被注册额~");
					return;
				} else {
					AppTools.showTost(getResources().getString(R.string.ack_system_error));
					return;
				}
			} else {
				// The cache is updated only when a login account exists; the success toast and
				// closing happen either way.
				if (Home.getInstance(this).getHomeModel().m_login_account != null) {
					Home.getInstance(this).getHomeModel().m_login_account.m_userName = m_username;
					Home.getInstance(this).getHomeModel().m_login_account.m_userPassword = m_password;
					UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
					if (userInfo != null) {
						userInfo.m_user_name = m_username;
						userInfo.m_user_pwd = m_password;
						AppTools.saveUserInfoToCache(userInfo);
					}
				}

				AppTools.showTost("亲，成功修改账户名密码~");
				onBackPressed();
			}
		} else if (what == 226) {
			QueryQuestionAndAnswerResponsePackage responsePackage = new QueryQuestionAndAnswerResponsePackage();
			int ret = JSONParser.parse(content, responsePackage);
			// The query reply is used only when both the parse return and the result are zero; it
			// then prefills the question and answer fields.
			if (ret != 0 || responsePackage.result != 0) {
				AppTools.showTost(getResources().getString(R.string.ack_system_error));
				return;
			} else {
				m_question = responsePackage.m_question;
				m_answer = responsePackage.m_answer;
				CommonUI.setTextViewString(this, R.id.tv_input_my_question, m_question);
				CommonUI.setEditTextString(this, R.id.edt_my_answer, m_answer);
			}
		}
	}

	@Override
	public void onException(int what, Exception e, Object object) {
		CommonUI.hideProgressView();
		AppTools.showTost(R.string.ack_net_error);
	}
}
