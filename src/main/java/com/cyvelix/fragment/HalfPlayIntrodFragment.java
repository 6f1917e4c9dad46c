/*
 * Loads media related to the item from the activity's intent and shows them in a grid, six per
 * request. The HTTP reply arrives on another thread, so the list travels as a what 2 message to
 * the Handler, which appends it to about_mediaList and refreshes the adapter. A what 3 message
 * asks for the next page. Clicking an item stores it in Constant.final_media and passes it to
 * every registered ItemSelectListener.
 */
package com.cyvelix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cyvelix.mode.MediaInterface;
import com.cyvelix.net.NetworkProber;
import com.cyvelix.player.adapter.IntrodListAdapter;
import com.cyvelix.player.utils.UIsPlayerLibs;
import com.cyvelix.tv.Constant;
import com.cyvelix.tv.R;
import com.cyvelix.tv.SingFinalBitmap;
import com.cyvelix.tv.TVStationExplorer;
import com.cyvelix.util.HttpThread;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class HalfPlayIntrodFragment extends LowerChanneListFragment {

	private static final String TAG = "HalfPlayIntrodFragment";

	protected MediaInterface media;

	protected List<MediaInterface> about_mediaList;
	private IntrodListAdapter adapter;
	private Handler mHandler;

	private GridView mGridView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = UIsPlayerLibs.inflate(getActivity(),
				R.layout.half_play_introd_layout, null, false);

		mGridView = (GridView) view.findViewById(R.id.gridView);
		initLaunch();

		initData();
		// initHandler runs before getAboutMedia so the reply finds a Handler; sendAboutOrTVMsg
		// drops the list when the handler is null.
		initHandler();
		getAboutMedia();

		setListener();

		return view;
	}

	/**
	 * This list is created with the fragment, so it is never null; a listener added twice is
	 * notified twice.
	 */
	private List<ItemSelectListener> itemSelectList = new ArrayList<ItemSelectListener>();

	@Override
	public void addItemSelectListener(ItemSelectListener itemSelectListener) {
		itemSelectList.add(itemSelectListener);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	private void setListener() {

		// 遥控器操作此事件监听
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d(TAG, "onItemClick");
				// 刷新按钮不响应点击事件
				if (position >= adapter.getCount() - 1)
					return;
				// 切换节目
				Log.d(TAG, "getMedia");
				// Only positions before the last cell get here; for example, with 7 cells,
				// positions 0 to 5 do. The choice is stored in the shared Constant.final_media
				// before any listener runs.
				Constant.final_media = about_mediaList.get(position);
				if (itemSelectList == null || itemSelectList.size() <= 0) {
					return;
				}
				Log.d(TAG, "onItemSelect");
				for (ItemSelectListener itemSelectListener : itemSelectList) {
					itemSelectListener.onItemSelect(Constant.final_media);
				}
			}
		});

	}

	private void initLaunch() {
		media = (MediaInterface) getActivity().getIntent().getExtras()
				.getSerializable("media");

		Log.d(TAG, "CurrentMedia: " + media.getTitle());
	}

	private void initData() {
		about_mediaList = new ArrayList<MediaInterface>();
		adapter = new IntrodListAdapter(getActivity(), about_mediaList,
				mGridView, SingFinalBitmap.getfb(getActivity()));
		adapter.setFragment(this);
		adapter.setmHandler(mHandler);
		mGridView.setAdapter(adapter);
	}

	protected void getAboutMedia() {
		Log.d(TAG, "getAboutMedia");
		Log.d(TAG, "LIST SIZE: " + about_mediaList.size());
		// The current list size is the paging offset; with 6 items loaded, the next request asks
		// for ids 7 to 12.
		getAboutMedia(about_mediaList.size(), media, getActivity());
	}

	private void initHandler() {

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 加载相关节目完毕
				case 2:
					loadDataDone((List<MediaInterface>) msg.obj);
					break;
				// 请求加载相关节目
				case 3:
					getAboutMedia();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	private void loadDataDone(List<MediaInterface> list) {

		Log.d(TAG, "loadDataDone");
		// A null or empty list changes nothing; otherwise the items are appended after earlier
		// pages.
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				about_mediaList.add(list.get(i));
			}
			adapter.notifyDataSetChanged();
		} else {
			return;
		}
	}

	

	public void getAboutMedia(final int offset, MediaInterface media,
			final Context c) {
		String type = "all";
		try {
			// An empty video type is replaced on the passed media object itself and then encoded
			// as gb2312; if that encoding is unsupported, type stays "all".
			if (TextUtils.isEmpty(media.getVideotype()))
				media.setVideotype("视频");
			type = URLEncoder.encode(media.getVideotype(), "gb2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringBuffer loadurl = new StringBuffer("http://203.0.113.10/mediaclient/");
		loadurl.append("android/NewAboutListAndroid?code=YOUR_CLIENT_CODE");
		loadurl.append("&channel=" + media.getChannel());
		// startid and endid span offset+1 to offset+6; for example, offset 0 gives 1 and 6.
		loadurl.append("&startid=" + (offset + 1));
		loadurl.append("&endid=" + (offset + 6));
		loadurl.append("&videoid=" + media.getId());
		loadurl.append("&videotype=" + type);
		// 设备标识
		loadurl.append("&devicetoken=" + Constant.IMEI);
		// 网络类型
		loadurl.append("&APN=" + NetworkProber.getNet(TVStationExplorer.instance));
		// 客户端版本
		loadurl.append("&version=" + Constant.Version);

		getResult(c, loadurl.toString(), 2);
	}

	@Override
	public void getResult(final Context c, final String url, final int type) {

		new HttpThread(c, url, new HttpThread.HttpListener() {

			@Override
			public void httpListener(String result) {

				List<MediaInterface> list;

				switch (type) {
				// 相关节目
				case 2:
					// Only a non-empty parsed list is posted, so a failed or empty reply sends no
					// message and leaves the grid unchanged.
					list = Constant.resloveMediaInterfaceData(result);
					if (list != null && list.size() > 0) {
						sendAboutOrTVMsg(list, mHandler, 2);
					}
					break;
				default:
					break;
				}

			}

			@Override
			public void httpListener(String result, int tagID) {
			}
		}).start();

	}

	public void sendGetAboutMsg() {
		Message msg = new Message();
		// what 3 makes the Handler call getAboutMedia on its own thread, which then reads the list
		// size for the offset.
		msg.what = 3;
		mHandler.sendMessage(msg);
	}

	public void sendAboutOrTVMsg(List<MediaInterface> list, Handler hand,
			int what) {
		if (hand != null) {
			Message msg = new Message();
			msg.what = what;
			msg.obj = list;
			hand.sendMessage(msg);
		}
	}
}
