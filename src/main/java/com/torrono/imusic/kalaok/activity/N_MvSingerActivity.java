/*
 * Shows a list of MV singers for one of four categories (all, group, female, male), chosen by the
 * "type" extra of the launching intent. On the first onResume, initData picks the category, title
 * text and cached JSON content, initView and initOverlay set up the list and the letter index with
 * its floating letter bubble, and initSingerDelay shows any cached list before asking the server
 * for page 1. The reply arrives in onHttpRespondContent, which parses it, swaps in a new adapter
 * when it differs from the cache, and writes it back to the category's cache file. Image loads
 * come back through onLoaded and are matched to list rows by view tag.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.R;
import com.torrono.imusic.kalaok.adapter.N_MvSingerAdapter;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QuerySingerListRequestPackage;
import com.torrono.imusic.kalaok.comm.QuerySingerListResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.PageRequest;
import com.torrono.imusic.kalaok.model.SingerInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.util.LetterListView;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;

public class N_MvSingerActivity extends BaseActivity implements View.OnClickListener, OnHttpResponseListener, AsyncLoadImage.CallBack {

	/**
	 * KEY_MV_TYPE is the intent extra key; the other four are its expected values and are also
	 * sent to the server as req.m_type.
	 */
	public static final String KEY_MV_TYPE = "type";
	public static final String KEY_MV_SINGER_ALL = "all";
	public static final String KEY_MV_SINGER_COMPLEX = "group";
	public static final String KEY_MV_SINGER_FEMALE = "female";
	public static final String KEY_MV_SINGER_MALE = "male";

	private N_MvSingerAdapter m_adapter;
	private String m_currentType = KEY_MV_SINGER_ALL;
	/**
	 * Set in onCreate and cleared on the first onResume, so the setup chain runs once per instance
	 * and only after the content view has been inflated.
	 */
	private boolean m_isFristCreate = false;
	private int m_displayHeight;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_activity_mv_singer"));
		m_isFristCreate = true;
		m_displayHeight = AppTools.getScreenHeight(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Order matters: initData sets m_fileCache and m_currentType used by initSingerDelay, and
		// initView assigns m_list, which refreshSingerList posts to.
		if (m_isFristCreate) {
			m_isFristCreate = false;
			initData();
			initView();
			initListener();
			initOverlay();
			initSingerDelay();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// 移除之前生成的 悬浮窗口
		if (m_overlay_text != null) {
			WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(m_overlay_text);
			m_overlay_text = null;
		}
		// Clears the shared image loader before the activity goes away, so its pending results are
		// not kept for this list.
		AsyncLoadImage loadImage = AsyncLoadImage.getAysncLoadImageInstance(this);
		loadImage.clear();
		super.onDestroy();
	}

	protected void initData() {
		Bundle extras = getIntent().getExtras();
		if (null != extras) {
			m_title = extras.getString(KEY_MV_TYPE);
		}
		// A missing extra or unknown value falls through to the "all" branch; if reading a cache
		// file throws IOException, m_fileCache stays null and initSingerDelay skips the cached
		// display.
		if (KEY_MV_SINGER_COMPLEX.equals(m_title)) {
			m_currentType = KEY_MV_SINGER_COMPLEX;
			CommonUI.setTextViewString(this, R.id.tv_title, "乐队组合");
			try {
				m_fileCache = AppTools.getWorksCacheFile("singer_mv_complex");
			} catch (IOException e) {
			}
		} else if (KEY_MV_SINGER_FEMALE.equals(m_title)) {
			m_currentType = KEY_MV_SINGER_FEMALE;
			CommonUI.setTextViewString(this, R.id.tv_title, "女歌手");
			try {
				m_fileCache = AppTools.getWorksCacheFile("singer_mv_female");
			} catch (IOException e) {
			}
		} else if (KEY_MV_SINGER_MALE.equals(m_title)) {
			m_currentType = KEY_MV_SINGER_MALE;
			CommonUI.setTextViewString(this, R.id.tv_title, "男歌手");
			try {
				m_fileCache = AppTools.getWorksCacheFile("singer_mv_male");
			} catch (IOException e) {
			}
		} else {
			m_currentType = KEY_MV_SINGER_ALL;
			CommonUI.setTextViewString(this, R.id.tv_title, "所有歌手");
			try {
				m_fileCache = AppTools.getWorksCacheFile("singer_mv_all");
			} catch (IOException e) {
			}
		}
	}

	protected void initView() {
		m_list = (ListView) findViewById(R.id.lv_list);
		LetterListView letterListView = (LetterListView) findViewById(R.id.ack_lv_letter);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) letterListView.getLayoutParams();
		// The letter index gets four fifths of the screen height, e.g. 1920 px gives 1536 px; the
		// params object is changed in place before layout.
		lp.height = m_displayHeight * 4 / 5;
	}

	protected void initListener() {
		CommonUI.setViewOnClick(this, R.id.iv_menu, this);
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_menu) {
			this.onBackPressed();
		}
	}
	
	private ListView m_list;
	private OverlayThread m_overlay_thread;
	private Handler m_handler_overlay;
	private String m_title;
	private String m_fileCache;

	void initOverlay() {
		LayoutInflater inflater = LayoutInflater.from(this);
		m_overlay_text = (TextView) inflater.inflate(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_overlay"), null);
		m_overlay_text.setVisibility(View.GONE);
		// The bubble window wraps its content and is neither focusable nor touchable, so touches
		// still reach the list; if addView fails the error is swallowed and the bubble is simply
		// never seen.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		try {
			windowManager.addView(m_overlay_text, lp);
		} catch (Exception e) {
		}
		// Created on the UI thread, so the delayed hide of the bubble runs there too.
		m_handler_overlay = new Handler();
		m_overlay_thread = new OverlayThread();
		LetterListView letterListView = (LetterListView) findViewById(R.id.ack_lv_letter);
		if (letterListView != null) {
			letterListView.setOnTouchingLetterChangedListener(new OnLetterListViewListener());
		}
	}

	private TextView m_overlay_text;

	protected void refreshSingerList(final ArrayList<SingerInfo> list) {
		if (list != null) {
			// Posting to the list's queue builds the adapter on the UI thread whatever thread
			// delivered the data; a null list leaves the current adapter in place.
			m_list.post(new Runnable() {
				public void run() {
					m_adapter = new N_MvSingerAdapter(N_MvSingerActivity.this, list);
					CommonUI.setAdapterViewAdapter(N_MvSingerActivity.this, R.id.lv_list, m_adapter);
				}
			});
		}
	}

	protected void initSingerDelay() {
		// Cached content is shown first and the network query always follows, so stale data stays
		// visible until the reply arrives.
		if (m_fileCache != null && !"".equals(m_fileCache)) {
			QuerySingerListResponsePackage resp = new QuerySingerListResponsePackage();
			int error = parseSingerList(m_fileCache, resp);
			if (error == 0 && resp.result == 0) {
				refreshSingerList(resp.m_singer_info_list);
			}
		}
		querySingerListFromType(m_currentType);
	}

	protected void querySingerListFromType(String type) {
		QuerySingerListRequestPackage req = new QuerySingerListRequestPackage();
		req.m_format = "mv";
		req.m_page_request = new PageRequest();
		// Asks for page 1 with 20 rows, paging on and an empty spell key.
		req.m_page_request.m_page_code = 1;
		req.m_page_request.m_page_row = 20;
		req.m_ifPage = 1;
		req.m_spell_key = "";
		req.m_type = type;
		req.m_user_id = Home.getInstance(this).getHomeModel().getUserId();
		// The progress view shown here is hidden in both onHttpRespondContent and onException.
		CommonUI.showProgressView(this);
		Home.getInstance(this).getHomeInterface().querySingerList(this, req, this);
	}

	protected int parseSingerList(String content, QuerySingerListResponsePackage resp) {
		int error = JSONParser.parse(content, resp);
		return error;
	}

	public void onLoaded(Bitmap bitmap, Object tag) {
		if (bitmap != null && tag != null) {
			// The loader's tag identifies the row's image; if that row has scrolled away or been
			// reused with another tag, the bitmap is dropped.
			View view = m_list.findViewWithTag(tag);
			if (view != null && view instanceof ImageView) {
				view.setVisibility(View.VISIBLE);
				BitmapDrawable drawable = new BitmapDrawable(bitmap);
				view.setBackgroundDrawable(drawable);
			}
		}
	}

	public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag) {
		CommonUI.hideProgressView();
		switch (what) {
		// Only this request code is handled; other codes just hide the progress view.
		case 18: {
			QuerySingerListResponsePackage resp = new QuerySingerListResponsePackage();
			int error = parseSingerList(content, resp);
			if (error == 0 && resp.result == 0) {
				// A reply identical to the cached content skips both the re-render and the
				// rewrite; m_fileCache is updated afterwards so the next reply is compared against
				// it, even when saving threw.
				if (content == null || !content.equals(m_fileCache)) {
					refreshSingerList(resp.m_singer_info_list);
					try {
						if (KEY_MV_SINGER_COMPLEX.equals(m_title)) {
							AppTools.saveWorksCacheFile(content, "singer_mv_complex");
						} else if (KEY_MV_SINGER_FEMALE.equals(m_title)) {
							AppTools.saveWorksCacheFile(content, "singer_mv_female");
						} else if (KEY_MV_SINGER_MALE.equals(m_title)) {
							AppTools.saveWorksCacheFile(content, "singer_mv_male");
						} else {
							AppTools.saveWorksCacheFile(content, "singer_mv_all");
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					m_fileCache = content;
				}
			} else {
				// A parse error or non-zero result keeps whatever list is already shown.
				AppTools.showTost("没有获取到歌手列表,请稍后再试");
			}
			break;
		}
		default:
			break;
		}
	}

	public void onException(int what, Exception e, Object tag) {
		CommonUI.hideProgressView();
		// Any network failure only hides progress and shows a toast; a cached list stays on
		// screen.
		AppTools.showTost(R.string.ack_net_error);
	}

	private class OverlayThread implements Runnable {
		public void run() {
			// The null check covers a hide that is still pending after onDestroy has cleared the
			// overlay.
			if (m_overlay_text != null) {
				m_overlay_text.setVisibility(View.GONE);
			}
		}
	}

	/** 字母列表 提示 点栏点击事件处理类 */
	class OnLetterListViewListener implements LetterListView.OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(final String s) {
			if (m_adapter != null) {
				// A negative index means no singer starts with that letter, and the touch is
				// ignored.
				int position = m_adapter.indexOf(s);
				if (position >= 0) {
					m_list.setSelection(position);
					m_overlay_text.setText(s);
					m_overlay_text.setVisibility(View.VISIBLE);
					// Removing the pending hide before reposting keeps the bubble visible until
					// 1500 ms after the last letter change.
					m_handler_overlay.removeCallbacks(m_overlay_thread);
					m_handler_overlay.postDelayed(m_overlay_thread, 1500);
				}
			}
		}
	}
}
