/*
 * Shows a series' detail screen where each episode gets a button, and the chosen episode is either
 * played or downloaded. A play/download mode flag starts true at construction and is flipped by
 * the two mode buttons. The flag is read only when episode data arrives through the handler, so
 * switching mode after tapping an episode still changes what happens to it. Episode buttons are
 * laid out in table rows of TV_ONELINE_NUM, and each one requests its episode through playTV.
 */
package com.cyvelix.tv;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.cyvelix.mode.MediaInterface;

import java.util.HashMap;
import java.util.List;

/**
 * 给于电视剧播放和下载的选集信息的树立
 *
 */
public class MediaInfoTV extends MediaInfoSingle{
	/**
	 * 此常量控制每集数的每回的个数
	 */
	private final int TV_ONELINE_NUM=4;
	/**
	 * True means play and false means download; loadDataDone and initAboutOrTV read it.
	 */
	private boolean bIsPlay;
	private TableLayout tab_playnum_row;
	public MediaInfoTV(){
		super();
		bIsPlay=true;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void makeThisView() {
		setContentView(R.layout.media_series_info);
		
	}
	@Override
	protected void initHandler() {
		hand=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// Message what 6 carries the loaded episode list and 1 carries the up/down vote
				// map; other codes are ignored.
				switch(msg.what){
				case 6:
					loadDataDone((List<MediaInterface>)msg.obj);
					break;
				case 1:
					solveUpDown((HashMap<String,Object>)msg.obj);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
			
		};
	}

	@Override
	protected void loadDataDone(List<MediaInterface> data) {
		// Exactly one item is expected; an empty or multi-item list shows the "cannot play now"
		// toast instead.
		if (data.size()==1) {
			MediaInterface mediatvplayone=data.get(0);
			if (bIsPlay) {
				TVStationExplorer.openMedia(this,mediatvplayone);
			}
			else {
				TVStationExplorer.instance.download(mediatvplayone);
			}
		}
		else {
			Toast.makeText(TVStationExplorer.instance, "抱歉！暂时无法播放该视频，请稍后再试。",Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void initAboutOrTV() {
		tab_playnum_row=(TableLayout)findViewById(R.id.tab_play_down_num);
		// The image choice follows the current mode, so the highlighted button matches bIsPlay.
		if (bIsPlay) {
			playImButton.setImageResource(R.drawable.info_play_bg1);	
			downloadImButton.setImageResource(R.drawable.info_down_bg1);
		}
		else {
			downloadImButton.setImageResource(R.drawable.info_play_bg2);	
			playImButton.setImageResource(R.drawable.info_down_bg2);
		}
	}

	@Override
	protected void clickAboutOrTV() {
		TableRow row=null;
		int i=0;
		for (i=0;i<media.getPlaynum();i++) {	
			// A new row starts at every index divisible by 4, so 10 episodes give rows of 4, 4 and
			// 2.
			if (i%TV_ONELINE_NUM==0) {
				row=new TableRow(this);
				tab_playnum_row.addView(row);
			}
			Button text = new Button(this);
			text.setBackgroundResource(R.drawable.tvbtn);
			text.setTextColor(getResources().getColor(R.color.Black));
			text.setText("第"+(i+1)+"集");
			// The tag holds the 1-based episode number, which onClick turns into the string sent
			// to playTV.
			text.setTag(i+1);
			text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {	
					playTV(arg0.getTag().toString());
				}
			});
			row.addView(text);
		}
		// 不足一行时用空白视图补齐
		if (row!=null && media.getPlaynum()<TV_ONELINE_NUM) {
			for (i=0;i<TV_ONELINE_NUM-media.getPlaynum();i++) {
				row.addView(new View(this));
			}
		}
	}
	
	protected void playTV(String string) {
		// The media id becomes a string by concatenation with an empty string.
		Media_Info.getTVMedia(string, media.getId()+"", this);
	}
	@Override
	protected void clickPlay() {
		// Selecting play only sets the flag and the images; nothing is fetched here.
		playImButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadImButton.setImageResource(R.drawable.info_down_bg1);	
				playImButton.setImageResource(R.drawable.info_play_bg1);
				bIsPlay=true;

			}
		});
	}

	@Override
	protected void clickDownload() {
		downloadImButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playImButton.setImageResource(R.drawable.info_play_bg2);
				downloadImButton.setImageResource(R.drawable.info_down_bg2);
				bIsPlay=false;
			}
		});
	}
}
