/*
 * Shows the loading screen and, on each resume, starts the global controls, broadcasts an init
 * request, shows the version and records the start through Home. It then either asks the user to
 * turn on a network or, in the background, saves the cached user as the login account. After that
 * it calls end() on the main thread. end() reads push-message extras from the launching intent and
 * opens the matching screen, recording the action through Home. When the extras are missing or do
 * not match, it opens the default home window instead.
 */
package com.torrono.imusic.kalaok.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Bundle;
import android.provider.Settings;

import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.HttpComm;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.HomeSubjectInfo;
import com.torrono.imusic.kalaok.model.JpushContainsInfo;
import com.torrono.imusic.kalaok.model.JpushInfo;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.receiver.JPushReceiver;
import com.torrono.imusic.kalaok.service.AppInitService;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.view.BannerClickHelp;

public class StartActivity extends BaseActivity{
				
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is looked up by its name, ack_loading, through MyReSources rather than by a
		// generated id.
		setContentView(MyReSources.getIdByName(getApplicationContext(),
				"layout", "ack_loading"));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//Start global controller
		AppTools.setStyleBasic(this);
		AppTools.setStyleCustom(this);
		AppTools.setTag(this);
		// The broadcast action is the fully qualified class name of AppInitService, so a receiver
		// must register that exact string to pick it up.
		Intent in = new Intent(AppInitService.class.getName());
		sendBroadcast(in);
		//end
		m_isNeedLogout = false;
		String version = CommonTools.getVersionName(StartActivity.this);
		// The label is built as "版本号:" followed by the version name from CommonTools, for example
		// "版本号:2.1".
		CommonUI.setTextViewString(StartActivity.this, R.id.tv_start_version, "版本号:" + version);
		
		//retrieve the start type and record action
		Home.startSys(this);
		
		//remember mobile network data
		long mobileNetData = 0;
		long mobileTxBytes = 0;
		int uid = getApplicationContext().getApplicationInfo().uid;
		mobileNetData = TrafficStats.getUidRxBytes(uid);
		mobileTxBytes = android.net.TrafficStats.getUidTxBytes(uid);
		// This branch runs only when the bytes this app's uid has received are under 2048. The sum
		// on the next line is then overwritten, so "0" is always what gets stored under net_mobile
		// in config.dat. For example, rx 1000 and tx 500 still store "0".
		if(mobileNetData<2048)
		{
			mobileNetData = mobileNetData+mobileTxBytes;
			mobileNetData = 0;
			CommonTools.writePreference("net_mobile",String.valueOf(mobileNetData),StartActivity.this,"config.dat");
		}
		
