/*
 * Shows the detail screen for a user-created video and adds an upload button and a share button to
 * the inherited detail behaviour. onCreate publishes the activity in the static instance field and
 * then wires the two buttons. The share button is hidden at setup, though its click listener is
 * still attached. Handler messages route loaded data, related-media loading and vote results.
 */
package com.cyvelix.tv;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.cyvelix.mode.MediaInterface;
import com.cyvelix.weibo.WeiboMethod;
import com.cyvelix.weibo.activity.WeiboActivity;

import java.util.HashMap;
import java.util.List;

/**
 * 给于用户原创数据的详细信息
 * 
 */
public class MediaInfoUGC extends MediaInfoSingle {
	public static MediaInfoUGC instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MediaInfoUGC.instance = this;
		// The lookups in initViewUGC find nothing until the layout from makeThisView has been set.
		initUGC();
	}

	@Override
	protected void makeThisView() {
		setContentView(R.layout.media_single_info_ugc);
	}

	@Override
	protected void initHandler() {
		hand = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Code 2 delivers the loaded list, 3 triggers getAboutMedia and 1 carries vote
				// results; unmatched codes do nothing.
				switch (msg.what) {
				case 2:
					loadDataDone((List<MediaInterface>) msg.obj);
					break;
				case 3:
					getAboutMedia();
					break;
				case 1:
					solveUpDown((HashMap<String, Object>) msg.obj);
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	private Button ugcUpload, ugcShare;

	private void initUGC() {
		initViewUGC();
		ugcListen();
	}

	private void initViewUGC() {
		ugcUpload = (Button) findViewById(R.id.media_upload);
		ugcShare = (Button) findViewById(R.id.media_share);
		// Hidden from the start; clickShare still attaches its listener.
		ugcShare.setVisibility(View.GONE);
	}

	private void ugcListen() {
		clickUpload();
		clickShare();
	}

	private void clickUpload() {
		ugcUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the channel tab's static instance as the first argument and this screen
				// as the second.
				Constant.gotoUpload(Tab_Channels.instance,
						MediaInfoUGC.this);
			}
		});
	}

	private void clickShare() {
		ugcShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWeiSendmsg();
			}
		});
	}

	private void showWeiSendmsg() {
		// The share fields are static and are set right before WeiboActivity starts. For example,
		// title X gives "《X》\n", and the url is SHARE_HEAD followed by the id.
		WeiboMethod.shareTitle = "《" + media.getTitle() + "》\n";
		WeiboMethod.shareUrl = WeiboMethod.SHARE_HEAD + media.getId();
		WeiboActivity.startActiviry(this, 1);
	}

	public static final String TAG = "MediaInfoUGC";
}
