/*
 * Offers four MV singer categories and opens the singer list screen for the chosen one. The first
 * onResume registers this activity as the global view listener. It also wires the back button and
 * the four category layouts to onClick, which puts the chosen category under the "type" extra and
 * opens N_MvSingerActivity.
 */
package com.torrono.imusic.kalaok.activity;

import android.os.Bundle;
import android.view.View;

import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;

public class N_MvPatternAct extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Set in onCreate and cleared on the first onResume, so the listener setup runs only once per
	 * instance.
	 */
	boolean m_isFristCreate = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_n_mv_pattern"));
		m_isFristCreate = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppTools.hideGlobalControl();
		if (m_isFristCreate) {
			m_isFristCreate = false;
			initData();
			initView();
			initListener();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	protected void initData() {
		
	}
	
	protected void initView() {
		AppTools.setGlobalViewListener(this);
	}
	
	protected void initListener() {
		CommonUI.setViewOnClick(this, R.id.iv_menu, this);
		CommonUI.setViewOnClick(this, R.id.layout_all, this);
		CommonUI.setViewOnClick(this, R.id.layout_male, this);
		CommonUI.setViewOnClick(this, R.id.layout_female, this);
		CommonUI.setViewOnClick(this, R.id.layout_complex, this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The back button calls onBackPressed. Each category layout sends its own fixed type
		// string, and layout_complex sends "group".
		if (id == R.id.iv_menu) {
			onBackPressed();
		} else if (id == R.id.layout_all) {
			Bundle bundle = new Bundle();
			bundle.putString("type", "all");
			Home.getInstance(this).getHomeView().appShowWindow(N_MvPatternAct.this, N_MvSingerActivity.class, bundle);
		} else if (id == R.id.layout_male) {
			Bundle bundle = new Bundle();
			bundle.putString("type", "male");
			Home.getInstance(this).getHomeView().appShowWindow(N_MvPatternAct.this, N_MvSingerActivity.class, bundle);
		} else if (id == R.id.layout_female) {
			Bundle bundle = new Bundle();
			bundle.putString("type", "female");
			Home.getInstance(this).getHomeView().appShowWindow(N_MvPatternAct.this, N_MvSingerActivity.class, bundle);
		} else if (id == R.id.layout_complex) {
			Bundle bundle = new Bundle();
			bundle.putString("type", "group");
			Home.getInstance(this).getHomeView().appShowWindow(N_MvPatternAct.this, N_MvSingerActivity.class, bundle);
		}
	}
}
