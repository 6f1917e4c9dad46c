/*
 * Collects a text suggestion and sends it together with the user id, the app version name and an
 * OS tag. Listeners are set on each resume. A submit tap checks the trimmed text, sends it and
 * clears the box. The reply to command 49 becomes a toast, and so does any network failure.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.GeneralResponse;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;

import org.apache.http.Header;

public class MoreSuggestionActivity extends BaseActivity implements
		OnHttpResponseListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MyReSources.getIdByName(getApplicationContext(),"layout",
				"ack_activity_more_suggestion"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only the first.
		initListener();
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void initView() {

	}

	protected void initListener() {
		CommonUI.setViewOnClick(this, R.id.iv_menu,
				m_allViewOnClickListener);
		CommonUI.setupViewOnClick(this, R.id.tv_submit, m_allViewOnClickListener);
	}

	protected View.OnClickListener m_allViewOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.iv_menu) {
				MoreSuggestionActivity.this.onBackPressed();
			} else if (id == R.id.tv_submit) {
				// 提交建议
				MoreSuggestionActivity.this.upSuggestion();
			}
		}
	};

	protected void upSuggestion() {
		String suggestion = CommonUI
				.getEditTextString(this, R.id.et_suggestion);
		suggestion = suggestion.trim();
		// The trimmed text needs at least five characters; for example, "  hi  " trims to length
		// 2, which shows the too-short toast and puts focus back on the box. On success the box is
		// cleared as soon as the request is sent, before any reply arrives.
		if (suggestion != null && suggestion.length() >=5) {
			// 提交建议
			this.submitSuggest(suggestion);
			//提交后,置空提交框里的内容
			CommonUI.setEditTextString(this, R.id.et_suggestion, "");
		} else {
			AppTools.showTost(R.string.ack_suggest_word_too_little);
			CommonUI.setViewFocus(this, R.id.et_suggestion);
		}
	}

	protected void submitSuggest(String suggestion) {
		PackageManager manager;
		PackageInfo info = null;
		manager = this.getPackageManager();
		try {
			// The version name comes from this package's own info; if the lookup throws, the stack
			// trace is printed and no request is sent.
			info = manager.getPackageInfo(this.getPackageName(), 0);
			String appVersion = info.versionName; // 版本名

			String osType = "android";
			Home.getInstance(this)
					.getHomeInterface()
					.upSuggestion(
							Home.getInstance(this).getHomeModel().getUserId(),
							appVersion, suggestion, osType, this);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onHttpRespondContent(int requestCmd, int resultCode,
			String content, Header[] headers, Object data) {

		// 解析相应
		if (49 == requestCmd) {
			// Only replies to command 49 are handled and others are ignored. A parse error code or
			// a nonzero result shows the system error toast, and only a zero result shows the
			// fixed acknowledgement text.
			GeneralResponse response = new GeneralResponse();
			int errorCode = JSONParser.parse(content, response);
			if (errorCode != 0) {
				AppTools.showTost(R.string.ack_system_error);
			} else {
				if (response.result != 0) {
					AppTools.showTost(R.string.ack_system_error);
				} else {
					AppTools.showTost("\u6f02\u4eaeMM\u4f1a\u5c3d\u5feb\u56de\u590d\u60a8\u7684\u54e6~~");
				}
			}
		}
	}

	@Override
	public void onException(int requestCmd, Exception e, Object data) {
		// Every failed request, whatever its command, shows the network error toast.
		AppTools.showTost(R.string.ack_net_error);
	}
}
