/*
 * Starts password recovery: the user picks an account, answers its security question, and moves on
 * to AckResetPasswordAct. Tapping the account row opens AckInputAccountAct, whose result carries
 * the user id, name, question and stored answer; these fill the fields and reveal the question
 * section and next button. On next, the typed answer is compared locally with the answer returned
 * for that account, and on a match the collected values are added to the incoming extras bundle
 * and passed to the reset screen.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.OnHttpPostListener;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;

public class AckGetPasswordAct extends BaseActivity implements View.OnClickListener, OnHttpPostListener {
	String m_userID;
	String m_username;
	String m_question;
	String m_answer;
	/**
	 * Extras this activity was started with, kept so they travel on to the reset screen together
	 * with the account data.
	 */
	Bundle m_bundle;
	/**
	 * Value of the login_class_go extra; the same value also reaches the next screen inside
	 * m_bundle.
	 */
	String m_classGo;

	boolean m_isFirstCreate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_activity_get_password"));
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
		CommonUI.setViewOnClick(this, R.id.layout_account, this);
		CommonUI.setViewOnClick(this, R.id.tv_next, this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_menu) {
			onBackPressed();
		} else if (id == R.id.layout_account) {
			Intent intent = new Intent(this, AckInputAccountAct.class);
			startActivityForResult(intent, 1101);
		} else if (id == R.id.tv_next) {
			initToNext();
		}
	}

	/**
	 * Depends on the result for request 1101 having arrived first; until then m_answer is null, so
	 * any typed answer fails the match.
	 */
	protected void initToNext() {
		m_username = CommonUI.getTextViewString(this, R.id.tv_account);
		if (m_username == null || "".equals(m_username)) {
			AppTools.showTost("亲，账户名称不能为空额~");
			return;
		}

		String question = CommonUI.getTextViewString(this, R.id.tv_input_my_question);
		if (question == null || "".equals(question)) {
			AppTools.showTost("亲，还未选择您的问题哟~");
			return;
		}

		String answer = CommonUI.getEditTextString(this, R.id.edt_my_answer);
		if (answer == null || "".equals(answer)) {
			AppTools.showTost("请输入您的密保答案");
			return;
		} else if (answer.length() < 1) {
			AppTools.showTost("亲，还未输入您的答案哟~");
			return;
		} else if (!answer.equals(m_answer)) {
			AppTools.showTost("亲，您输入的答案不正确哟~");
			return;
		}

		// When started without extras, a fresh bundle is created so the account values still reach
		// the next screen.
		if (m_bundle == null) {
			m_bundle = new Bundle();
		}

		m_bundle.putString(AckInputAccountAct.KEY_USER_NAME, m_username);
		m_bundle.putString(AckInputAccountAct.KEY_USER_ID, m_userID);
		m_bundle.putString(AckInputAccountAct.KEY_USER_QUESTION, m_question);
		m_bundle.putString(AckInputAccountAct.KEY_USER_ANSWER, m_answer);

		Home.getInstance(this).getHomeView().showWindow(this, AckResetPasswordAct.class, m_bundle);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only a non-null result with a non-null name updates the fields; a back press from the
		// account screen leaves them unchanged.
		if (requestCode == 1101) {
			if (intent != null) {
				m_userID = intent.getStringExtra(AckInputAccountAct.KEY_USER_ID);
				m_username = intent.getStringExtra(AckInputAccountAct.KEY_USER_NAME);
				m_question = intent.getStringExtra(AckInputAccountAct.KEY_USER_QUESTION);
				m_answer = intent.getStringExtra(AckInputAccountAct.KEY_USER_ANSWER);
				if (m_username != null) {
					CommonUI.setViewVisable(this, R.id.layout_questions, true);
					CommonUI.setViewVisable(this, R.id.tv_next, true);
					CommonUI.setTextViewString(this, R.id.tv_input_my_question, m_question);
					CommonUI.setTextViewString(this, R.id.tv_account, m_username);
				}
			}
		}
	}

	@Override
	public void onHttpRespondContent(int id, int result, String content) {
	}

	@Override
	public void onException(int id, Exception e) {
		AppTools.showTost(R.string.ack_net_error);
	}
}
