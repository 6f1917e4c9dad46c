/*
 * Shows the channel grid and routes a tapped channel to the matching destination in the channel
 * tab. Every onResume rebuilds the grid. Channels are parsed from JSON saved in the "channel"
 * preferences, but when the explorer already holds a non-empty channel list, that list is shown
 * instead. The static instance field, the current grid position and dtFlag are public state set
 * here. Back is handled by returning the explorer to its home view.
 */
package com.cyvelix.tv;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cyvelix.mode.Channel;
import com.cyvelix.util.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 频道管理
 * 		
 */
public class Media_Channels extends Activity{
	/**
	 * Set in onCreate; the click listener uses it to reach dtFlag.
	 */
	public static Media_Channels instance;
	private GridView channelGrid;
	public int currentChannelPos;
	public boolean dtFlag=false;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.media_channels);
		logVerbose("onCreate","start");
		
		instance=this;
		
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is consumed after goBackHome; other keys go to the default handling.
		boolean keydown = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			TVStationExplorer.instance.goBackHome();
			keydown = true;
			break;
		default:
			break;
		}
		if (!keydown) {
			keydown = super.onKeyUp(keyCode, event);
		}
		
		return keydown;
	}
	private void initView() {
		
		SharedPreferences sharedPreferences = getSharedPreferences("channel", Context.MODE_PRIVATE); 
		// Channels come from JSON saved under the key channelJson.
		String channelJson=sharedPreferences.getString("channelJson","");
		
		//得到jSon
		List<HashMap<String,String>> channelJsonList=JSONUtil.resolveJSON(channelJson);
		
		List<Channel> channelList=new ArrayList<Channel>();
		if (channelJsonList.size()>0) {
		  // Each parsed map supplies NAMECH as the display name, IMG as the image, and NAMEEN as
		  // the channel parameter of both list URLs.
		  for (int i=0;i<channelJsonList.size();i++) {
			Channel channel=new Channel();
			
			channel.setName(channelJsonList.get(i).get("NAMECH"));

			channel.setImageUrl(channelJsonList.get(i).get("IMG"));

			channel.setUrl(new StringBuffer("http://203.0.113.11/mediaclient/android/NewChannelListAndroid?code=CLIENT_CODE&channel=")
			.append(channelJsonList.get(i).get("NAMEEN")).toString());

			channel.setUrlVideoType(new StringBuffer("http://203.0.113.11/mediaclient/android/NewChannelListAndroid?code=CLIENT_CODE&channel=")
	        .append(channelJsonList.get(i).get("NAMEEN"))
			.append("&videotype=").append("videotype").toString());
			
			channelList.add(channel);
		  }
		}
		
		TVStationExplorer.instance.showTitle(getResources().getString(R.string.tab_channel));
		channelGrid= (GridView) findViewById(R.id.channelgridview);
		// The same condition picks the adapter's list below, so shownList is the list the grid
		// shows and click positions index it correctly.
		final List<Channel> shownList=(TVStationExplorer.instance.channelList==null||TVStationExplorer.instance.channelList.size()==0)
				? channelList : TVStationExplorer.instance.channelList;
		if (TVStationExplorer.instance.channelList==null||TVStationExplorer.instance.channelList.size()==0) {
			channelGrid.setAdapter(new ChannelAdapter(this,channelList));
		}
		else {
			channelGrid.setAdapter(new ChannelAdapter(this,TVStationExplorer.instance.channelList));
		}
		channelGrid.setOnItemClickListener(new  AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
					/**
					 *  一个全局的标志，点击电台时为true，其他点击时为false
					 */
				    instance.dtFlag=false;
				    // The grid position indexes the list the grid shows, the explorer's
				    // channelList or the preference-built list.
				    currentChannelPos=arg2;
				    // Names are matched in order; the first two checks compare the raw name and
				    // the later ones compare it trimmed.
				    if (shownList.get(arg2).getName().equals("直播")) {
						TVStationExplorer.instance.showChannelsTabByTag();
						// Every channel named 直播 is opened, not only the tapped one, so a
						// duplicate name causes more than one gotoChannel call.
						for (int i = 0; i < shownList.size(); i++) {
							if (shownList.get(i).getName().equals("直播")) {
								Channel channel=shownList.get(i);
								Tab_Channels.instance.gotoChannel(channel);
							}
							
						}	
					}else if (shownList.get(arg2).getName().equals("天上掉馅饼")) {
						Tab_Channels.instance.gotoWoMovie(TVStationExplorer.TIAN_SHANG_DIAO_XIAN_BING_URL);
					}else if (shownList.get(arg2).getName().toString().trim().equals("唱K")) {
						//指定要跳转到的频道
						Tab_Channels.instance.gotoIktv();
					}else if (shownList.get(arg2).getName().toString().trim().equals("我的订购")) {
						//指定要跳转到的频道
						Tab_Channels.instance.gotoMyOrderList();
					}else if (!shownList.get(arg2).getName().toString().trim().equals("梦TV")){
						// 电台 differs from other channels only by setting dtFlag to true before
						// opening. A name equal to 梦TV skips every branch, so tapping it does
						// nothing.
						if (shownList.get(arg2).getName().toString().trim().equals("电台")) {
							instance.dtFlag=true;
						    Channel channel=shownList.get(arg2);
						    logVerbose("setOnItemClickListener",shownList.get(arg2).getName()+channel.getUrl());
							Tab_Channels.instance.gotoChannel(channel);
						}else {
							Channel channel=shownList.get(arg2);
						    logVerbose("setOnItemClickListener",shownList.get(arg2).getName()+channel.getUrl());
							Tab_Channels.instance.gotoChannel(channel);
						}
					}
			}
		});
	}
	/**
	 * Joins the method name and the message and logs them at verbose level under TAG.
	 */
	private static void logVerbose(String methodName,String info) {
		Log.v(TAG, methodName+"   "+info);
	}
	public static final String TAG="Media_Channels";
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume, so changes to the preferences or the explorer list show up when the
		// screen returns.
		initView();
	}

}
