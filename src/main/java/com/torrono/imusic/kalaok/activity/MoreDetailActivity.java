package com.torrono.imusic.kalaok.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.cyvelix.net.ServerAddress;

public class MoreDetailActivity extends BaseActivity {

	public static final String KEY_MORE_DETAIL_FLAG = "more_detail_flag";

	String m_detailFlag;
	WebView m_web_view;
	boolean m_isFirstCreate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(MyReSources.getIdByName(getApplicationContext(),"layout",
				"ack_activity_more_detail"));
		m_isFirstCreate = true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Setup runs once per instance, so later resumes keep the loaded page instead of reloading
		// it.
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
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			m_detailFlag = bundle.getString(KEY_MORE_DETAIL_FLAG);
		}
	}

	protected void initView() {

		this.findViewById(R.id.layout_main);

		if (m_detailFlag != null) {
			String url;
			if ("help".equals(m_detailFlag)) {
				url = KalaOKProtocol.getCommandURL(66);
				CommonUI.setTextViewString(
						this,
						R.id.iv_detail_title,
						this.getResources().getString(
								R.string.ack_n_more_help));
				CommonUI.setViewVisable(this, R.id.layout_about, false);

				// 加载帮助网页
				m_web_view = (WebView) this.findViewById(R.id.wv_show);
				// Caching is off, so the page is fetched from the network each time rather than
				// served from the WebView cache.
				m_web_view.getSettings().setCacheMode(
						WebSettings.LOAD_NO_CACHE);
				m_web_view.loadUrl(ServerAddress.rewrite(url));
			} else if ("about".equals(m_detailFlag)) {
				CommonUI.setTextViewString(
						this,
						R.id.iv_detail_title,
						this.getResources().getString(
								R.string.ack_n_more_about));
				// The about section is local layout content, so no web page is loaded in this
				// case.
				CommonUI.setViewVisable(this, R.id.layout_about, true);
			} else {
				url = KalaOKProtocol
						.getCommandURL(68);
				CommonUI.setTextViewString(
						this,
						R.id.iv_detail_title,
						this.getResources().getString(
								R.string.ack_n_more_banquan));
				CommonUI.setViewVisable(this, R.id.layout_about, false);
				// 加载版权网页
				m_web_view = (WebView) this.findViewById(R.id.wv_show);
				m_web_view.getSettings().setCacheMode(
						WebSettings.LOAD_NO_CACHE);
				m_web_view.loadUrl(ServerAddress.rewrite(url));
			}
		}
	}

	// ////////////////// 所有控制事件
	protected void initListener() {
		CommonUI.setViewOnClick(this, R.id.iv_menu,
				m_allViewOnClickListener);
	}

	protected View.OnClickListener m_allViewOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Only the menu icon is wired, and it acts as the back button.
			if (id == R.id.iv_menu) {
				MoreDetailActivity.this.onBackPressed();
			}
		}
	};
}
