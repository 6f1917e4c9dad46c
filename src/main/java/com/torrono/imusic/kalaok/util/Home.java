/*
 * Holds one shared Home object that gives screens access to the interface, view, model and
 * controller objects created with it. It also records usage statistics, both page visits and
 * clicks, as timestamped entries in two public lists. It passes a one-time menu Bundle and the
 * last video position between screens. It can shut the app down, either directly or after a
 * confirmation dialog.
 */
package com.torrono.imusic.kalaok.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.activity.WorksPlayActivity;
import com.torrono.imusic.kalaok.controller.HomeInterface;
import com.torrono.imusic.kalaok.model.StatisticsActionInfo;
import com.torrono.imusic.kalaok.model.StatisticsPageInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Home {
	private HomeInterface m_homeInterface = null;
	private HomeView				m_homeView;
	private HomeModel 				m_homeModel;
	private HomeController			m_homeController;
	private ArrayList<Activity>		m_popActivity;
	private Activity				m_worksPlayActivity;
	/**
	 * Shared instance; startSys() always replaces it, getInstance() creates it only when null, and
	 * release() clears it.
	 */
	private static Home				m_instance = null;
	private Activity				m_activityExit;
	
	// 统计信息
	public ArrayList<StatisticsPageInfo> mStatiPageList = new ArrayList<StatisticsPageInfo>();
	public ArrayList<StatisticsActionInfo> mStatiActionList = new ArrayList<StatisticsActionInfo>();
	private StatisticsPageInfo mStatisticsInfo;
	private SimpleDateFormat m_df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public Home(Context context)
	{
		m_homeInterface	= new HomeInterface(context);
		m_homeView		= new HomeView();
		m_homeModel		= new HomeModel();
		m_homeController= new HomeController();
		m_popActivity	= new ArrayList<Activity>();
	}
	
	public static void startSys(Context context)
	{
		m_instance = new Home(context);
	}
	
	public static Home getInstance(Context context)
	{
		if(m_instance == null)
			m_instance = new Home(context);
		return m_instance;
	}
	
	public void release()
	{
		m_instance = null;
	}
	
    /**
     * A null bundle does nothing; the bundle goes both to WorksPlayActivity's static holder and to
     * the window call made through the shared instance's view.
     */
    public void startWorksPlayActivity(Activity activity, Bundle bundle) {
    	if(bundle == null)
    		return;
    	
    	WorksPlayActivity.setBundle(bundle);
    	m_worksPlayActivity = null;
    	getInstance(activity).getHomeView().appShowWindow(activity, WorksPlayActivity.class, bundle);
    }
    
       
    public void removeWorksPlayActivity()
	{
		if(m_worksPlayActivity!=null)
		{
			m_worksPlayActivity.finish();
			m_worksPlayActivity = null;
		}
	}
	private Bundle mHoldBundle;

    
    public void setMenuBundle(Bundle Bundle)
    {
    	mHoldBundle = Bundle;
    }
	
	/**
	 * One-shot: the held Bundle is cleared on read, so a second call returns null until
	 * setMenuBundle() is called again.
	 */
	public Bundle getMenuBundle()
	{
		Bundle Bundle = mHoldBundle;
		mHoldBundle = null;
		return Bundle;
	}
	
	// 记录video播放的位置
	private int mVideoLastPosition;
	public void setVideoLastPosition(int pos) {
		this.mVideoLastPosition = pos;
	}
	public int getVideoLastPosition() {
		return this.mVideoLastPosition;
	}
	
	// 开始记录页面时长
	public void startStatistcsPages(String page_level, String page_code) {
		mStatisticsInfo = new StatisticsPageInfo();
		mStatisticsInfo.page_level = page_level;
		mStatisticsInfo.page_code = page_code;
		mStatisticsInfo.entry_datetime = m_df.format(new Date());
	}
	
	// 停止记录页面时长
	public void stopStatisticsPages(String page_code) {
		if (mStatisticsInfo == null)
		return;
		// The page code must match the open record, e.g. start("1","A"), start("1","B"), stop("A")
		// records nothing and B stays open.
		if (mStatisticsInfo.page_code == null || mStatisticsInfo.page_code.equals(page_code) == false)
		return;
		
		mStatisticsInfo.exit_datetime = m_df.format(new Date());
		mStatiPageList.add(mStatisticsInfo);
		mStatisticsInfo = null;
	}
	
	// 主动埋点
	public void startAction(String module_code, int site, String site_code, String site_info)
	{
		// A null site code is stored as an empty string; the click is added to the list right away
		// with the current time.
		if (site_code == null) {
			site_code = "";
		}
		StatisticsActionInfo action = new StatisticsActionInfo();
		action.click_datetime = m_df.format(new Date());
		action.module_code = module_code;
		action.site = site;
		action.site_code = site_code;
		action.site_info = site_info;
		mStatiActionList.add(action);
	}
    
	public void showWindow(Activity activity)
	{
		if(activity != null && m_homeView != null)
		{
			m_homeView.showMain(activity);
		}
	}
	

	public HomeInterface getHomeInterface(){
    	return m_homeInterface;
    }
	
	public HomeController getHomeController(){
		return m_homeController;
	}
	
	public HomeView getHomeView(){
		return m_homeView;
	}
	
	public HomeModel getHomeModel(){
		return m_homeModel;
	}
	
    public void terminateSys() {
    	if(m_popActivity.size() != 0)
    	{
    		// Activities are finished from the last added to the first before the process exits.
    		for (int index  = m_popActivity.size() - 1; index >= 0; index--) {
    			Activity act = m_popActivity.get(index);
    			act.finish();
			}
    	}
    	if(m_worksPlayActivity != null){
    		m_worksPlayActivity.finish();
    	}
			
		// Ends the process at once, so nothing after this call runs.
		System.exit(0);
    }
    
    public void terminateSysEx(Activity activity) {
    	m_activityExit = activity;
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    	
		// The dialog cannot be cancelled with Back; only the confirm button reaches
		// terminateSys(), and the negative button has no listener, so it just closes the dialog.
		builder.setMessage("您将要退出" + activity.getString(R.string.ack_app_name) + "?")
				.setTitle("确认退出")
				.setCancelable(false)
				.setPositiveButton("确定", m_lOnExitClickListener)
				.setNegativeButton("取消", null);
		
		AlertDialog alert = builder.create();
		alert.show();
    }
    
    protected DialogInterface.OnClickListener m_lOnExitClickListener = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int id)
		{
			terminateSys();
		}
	};
}
