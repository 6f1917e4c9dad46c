/*
 * Builds the detail screen for the static media read from the intent, then handles every later
 * step through one Handler, hand (exposed by getHandler), which dispatches by msg.what to
 * solveUpDown, loadDataDone or getAboutMedia. The order in onCreate matters: the handler exists
 * before any request is made, makeThisView sets the layout before initView looks up views, and the
 * related grid and button listeners are wired before the first page is requested. Subclasses
 * override makeThisView, initAboutOrTV and clickAboutOrTV to change the layout and the bottom
 * section while keeping this flow. Each new detail screen overwrites the static instance and
 * media.
 */
package com.cyvelix.tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelix.mode.MediaInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 视频详情: the media passed under Tab_Channels.MEDIA_KEY with its play, download, favourite and
 * SMS share buttons, its description (VideoInfo) and the related videos (NewAboutListAndroid,
 * paged by the list footer). MediaInfoTV and MediaInfoUGC change the view and the hooks; their
 * layouts include media_info_head, and MediaInfoUGC's also media_info_related.
 */
public class MediaInfoSingle extends Activity {
	/** The detail screen created last. */
	public static MediaInfoSingle instance;
	/** The media on show. */
	public static MediaInterface media;
	protected Handler hand;
	protected ImageButton playImButton;
	protected ImageButton downloadImButton;
	private TextView introText;
	private GridView mrelatedList;
	private List<MediaInterface> aboutList = new ArrayList<MediaInterface>();
	private MediaGriddViewAdapter aboutAdapter;
	/** True while a page of related videos is asked for; an empty reply leaves it set, which ends the paging. */
	private boolean aboutLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		MyApplication.getInstance().addActivity(this);
		// media must be present, because initView reads its title and other fields straight away.
		media = (MediaInterface) getIntent().getSerializableExtra(Tab_Channels.MEDIA_KEY);
		initHandler();
		makeThisView();
		initView();
		initAboutOrTV();
		clickPlay();
		clickDownload();
		clickAboutOrTV();
		Media_Info.getUpDown(media, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Media_Info.ShowVideoType();
		// TVStationExplorer.instance must exist whenever this screen resumes.
		TVStationExplorer.instance.initGoBackView();
		// mrelatedList is null when an overriding initAboutOrTV doesn't set it. Otherwise
		// returning to the screen shows the grid again if inVisibleMrelatedList hid it.
		if (mrelatedList != null)
			mrelatedList.setVisibility(View.VISIBLE);
	}

	protected void makeThisView() {
		setContentView(R.layout.media_single_info);
	}

	/** 1 description, 2 a page of related videos, 3 ask for the next page. */
	protected void initHandler() {
		// Built on the UI thread in onCreate, so handleMessage runs on the main Looper and may
		// touch views.
		hand = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case Media_Info.UP_DOWN_MSG:
					// msg.obj is cast unchecked, so the sender must supply a HashMap<String,
					// Object> for UP_DOWN_MSG and a List<MediaInterface> for ABOUT_MEDIA_MSG.
					solveUpDown((HashMap<String, Object>) msg.obj);
					break;
				case Media_Info.ABOUT_MEDIA_MSG:
					loadDataDone((List<MediaInterface>) msg.obj);
					break;
				case Media_Info.GET_ABOUT_MSG:
					getAboutMedia();
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	public Handler getHandler() {
		return hand;
	}

	private void initView() {
		playImButton = (ImageButton) findViewById(R.id.media_play);
		downloadImButton = (ImageButton) findViewById(R.id.media_download);
		// The labels are filled once from media. media_time shows the episode count when
		// getPlaynum() is above zero (24 gives 总集数：24) and the time length otherwise.
		introText = (TextView) findViewById(R.id.media_intro);
		((TextView) findViewById(R.id.media_title)).setText(media.getTitle());
		((TextView) findViewById(R.id.media_time)).setText(media.getPlaynum() > 0 ? "总集数：" + media.getPlaynum() : media.getTimeLength());
		((TextView) findViewById(R.id.media_puttime)).setText(media.getPuttime());
		// This first text is getCountInfo; solveUpDown replaces it when a reply carries "info".
		introText.setText(media.getCountInfo());
		SingFinalBitmap.getfb().display((ImageView) findViewById(R.id.media_icon), media.getIconPath());
		findViewById(R.id.media_store).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Media_Info.storeMedia(media);
			}
		});
		findViewById(R.id.media_sms).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 短信分享
				Intent intent = new Intent(MediaInfoSingle.this, Media_Single_Info_Share.class);
				// The share screen gets the id, the icon link and the channel of the current
				// media, not the object itself.
				intent.putExtra("media_id", media.getId());
				intent.putExtra("imgUrl", media.getIconPath());
				intent.putExtra("channel", media.getChannel());
				startActivity(intent);
			}
		});
	}

	/** The VideoInfo reply: its "info" text replaces the description. */
	protected void solveUpDown(HashMap<String, Object> has) {
		// A reply without "info" keeps the current description; any other value is shown through
		// toString.
		Object info = has.get("info");
		if (info != null)
			introText.setText(info.toString());
	}

	protected void initAboutOrTV() {
		mrelatedList = (GridView) findViewById(R.id.media_related);
		// aboutAdapter is built over aboutList, which loadDataDone appends to before calling
		// notifyDataSetChanged.
		aboutAdapter = new MediaGriddViewAdapter(this, aboutList, mrelatedList, SingFinalBitmap.getfb());
		mrelatedList.setAdapter(aboutAdapter);
		mrelatedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The last row is the footer.
				if (position < aboutList.size()) {
					// Positions from aboutList.size() on are the footer and are ignored.
					// Constant.final_media is set before the channels tab is shown and the chosen
					// video is opened there.
					Constant.final_media = aboutList.get(position);
					TVStationExplorer.instance.showChannelsTabByTag();
					Tab_Channels.instance.gotoMediaInfo(aboutList.get(position), null);
				}
			}
		});
	}

	/** Fills the related videos (MediaInfoTV: the episode buttons). */
	protected void clickAboutOrTV() {
		// The first page is requested through the handler, so getAboutMedia runs after onCreate
		// returns and goes through its guard.
		snedGetAboutMsg();
	}

	/**
	 * sendEmptyMessage may be called from any thread; the request itself then starts on hand's
	 * thread.
	 */
	public void snedGetAboutMsg() {
		hand.sendEmptyMessage(Media_Info.GET_ABOUT_MSG);
	}

	protected void getAboutMedia() {
		// While a request is pending, further triggers are dropped, so only one page is asked for
		// at a time.
		if (aboutLoading)
			return;
		aboutLoading = true;
		// aboutList.size() is the offset of the next page: after 20 loaded items the request
		// starts at 20.
		Media_Info.getAboutMedia(aboutList.size(), media, this);
	}

	protected void loadDataDone(List<MediaInterface> data) {
		// aboutLoading is cleared after any reply, empty or not, so the next GET_ABOUT_MSG asks
		// again from the same offset when nothing arrived.
		aboutList.addAll(data);
		aboutAdapter.notifyDataSetChanged();
		aboutLoading = false;
	}

	public void inVisibleMrelatedList() {
		// This only hides the grid; onResume shows it again.
		if (mrelatedList != null)
			mrelatedList.setVisibility(View.GONE);
	}

	protected void clickPlay() {
		playImButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Media_Info.playMedia(MediaInfoSingle.this, media);
			}
		});
	}

	protected void clickDownload() {
		downloadImButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Media_Info.downMedia(media);
			}
		});
	}
}
