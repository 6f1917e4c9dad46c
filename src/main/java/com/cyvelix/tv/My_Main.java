/*
 * Shows the personal menu screen and routes each tapped row, by view id, to the matching
 * navigation call on the shared Tab_My instance. Every row uses this activity as its click
 * listener. Only the favourites row checks TVStationExplorer.login first; when signed out it opens
 * the login prompt instead.
 */
package com.cyvelix.tv;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class My_Main extends Activity implements View.OnClickListener {
	private RelativeLayout orderLayout, jiluLayout, favoriteLayout, msgLayout,
			downloadLayout, backLayout, aboutLayout;
	private TextView msgCountView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_main);
		initView();
	}

	private void initView() {
		orderLayout = (RelativeLayout) findViewById(R.id.my_order_layout);
		jiluLayout = (RelativeLayout) findViewById(R.id.my_jilu_layout);
		favoriteLayout = (RelativeLayout) findViewById(R.id.my_shoucang_layout);
		downloadLayout = (RelativeLayout) findViewById(R.id.my_download_layout);
		msgLayout = (RelativeLayout) findViewById(R.id.my_msg_layout);
		backLayout = (RelativeLayout) findViewById(R.id.my_back_layout);
		aboutLayout = (RelativeLayout) findViewById(R.id.my_aboutus_layout);

		msgCountView = (TextView) findViewById(R.id.my_main_count);
		orderLayout.setOnClickListener(this);
		jiluLayout.setOnClickListener(this);
		favoriteLayout.setOnClickListener(this);
		downloadLayout.setOnClickListener(this);
		msgLayout.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);

		// The unread-message count view is handed to the MessageManager singleton here. Any
		// exception is swallowed, so the menu still opens and works without a live count.
		try {
			MessageManager.getInstance().registerReceiver(this, msgCountView);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// All rows share this one listener, so routing depends only on the view id. A view whose
		// id matches no branch is ignored.
		int id = v.getId();
		if (id == R.id.my_order_layout) {
			Tab_My.instance.gotoOrder("no");
		} else if (id == R.id.my_jilu_layout) {
			Tab_My.instance.gotoWatched();
		} else if (id == R.id.my_shoucang_layout) {
			if (TVStationExplorer.login) {
				Tab_My.instance.gotoFavorite();
			} else {
				TVStationExplorer.instance.showLogin();// 登录.
			}
		} else if (id == R.id.my_download_layout) {
			Tab_My.instance.gotoDownload();
		} else if (id == R.id.my_msg_layout) {
			Tab_My.instance.gotoMessage();
		} else if (id == R.id.my_back_layout) {
			Tab_My.instance.gotoFeedback();
		} else if (id == R.id.my_aboutus_layout) {
			Tab_My.instance.gotoAboutUs();
		}

	}
}