		if(HttpComm.isNetworkAvailable(this) == false)
		{
			//there is no mobile data link and wi-fi link either
			//the system will ask user choosing which link to use or application exit
			openNetworkSettings();
		}
		else
		{
			//user has some network
			new Thread(new Runnable(){
				public void run() {
					try {
						// The cached user is saved as the login account off the main thread. The
						// 500 ms sleep keeps the loading screen up at least that long. An
						// interrupt only skips the rest of the sleep; end() is still posted.
						UserInfo lastUserInfo = AppTools.getUserInfoFromCache();
						AppTools.saveLoginAccount(StartActivity.this, lastUserInfo);
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					 
					// end() runs on the main thread, once for each onResume that takes this
					// branch.
					runOnUiThread(new Runnable() {
						public void run() {
							end();
						}
					});
				}				
			}).start();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		//stop application
		Home home = Home.getInstance(this);
		// Back does not call super. It shuts down the whole app through Home.terminateSys instead
		// of just closing this screen.
		home.terminateSys();
	}
	
	/**
	 * Opens a dialog that lets the user go to the network settings (then exits the application)
	 * or continue without network.
	 */
	private void openNetworkSettings() {
		new AlertDialog.Builder(this)
			.setTitle("开启网络服务")
			.setMessage("您的手机当前没有联网，无法正常使用-卡拉OK-，是否开启网络？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					//opening network setting screen
					Intent intentToNetwork = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					// The settings screen is started before terminateSys, so the user ends up in
					// the system settings while this app shuts down.
					startActivity(intentToNetwork);
					dialog.cancel();
					Home home = Home.getInstance(StartActivity.this);
					home.terminateSys();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					// Choosing cancel goes on into end() as if a network were there, so the user
					// reaches a screen even while offline.
					end();
				}
			})
			.show();
	}
	
	/**
	 * Routes a launch that came from a push message. push_type picks the target screen, and the
	 * matching object in JpushContainsInfo supplies its id. Each branch that opens a target
	 * finishes this activity and records a behaviour code from 3 to 9, together with the item id
	 * and a label.
	 */
	protected void end()
	{	
		//智能推荐跳转  start
		Intent receivedIntent = this.getIntent();
        JpushInfo jpushInfo = null;
        JpushContainsInfo jpushContainsInfo = null;
        if(receivedIntent != null)
        {
        	jpushInfo = (JpushInfo) receivedIntent.getSerializableExtra("JpushInfo");
        	jpushContainsInfo = (JpushContainsInfo) receivedIntent.getSerializableExtra("JpushContainsInfo");
        }
        // If either extra is absent, the default home window opens. On this path and the other
        // showWindow paths, this activity is not finished here.
        if((jpushInfo == null) || (jpushContainsInfo == null))
        {//默认跳转
        	Home.getInstance(this).showWindow(this);
        	return;
        }
        Home home = Home.getInstance(getApplicationContext());
        // The flag is set before dispatch, so it is set for every push type, including unknown
        // ones.
        JPushReceiver.RECEIVED = true;
        Intent intent = new Intent();
        if(jpushInfo.push_type.equals("custom"))
        {
        	Home.getInstance(this).showWindow(this);
        }
        else if(jpushInfo.push_type.equals("works_remind"))
        {
        	if(jpushContainsInfo.works != null)
        	{
	        	//关闭作品播放
				Home.getInstance(this).removeWorksPlayActivity();
				intent.setClass(getApplicationContext(), WorksPlayActivity.class);
				Bundle b = new Bundle();
				//添加数据到Bundle
				b.putString("key_works_id", jpushContainsInfo.works.works_code);
				//把Bundle对象assign给Intent
				intent.putExtras(b);
				// The same bundle goes to WorksPlayActivity twice: as intent extras and through
				// its static setBundle.
				WorksPlayActivity.setBundle(b);
				startActivity(intent);
				// The remind path records behaviour 5 and the recommend path records 6, each with
				// the works code.
				finish();
				//统计
				home.startAction("jpush", 5, jpushContainsInfo.works.works_code,"作品提醒");
        	}
        	else
        	{
        		Home.getInstance(this).showWindow(this);
        	}
        }
        else if(jpushInfo.push_type.equals("works_recommend"))
        {
        	if(jpushContainsInfo.works != null)
        	{
	        	//关闭作品播放
				Home.getInstance(this).removeWorksPlayActivity();
				intent.setClass(getApplicationContext(), WorksPlayActivity.class);
				Bundle b = new Bundle();
				//添加数据到Bundle
				b.putString("key_works_id", jpushContainsInfo.works.works_code);
				//把Bundle对象assign给Intent
				intent.putExtras(b);
				WorksPlayActivity.setBundle(b);
				startActivity(intent);
				finish();
				//统计
				home.startAction("jpush", 6, jpushContainsInfo.works.works_code,"精品推荐");
			}
        	else
        	{
        		Home.getInstance(this).showWindow(this);
        	}
        }
        else if(jpushInfo.push_type.equals("activity_online") || jpushInfo.push_type.equals("activity_over"))
        {
        	if(jpushContainsInfo.activity != null)
        	{
	        	// BannerClickHelp gets element 0 of CommonTools.getScreenDisplay. The activity
	        	// item is handed to its click handler with a null view, as if a banner had been
	        	// tapped.
	        	BannerClickHelp bannerClickHelp = new BannerClickHelp(StartActivity.this, CommonTools.getScreenDisplay(StartActivity.this)[0]);
				bannerClickHelp.onPopularizeItemClick(null, jpushContainsInfo.activity);
				finish();
				//统计
				int behaviour;
				String remark;
				// "activity_online" maps to behaviour 3 "活动上线". Every other value that reaches
				// here, meaning "activity_over", maps to 4 "活动下线".
				if(jpushInfo.push_type.equals("activity_online"))
				{
					behaviour = 3;
					remark = "活动上线";
				}
				else
				{
					behaviour = 4;
					remark = "活动下线";
				}
				home.startAction("jpush", behaviour, jpushContainsInfo.activity.act_code,remark);
        	}
        	else
        	{
        		Home.getInstance(this).showWindow(this);
        	}
        }
        else if(jpushInfo.push_type.equals("user")){//用户推荐
        	if(jpushContainsInfo.user != null){
	        	Bundle b = new Bundle();
	        	b.putString("key_user_id", jpushContainsInfo.user.m_userID);
	        	// The user zone opens through the home view's appShowWindow, with the user id
	        	// passed as key_user_id.
	        	Home.getInstance(this).getHomeView().appShowWindow(this, N_UZoneAct.class, b);
	        	finish();
	        	//统计
	        	home.startAction("jpush", 7, jpushContainsInfo.user.m_userID,"用户推荐");
        	}else{
        		Home.getInstance(this).showWindow(this);
        	}
        }
        else if(jpushInfo.push_type.equals("special")){//专辑推荐
        	if(jpushContainsInfo.special != null){
        		// The push's special fields are copied one by one into a HomeSubjectInfo, the type
        		// that N_SubjectListAct reads from "subjectExtra".
        		HomeSubjectInfo homeSubjectInfo = new HomeSubjectInfo();
        		homeSubjectInfo.m_special_id = jpushContainsInfo.special.m_specialID;
        		homeSubjectInfo.m_special_info = jpushContainsInfo.special.m_specialInfo;
        		homeSubjectInfo.m_special_logo = jpushContainsInfo.special.m_specialLogo;
        		homeSubjectInfo.m_special_name = jpushContainsInfo.special.m_specialName;
        		homeSubjectInfo.m_special_type = jpushContainsInfo.special.m_specialType;
        		Intent theIntent = new Intent(this, N_SubjectListAct.class);
        		theIntent.putExtra("subjectExtra", homeSubjectInfo);
        		startActivity(theIntent);
    			finish();
    			//统计
    			home.startAction("jpush", 8, jpushContainsInfo.special.m_specialID+"","推荐专辑");
        	}else{
        		Home.getInstance(this).showWindow(this);
        	}
        }
        else if(jpushInfo.push_type.equals("mv")){
        	if(jpushContainsInfo.mv != null){
	        	// The MV player gets the name and URL under mv_name and mv_url, and the name
	        	// doubles as the id recorded for behaviour 9.
	        	Bundle b = new Bundle();
	        	b.putString("mv_name", jpushContainsInfo.mv.m_mediaName);
	        	b.putString("mv_url", jpushContainsInfo.mv.m_mediaUrl);
	        	Home.getInstance(this).getHomeView().appShowWindow(this, N_MvPlayActivity.class, b);
	        	finish();
	        	//统计
	        	home.startAction("jpush", 9, jpushContainsInfo.mv.m_mediaName,"推荐MV");
        	}else{
        		Home.getInstance(this).showWindow(this);
        	}
        }
        else
        {
        	// A push_type that matches no branch falls back to the default home window.
        	Home.getInstance(this).showWindow(this);
        }
      //智能推荐跳转 end
        
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
