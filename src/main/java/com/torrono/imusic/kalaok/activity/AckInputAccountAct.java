/*
 * Asks for an account name and hands it back to the caller, either alone or with the account's
 * security data. The caller chooses through the KEY_INPUT_TYPE extra: with type 1 the checked name
 * is returned at once, otherwise the name is sent to the question-and-answer query and the parsed
 * reply is returned under the KEY_ constants. Setup runs once, on the first onResume.
 */
package com.torrono.imusic.kalaok.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryQuestionAndAnswerResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;

import org.apache.http.Header;

public class AckInputAccountAct extends BaseActivity implements View.OnClickListener, OnHttpResponseListener {
	/**
	 * Result keys read by AckGetPasswordAct and AckEditAct in onActivityResult, and reused by
	 * AckGetPasswordAct in the bundle it gives to AckResetPasswordAct.
	 */
	public static final String KEY_USER_ID = "key_user_id";
	public static final String KEY_USER_NAME = "key_username";
	public static final String KEY_USER_QUESTION = "key_user_question";
	public static final String KEY_USER_ANSWER = "key_user_answer";
	public static final String KEY_INPUT_TYPE = "key_input_type";

	/**
	 * 0 when the extra is absent, which selects the server lookup path.
	 */
	int m_type;
	String m_username;

	boolean m_isFirstCreate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_activity_input_account"));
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
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			m_type = intent.getIntExtra(KEY_INPUT_TYPE, 0);
		}
	}

	protected void initView() {
		AppTools.setGlobalViewListener(this);
	}

	protected void initListener() {
		CommonUI.setViewOnClick(this, R.id.iv_menu, this);
		CommonUI.setViewOnClick(this, R.id.tv_complete, this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_menu) {
			onBackPressed();
		} else if (id == R.id.tv_complete) {
			getQuestionAndAnswer();
		}
	}

	protected void getQuestionAndAnswer() {
		// The name must be non-empty and at least 6 characters, the same rule AckEditAct applies;
		// for example abcde is rejected and abcdef accepted.
		m_username = CommonUI.getEditTextString(this, R.id.edt_account);
		if (m_username == null || "".equals(m_username)) {
			AppTools.showTost("亲，账户名称不能为空额~");
			return;
		} else if (m_username.length() < 6) {
			AppTools.showTost("亲，您的账户名称至少为6位额~");
			return;
		}

		// type 1: only return the entered name, no lookup
		if (m_type == 1) {
			Intent intent = new Intent();
			intent.putExtra(KEY_USER_NAME, m_username);
			AckInputAccountAct.this.setResult(Activity.RESULT_OK, intent);
			AckInputAccountAct.this.finish();
			return;
		}

		CommonUI.showProgressView(this);
		// Progress stays shown until onHttpRespondContent or onException hides it.
		Home.getInstance(this).getHomeInterface().queryQuestionAndAnswer(this, m_username, this);
	}

	@Override
	public void onHttpRespondContent(int what, int result, String content, Header[] headers, Object object) {
		CommonUI.hideProgressView();

		if (what == 226) {
			QueryQuestionAndAnswerResponsePackage responsePackage = new QueryQuestionAndAnswerResponsePackage();
			int ret = JSONParser.parse(content, responsePackage);
			// A non-zero parse return means failure: result 1 is shown as an unknown user name,
			// other results as a system error, and the screen stays open for another try.
			if (ret != 0) {
				if (responsePackage.result == 1) {
					AppTools.showTost("亲,您输入的用户名不存在哦");
					return;
				} else {
					AppTools.showTost(R.string.ack_system_error);
					return;
				}
			} else {
				// The stored answer is returned as well, because AckGetPasswordAct checks the
				// typed answer against it.
				Intent intent = new Intent();
				intent.putExtra(KEY_USER_ID, responsePackage.m_userID);
				intent.putExtra(KEY_USER_NAME, m_username);
				intent.putExtra(KEY_USER_QUESTION, responsePackage.m_question);
				intent.putExtra(KEY_USER_ANSWER, responsePackage.m_answer);
				AckInputAccountAct.this.setResult(Activity.RESULT_OK, intent);
				AckInputAccountAct.this.finish();
			}
		}
	}

	@Override
	public void onException(int what, Exception e, Object object) {
		// After a network failure the screen stays open with the typed name, and no result is set.
		CommonUI.hideProgressView();
		AppTools.showTost(R.string.ack_net_error);
	}

}
