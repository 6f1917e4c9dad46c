/*
 * Shows the singers of one category, chosen by the type extra, with a letter index that jumps the
 * list and a floating letter overlay. Setup runs once, on the first resume after creation: a
 * cached copy of the last reply for that category is displayed, then a fresh list is requested. A
 * successful reply that differs from the cache replaces the adapter and rewrites the cache for
 * that category. onLoaded draws a loaded image into the list view that carries its tag. onDestroy
 * takes the overlay out of the window manager and clears the image loader.
 */
package com.torrono.imusic.kalaok.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.adapter.N_Mp3SingerAdapter;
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

public class N_Mp3SingerAct extends BaseActivity implements View.OnClickListener,
			OnHttpResponseListener,AsyncLoadImage.CallBack
{
	/**
	 * Values expected in the type extra; any other value, or no extra, falls back to
	 * KEY_MP3_SINGER_ALL.
	 */
	public static final String KEY_MP3_TYPE = "type";
	public static final String KEY_MP3_SINGER_ALL = "all";
	public static final String KEY_MP3_SINGER_MALE = "male";
	public static final String KEY_MP3_SINGER_FEMALE = "female";
	public static final String KEY_MP3_SINGER_COMPLEX = "group";
	
	/**
	 * Holds the cached reply text, not a path: it is parsed as JSON, compared with fresh replies
	 * and overwritten by them.
	 */
	private String m_fileCache;
	
	/**
	 * Holds the type value from the extras, which picks the title, the cache file and
	 * m_currentType.
	 */
	private String m_title;
	
	private ListView m_list;
	private N_Mp3SingerAdapter m_adapter;
	private String m_currentType = KEY_MP3_SINGER_ALL;
	
	private Handler m_handler_overlay;
	private OverlayThread m_overlay_thread;
	private TextView m_overlay_text;

	/**
	 * Set here and cleared on the first resume, so setup and the fetch happen once per activity
	 * instance and later resumes keep the list already loaded.
	 */
	private boolean m_isFristCreate = false;
	
	private int m_displayHeight;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_n_song_singer"));

		m_isFristCreate = true;
		m_displayHeight = AppTools.getScreenHeight(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if(m_isFristCreate)
		{
			m_isFristCreate = false;
			
			initData();
			initView();
			initListener();
			initOverlay();
			
			showProgress();
			initSingerDelay();
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		if (m_overlay_text != null)
	    {
          // The overlay was added to the window manager itself rather than the layout, so it is
          // removed here by hand.
          WindowManager windowManager = (WindowManager)getSystemService("window");
          windowManager.removeView(m_overlay_text);
          m_overlay_text = null;
        }
		
		// Clears the shared image loader when the screen is destroyed.
		AsyncLoadImage loadImage = AsyncLoadImage.getAysncLoadImageInstance(this);
		loadImage.clear();
		super.onDestroy();
	}
	
	protected void initData()
	{
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			m_title = bundle.getString(KEY_MP3_TYPE);
		}

		if(KEY_MP3_SINGER_COMPLEX.equals(m_title))
		{
			m_currentType = KEY_MP3_SINGER_COMPLEX;
			
			CommonUI.setTextViewString(this, R.id.tv_title, "乐队组合");
			
			// If reading the cache throws, m_fileCache stays null and initSingerDelay skips the
			// cached display.
			try {
				m_fileCache = AppTools.getWorksCacheFile("singer_mp3_complex");
			} catch (IOException e) {}
		}
		else if(KEY_MP3_SINGER_FEMALE.equals(m_title))
		{
			m_currentType = KEY_MP3_SINGER_FEMALE;
			
			CommonUI.setTextViewString(this, R.id.tv_title, "女歌手");
			
			try {
				m_fileCache = AppTools.getWorksCacheFile("singer_mp3_female");
			} catch (IOException e) {}
		}
		else if(KEY_MP3_SINGER_MALE.equals(m_title))
		{
			m_currentType = KEY_MP3_SINGER_MALE;
			
			CommonUI.setTextViewString(this, R.id.tv_title, "男歌手");
			
			try {
				m_fileCache = AppTools.getWorksCacheFile("singer_mp3_male");
			} catch (IOException e) {}
		}
		else
		{
			m_currentType = KEY_MP3_SINGER_ALL;
			
			CommonUI.setTextViewString(this, R.id.tv_title, "所有歌手");
			
			try {
				m_fileCache = AppTools.getWorksCacheFile("singer_mp3_all");
			} catch (IOException e) {}
		}
	}
	
	protected void initView()
	{
		m_list = (ListView)findViewById(R.id.lv_list);
		
		LetterListView letterListView = (LetterListView)findViewById(R.id.ack_lv_letter);
		
		RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) letterListView.getLayoutParams();
		// The letter index takes four fifths of the screen height; on a 1920-pixel screen that is
		// 1536 pixels.
		lp.height = m_displayHeight * 4 / 5;
	}
	
	protected void initListener()
	{
		CommonUI.setViewOnClick(this, R.id.iv_menu, this);
	}
	
	@Override
	public void onClick(View v) {
		int viewID = v.getId();
		if (viewID == R.id.iv_menu)
		{
			onBackPressed();
		}
	}
	
	void initOverlay()
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		m_overlay_text = (TextView)inflater.inflate(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_overlay"), null);
		// 8 is View.GONE, so the overlay starts hidden until a letter is touched.
		m_overlay_text.setVisibility(8);
        // -2 is WRAP_CONTENT, 2 is TYPE_APPLICATION, 24 combines FLAG_NOT_FOCUSABLE and
        // FLAG_NOT_TOUCHABLE so the overlay takes no input, and -3 is PixelFormat.TRANSLUCENT.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(-2, -2, 2, 24, -3);
        WindowManager windowManager = (WindowManager)getSystemService("window");
        try
        {
          // A failed addView is ignored; the text view is still updated later but is then not on
          // screen.
          windowManager.addView(m_overlay_text , lp);
        }
        catch (Exception e)
        {
        }
        m_handler_overlay = new Handler();
        m_overlay_thread = new OverlayThread();
        LetterListView listView = (LetterListView)findViewById(R.id.ack_lv_letter);
        if (listView != null)
        {
          listView.setOnTouchingLetterChangedListener(new OnLetterListViewListener());
        }
	}
	
	/**
	 * Jumps the list to the first singer under the touched letter and shows that letter in the
	 * overlay; a letter with no match, where indexOf returns a negative value, changes nothing.
	 */
	class OnLetterListViewListener implements LetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(String s) {
			
			if(m_adapter != null)
			{
				int position = m_adapter.indexOf(s);
				if(position >= 0){
					m_list.setSelection(position);
		            m_overlay_text.setText(s);
		            m_overlay_text.setVisibility(0);
		            // Cancelling the pending hide before reposting restarts the 1500 ms timer, so
		            // the letter stays up while the finger moves and disappears 1.5 s after the
		            // last change.
		            m_handler_overlay.removeCallbacks(m_overlay_thread);
		            m_handler_overlay.postDelayed(m_overlay_thread, 1500L);
				}
	            
			}
		}
		
	}
	
	/**
	 * A Runnable posted on m_handler_overlay, not a separate thread, so it hides the overlay on
	 * the thread that owns that handler.
	 */
	private class OverlayThread implements Runnable{

		@Override
		public void run() {
			if(m_overlay_text != null)
			{
				m_overlay_text.setVisibility(View.GONE);
			}
		}
		
	}
	
	/**
	 * what 1 shows the progress bar, 0 hides it and the shared progress view, and 2 shows msg.obj
	 * as toast text.
	 */
	Handler m_refreshHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			ProgressBar pb = (ProgressBar)findViewById(R.id.pb_main);
	   		if(msg.what == 1){
	   			pb.setVisibility(View.VISIBLE);
	   		}else if(msg.what == 0){
	   			pb.setVisibility(View.GONE);
	   			CommonUI.hideProgressView();
	   		}else if(msg.what == 2){
				String desc = (String) msg.obj;
				AppTools.showTost(desc);
	   		}
	   	}
	};
	
	/**
	 * Progress is hidden even for a null list, and a null list leaves the current adapter in
	 * place. Otherwise a new adapter replaces the old one whole, built inside a post to the list
	 * so the swap runs on the UI thread.
	 */
	protected void refreshSingerList(final ArrayList<SingerInfo> list)
	{
		hideProgress();

		if(list != null)
		{
			m_list.post(new Runnable()
			{
				@Override
				public void run() {
					m_adapter = new N_Mp3SingerAdapter(N_Mp3SingerAct.this, list);
					CommonUI.setAdapterViewAdapter(N_Mp3SingerAct.this, R.id.lv_list, m_adapter);
				}
			});
		}
	}
	
	protected void initSingerDelay()
	{
		// show the cached list first, then refresh it from the server
		if(m_fileCache != null && !"".equals(m_fileCache))
		{
			QuerySingerListResponsePackage resp = new QuerySingerListResponsePackage();
			int error = parseSingerList(m_fileCache, resp);

			if(error == 0 && resp.result == 0)
			{
				refreshSingerList(resp.m_singer_info_list);
			}
		}
		
		// The server request is sent whether or not the cache parsed.
		querySingerListFromType(m_currentType);
	}
	
	/**
	 * Always asks for page 1 with 20 rows of mp3 singers of the given type for the current user;
	 * the reply arrives in onHttpRespondContent.
	 */
	protected void querySingerListFromType(String type)
	{
		QuerySingerListRequestPackage req = new QuerySingerListRequestPackage();
		req.m_format = "mp3";
		req.m_page_request = new PageRequest();
		req.m_page_request.m_page_code = 1;
		req.m_page_request.m_page_row = 20;
		req.m_ifPage = 1;
		req.m_spell_key = "";
		req.m_type = type;
		req.m_user_id = Home.getInstance(this).getHomeModel().getUserId();
		Home.getInstance(this).getHomeInterface().querySingerList(this, req, this);
	}
	
	protected int parseSingerList(String content, QuerySingerListResponsePackage resp)
	{
		return JSONParser.parse(content, resp);
	}
	
    /**
     * Looks up the view carrying the same tag in the list; if no view has that tag any more, or it
     * is not an ImageView, the bitmap is dropped.
     */
    @Override
    public void onLoaded(Bitmap bitmap, Object tag)
    {
    	if (bitmap == null || tag == null) {
			return;
		}
    	
    	View view = m_list.findViewWithTag(tag);
    	
    	if(view != null && view instanceof ImageView)
    	{
    		view.setVisibility(View.VISIBLE);
    		ImageView ivImage = (ImageView)view ;
    		
    		BitmapDrawable bd = new BitmapDrawable(bitmap);
    		ivImage.setBackgroundDrawable(bd);
    	}
    }
	
	@Override
	public void onHttpRespondContent(int what, int code, String content,
			Header[] headers, Object tag) {

		hideProgress();

		// Only replies tagged 18 are handled; any other tag just hides the progress bar.
		if(what == 18)
		{
			QuerySingerListResponsePackage resp = new QuerySingerListResponsePackage();
			int error = parseSingerList(content, resp);

			if(error == 0 && resp.result == 0)
			{
				// nothing changed since the cached copy
				if(content != null && content.equals(m_fileCache))
				{
					return;
				}

				// The cache names match those read in initData, chosen by the same type value.
				refreshSingerList(resp.m_singer_info_list);
				
				try
				{
					if(KEY_MP3_SINGER_COMPLEX.equals(m_title))
					{
						AppTools.saveWorksCacheFile(content, "singer_mp3_complex");
					}
					else if(KEY_MP3_SINGER_FEMALE.equals(m_title))
					{
						AppTools.saveWorksCacheFile(content, "singer_mp3_female");
					}
					else if(KEY_MP3_SINGER_MALE.equals(m_title))
					{
						AppTools.saveWorksCacheFile(content, "singer_mp3_male");
					}
					else
					{
						AppTools.saveWorksCacheFile(content, "singer_mp3_all");
					}
				} 
				catch (IOException e)
				{
					e.printStackTrace();
				}
				
				// Keeping the new text lets an identical later reply return early without
				// rebuilding the list or rewriting the file.
				m_fileCache = content;
			}
			else
			{
				AppTools.showTost("没有获取到歌手列表,请稍后再试");
			}
		}
	}

	@Override
	public void onException(int what, Exception e, Object tag) {
		hideProgress();
		AppTools.showTost(R.string.ack_net_error);
	}
	
	/**
	 * Both helpers post to m_refreshHandler rather than touching the progress bar directly, so
	 * they can be called from the network callbacks.
	 */
	private void showProgress()
	{
		Message msg = Message.obtain();
		msg.what = 1;
		m_refreshHandler.sendMessage(msg);
	}
	
	private void hideProgress()
	{
		Message msg = Message.obtain();
		msg.what = 0;
		m_refreshHandler.sendMessage(msg);
	}
}
