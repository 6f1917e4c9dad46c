/*
 * Presents a fixed list of security questions and returns the tapped one to the activity that
 * started it for a result. Setup is deferred from onCreate to the first onResume, guarded by
 * m_isFirstCreate, so data, view and listener wiring run once per instance. Each question tap puts
 * its text under KEY_QUESTION in a RESULT_OK intent and finishes, while the menu icon backs out
 * without setting a result.
 */
package com.torrono.imusic.kalaok.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.util.CommonUI;

public class AckChooseQuestionAct extends BaseActivity implements View.OnClickListener {
	/**
	 * Extra key the caller reads in onActivityResult; AckEditAct reads it for request 1104 and
	 * shows the text in its question field.
	 */
	public static final String KEY_QUESTION = "key_question";

	/**
	 * Set in onCreate and cleared on the first onResume, so the init chain does not rerun each
	 * time the activity returns to the foreground.
	 */
	boolean m_isFirstCreate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_activity_choose_question"));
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

	}

	protected void initView() {
		AppTools.setGlobalViewListener(this);
	}

	protected void initListener() {
		CommonUI.setViewOnClick(this, R.id.iv_menu, this);
		CommonUI.setViewOnClick(this, R.id.tv_birthday, this);
		CommonUI.setViewOnClick(this, R.id.tv_phone, this);
		CommonUI.setViewOnClick(this, R.id.tv_fruit, this);
		CommonUI.setViewOnClick(this, R.id.tv_idol, this);
		CommonUI.setViewOnClick(this, R.id.tv_pet, this);
	}

	@Override
	public void onClick(View v) {
		// Each branch that finishes with RESULT_OK carries the question text; a click on an id not
		// listed here does nothing.
		Intent intent = new Intent();
		int id = v.getId();
		if (id == R.id.iv_menu) {
			// Backing out leaves the default result with no intent, so the caller gets no
			// KEY_QUESTION extra and keeps its current question.
			onBackPressed();
		} else if (id == R.id.tv_birthday) {
			intent.putExtra(KEY_QUESTION, "我的生日是什么时候？");
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else if (id == R.id.tv_phone) {
			intent.putExtra(KEY_QUESTION, "我的手机号码是多少？");
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else if (id == R.id.tv_fruit) {
			intent.putExtra(KEY_QUESTION, "我最爱吃的水果？");
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else if (id == R.id.tv_idol) {
			intent.putExtra(KEY_QUESTION, "我的偶像是谁？");
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else if (id == R.id.tv_pet) {
			intent.putExtra(KEY_QUESTION, "我养的宠物叫什么名字？");
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

}
