/*
 * Hosts the live tab as an ActivityGroup that shows one embedded activity at a time inside its
 * FrameLayout. On creation it sets the title and embeds Tab_Live. gotoMediaInfo swaps in a detail
 * screen chosen from the media's channel and play count. Key events go to the embedded activity
 * first.
 */
package com.cyvelix.tv;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.cyvelix.mode.MediaInterface;

/**
 * 直播
 * 
 */
public class Tab_Live_Main extends ActivityGroup{
	public final static String TAG = "Tab_Live_Main";
	private FrameLayout container = null;
	public static Tab_Live_Main instance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.tab_live_main);
		container = (FrameLayout)findViewById(R.id.livemain);
		MyApplication.getInstance().addActivity(Tab_Live_Main.this);
		TVStationExplorer.instance.showTitle("直播");
		gotoChannelsGrid();
	}
	
	/**
	 * Clears Media_List's channelUrl when an instance exists. It then replaces the container's
	 * views with Tab_Live's decor view, started under the id "Tab_Live".
	 */
	public void gotoChannelsGrid() {
		if(Media_List.instance != null){
			Media_List.instance.channelUrl = "";
		} 
		container.removeAllViews();
		Intent intent = new Intent(this, Tab_Live.class);
		container.addView(getLocalActivityManager().startActivity("Tab_Live",
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
	}
	
	/**
	 * The media object travels to the detail activity as the serializable extra "media".
	 */
	public void gotoMediaInfo(MediaInterface mediaInterface) {
		container.removeAllViews();
		Intent intent = getIntentType(mediaInterface);
		if (mediaInterface != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("media", mediaInterface);
			intent.putExtras(bundle);
		}
		container.addView(getLocalActivityManager().startActivity("mediaInfo",
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
	}
	/**
	 * An empty channel is first set to "tv" on the object itself. "tv" with playnum above 0 opens
	 * MediaInfoTV, and "share" opens MediaInfoUGC. Anything else, such as "tv" with playnum 0,
	 * opens MediaInfoSingle.
	 */
	private Intent getIntentType(MediaInterface mediaInterface) {
		Intent intent = null;
		if (TextUtils.isEmpty(mediaInterface.getChannel())) {
			mediaInterface.setChannel("tv");
		}
		if (mediaInterface.getChannel().equals("tv") && mediaInterface.getPlaynum() > 0) {
			intent = new Intent(this, MediaInfoTV.class);
		} else if (mediaInterface.getChannel().equals("share")) {
			intent = new Intent(this, MediaInfoUGC.class);
		}  else {
			intent = new Intent(this, MediaInfoSingle.class);
		}
		return intent;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		TVStationExplorer.instance.showTitle("直播");
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = getCurrentActivity().dispatchKeyEvent( event );
		if (!ret)
			ret = super.dispatchKeyEvent( event );
		return ret;
	}
	
}
