/*
 * Base for the app's activities that hooks analytics and the music controller into the lifecycle
 * and closes screens during logout.
 */
package com.torrono.imusic.kalaok.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity {
	/**
	 * Static flag: while true, any activity running this onResume finishes itself.
	 */
	public static boolean m_isNeedLogout = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/* 错误统计 */
		MobclickAgent.onError(this);

		/* 在线参数配置 */
		MobclickAgent.updateOnlineConfig(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if(m_isNeedLogout ){
			// finish() does not end onResume early, so the analytics and initAct calls below still
			// run, as does subclass code after super.onResume.
			this.finish();
		}
		
		/* 统计*/
		MobclickAgent.onResume(this);
		MusicControllerServices musicServerMgr = MusicControllerServices.getInstance();
		// Skipped when getInstance returns null.
		if( musicServerMgr != null){
			musicServerMgr.initAct(this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		/* 统计*/
		MobclickAgent.onPause(this);
	}

	public void forcePause() {
		onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();		
	}
}
