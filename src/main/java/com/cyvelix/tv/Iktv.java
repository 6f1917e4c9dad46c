/*
 * Hosts the karaoke home screen: a rotating gallery of promotions, two recommendation grids
 * switched by tab buttons, and a pop-up menu. In onCreate it starts the AckInterface SDK with this
 * activity as listener, registers the device id and requests three lists. Each result comes back
 * through onResponse, which parses the JSON and installs a fresh adapter on the gallery or the
 * matching grid. Gallery rotation is shared between a reposting Runnable on handler, which bumps
 * iktvCurPos, and uiHandler, which wraps it against iktvGallerySize and selects it. Leaving by the
 * back key or the first menu item returns to the channels grid through the static instances of
 * TVStationExplorer and Tab_Channels.
 */
package com.cyvelix.tv;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.torrono.imusic.kalaok.application.AckInterface;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.QueryMainBoardListResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryPopularize;
import com.torrono.imusic.kalaok.comm.QuerySongListResponsePackage;
import com.torrono.imusic.kalaok.model.PageResponse;
import com.torrono.imusic.kalaok.model.PopularizeInfo;

/**
 * Serves as click listener for the tab buttons, MV image, menu items and new badge, and as the SDK
 * listener passed to initSDK and to every list request.
 */
public class Iktv extends Activity implements View.OnClickListener,AckInterface.IAckInterfaceListener{
    /**
     * Set to this activity in onCreate; onDestroy does not reset it.
     */
    public static Iktv instance;
	private Gallery iktvGallery;
	private ImageView iktvNew;
	private LinearLayout iktvMenuLayout;
	private Button mvButton;
	private Button todayButton;
	private LinearLayout mvLayout;
	private LinearLayout todayLayout;
	private IktvGridView todayGridView;	//今日之星
	private IktvGridView mvGridView;	//MTV
	private IktvGalleryAdapter iktvGalleryAdapter;
	private IktvMvGridViewAdapter mvGriddViewAdapter;
	private IktvTodayGridViewAdapter todayGriddViewAdapter;
	private ScrollView todayScrollView;
	private ScrollView mvScrollView;
	private int iktvDelayTime = 5000;
	/**
	 * Index of the gallery slide to show; the runnable increments it and uiHandler resets it to 0
	 * once it reaches iktvGallerySize.
	 */
	private int iktvCurPos = 0;
	/**
	 * Count of promotion items, set only when the activity list arrives; while it is 0 every tick
	 * resets iktvCurPos to 0.
	 */
	private int iktvGallerySize;
	private int i = 0;
    /**
     * Delay in milliseconds for both the first rotation tick posted in onCreate and every repost
     * after it.
     */
    private int TIME = 5000;
	/**
	 * isShown is also false when an ancestor is hidden, so in that case this sets the menu VISIBLE
	 * even if its own visibility already was.
	 */
	public void showMenu(){
		if(iktvMenuLayout.isShown()){
			iktvMenuLayout.setVisibility(View.INVISIBLE);
		}else{
			iktvMenuLayout.setVisibility(View.VISIBLE);
		}
		
	}
	/**
	 * Receives a message on each rotation tick. Example with 3 slides: iktvCurPos 2 is bumped to 3
	 * by the runnable, reset here to 0, and slide 0 is selected.
	 */
	private Handler uiHandler=new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Using >= rather than == also catches an index left above a smaller size after the
			// list is replaced.
			if(iktvCurPos>=iktvGallerySize){
				iktvCurPos = 0;
	    	}
			iktvGallery.setSelection(iktvCurPos);
		}
		
	};
	 /**
	  * Schedules the rotation runnable; it is first posted in onCreate, reposts itself on each run
	  * and is removed in onDestroy.
	  */
	 Handler handler=new Handler();
	    // advances the gallery every TIME milliseconds
	    Runnable runnable=new Runnable(){
	        @Override
	        public void run() {
	        	try {
					
					// Incrementing before messaging means the first tick, after TIME ms, moves
					// from slide 0 to slide 1.
					iktvCurPos = iktvCurPos + 1;
				
					uiHandler.sendEmptyMessage(1);
					uiHandler.removeCallbacks(runnable);
		            // Reposting this same runnable keeps the loop going until onDestroy removes it
		            // from handler.
		            handler.postDelayed(this, TIME);
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("exception...");
				}
	            }
	    };
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.iktv);
        
		mvButton = (Button)findViewById(R.id.iktv_mv_btn);
		todayButton = (Button)findViewById(R.id.iktv_today_btn);
		mvButton.setOnClickListener(this);
		todayButton.setOnClickListener(this);
		
		
		mvLayout = (LinearLayout)findViewById(R.id.iktv_mv_linearlayout);
		todayLayout = (LinearLayout)findViewById(R.id.iktv_today_linearlayout);
		
		todayGridView = (IktvGridView)findViewById(R.id.iktv_today_gridview);
		
		iktvGallery = (Gallery)findViewById(R.id.iktv_today_gallery);
        
		iktvMenuLayout = (LinearLayout)findViewById(R.id.iktv_mv_menu_layout);
		
		
		// Because this activity is passed to initSDK and to each request below, all answers arrive
		// in onResponse or onException keyed by respondCode.
		mAckInterface = AckInterface.getInstance();
		mAckInterface.initSDK(this, this);
        // getDeviceId can return null; the fallback constant keeps registeApp from receiving a
        // null id.
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		IMEI=tm.getDeviceId();
		if(IMEI==null){
			IMEI="sdfsdkjafhkasjdfhkjashf";
		}
		mAckInterface.registeApp(IMEI);
		// The grids and gallery have no adapter until the matching response is handled, so taps
		// before then do nothing.
		mAckInterface.getWorksRecommendList(this, 1, 46);
		mAckInterface.getMvRecommendList(this, 1);
		mAckInterface.getActivityList(this);
		findViewById(R.id.iktv_mv_image).setOnClickListener(this);
		findViewById(R.id.iktv_mv_menu_1).setOnClickListener(this);
		findViewById(R.id.iktv_mv_menu_2).setOnClickListener(this);
		findViewById(R.id.iktv_mv_menu_3).setOnClickListener(this);
		findViewById(R.id.iktv_mv_menu_4).setOnClickListener(this);
        iktvNew = (ImageView)findViewById(R.id.iktv_new);
        iktvNew.setOnClickListener(this);
		todayGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				// getItem returns null for the extra trailing footer cell that getCount adds, so
				// tapping it shows a toast instead of playing.
				if(todayGriddViewAdapter.getItem(index)==null){
					Toast.makeText(Iktv.this, "无更多内容", Toast.LENGTH_LONG).show();
				}else mAckInterface.gotoWorksPlay(Iktv.this, todayGriddViewAdapter.getItem(index).m_workId);
				
			}
		

		});
		mvGridView = (IktvGridView)findViewById(R.id.iktv_mv_gridview);
		mvGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				// Same footer rule as the works grid; a real item is played from its media name
				// and stereo media URL.
				if(mvGriddViewAdapter.getItem(index)==null){
					Toast.makeText(Iktv.this, "无更多内容", Toast.LENGTH_LONG).show();
				}else mAckInterface.gotoMvPlay(Iktv.this, mvGriddViewAdapter.getItem(index).m_media_name, mvGriddViewAdapter.getItem(index).m_stero_media_url);
				
			}
		});
	
		//轮换图
		iktvGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
					// A null item, from an empty list or the position equal to the size, makes the
					// tap a no-op.
					if(iktvGalleryAdapter.getItem(arg2)==null){
						
					}else mAckInterface.gotoActivity(Iktv.this, iktvGalleryAdapter.getItem(arg2));
			}
		});
		
		// Rotation starts before the activity list has arrived, so early ticks select slide 0 on a
		// gallery that may still have no adapter.
		handler.postDelayed(runnable, TIME);
		// The preference stays null until the new badge is tapped, which writes a value, so the
		// badge shows on every creation until dismissed once.
		first_index = getSharedPreferences("first", Context.MODE_WORLD_READABLE).getString("first", null);
		if (first_index==null) {
			iktvNew.setVisibility(View.VISIBLE);
		}
		 todayScrollView = (ScrollView)findViewById(R.id.iktv_today_scrollview);
		 mvScrollView = (ScrollView)findViewById(R.id.iktv_mv_scrollview);
	}
	String first_index;
	 @Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
			boolean result = false;
			 // Requires TVStationExplorer.instance and Tab_Channels.instance to be set; a null one
			 // throws here. The back key is consumed; every other key goes to the superclass.
			 if (keyCode == KeyEvent.KEYCODE_BACK) {
				 TVStationExplorer.instance.initGoBackViewBack(); 
				 Tab_Channels.instance.gotoChannelsGrid();
				 finish();
				 result = true;
			 } else {
		    	result = super.onKeyUp(keyCode, event);
		     }
				return result;
		}
	 
	    // only releases the SDK; the activity itself is not closed here
	    @Override
		public void finish() {

			mAckInterface.releaseSDK(this);

		}

	@Override
	protected void onDestroy() {
		// Removing the runnable stops the self-reposting rotation loop, which would otherwise keep
		// firing after the activity is gone.
		handler.removeCallbacks(runnable);
		mAckInterface.releaseSDK(this);
		super.onDestroy();
	}

	private AckInterface mAckInterface;
	/**
	 * Set true only when the registration answer is the exact string successful.
	 */
	private boolean mIsRegistApp;
	/**
	 * First item of the latest non-empty promotion list.
	 */
	private PopularizeInfo mPopularizeInfo;
	private String IMEI;
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.iktv_today_btn) {
		    todayScrollView.setVisibility(View.VISIBLE); //显示今日之星界面
		    todayScrollView.smoothScrollTo(0, 0);
		    mvScrollView.setVisibility(View.INVISIBLE);     //隐藏MTV界面
		    
			todayLayout.setVisibility(View.VISIBLE);
			mvLayout.setVisibility(View.INVISIBLE);
			
			todayButton.setBackgroundResource(R.drawable.iktv_today_press);
			mvButton.setBackgroundResource(R.drawable.iktv_mv);
		}else if(vid == R.id.iktv_mv_btn){
			todayScrollView.setVisibility(View.INVISIBLE); //隐藏今日之星界面
		    mvScrollView.setVisibility(View.VISIBLE);     //显示MTV界面
		    mvScrollView.smoothScrollTo(0, 0);
			todayLayout.setVisibility(View.INVISIBLE);
			mvLayout.setVisibility(View.VISIBLE);
			
			todayButton.setBackgroundResource(R.drawable.iktv_today);
			mvButton.setBackgroundResource(R.drawable.iktv_mv_press);
		}else if(vid == R.id.iktv_mv_image){
			mAckInterface.gotoMvPattern(this);
		}else if(vid == R.id.iktv_mv_menu_1){
			// Same exit path as the back key, but without calling initGoBackViewBack.
			iktvMenuLayout.setVisibility(View.INVISIBLE);
			Tab_Channels.instance.gotoChannelsGrid();
			finish();
		}else if(vid == R.id.iktv_mv_menu_2){
			iktvMenuLayout.setVisibility(View.INVISIBLE);
			mAckInterface.gotoPlayList(this);
		}else if(vid == R.id.iktv_mv_menu_3){
			iktvMenuLayout.setVisibility(View.INVISIBLE);
			mAckInterface.gotoRecord(this);
		}else if(vid == R.id.iktv_mv_menu_4){
			iktvMenuLayout.setVisibility(View.INVISIBLE);
			mAckInterface.gotoMZone(this);
		}else if(vid == R.id.iktv_new){
			SharedPreferences preferences = getSharedPreferences("first", Context.MODE_WORLD_READABLE);
			SharedPreferences.Editor editor = preferences.edit();
			// Any non-null value works, since onCreate only tests the stored string against null.
			editor.putString("first", "a");
			editor.commit();
			iktvNew.setVisibility(View.GONE);
		}
	}
	
	@Override
    protected void onResume() {
    	
    	// Paired with onPause, so the host's iktv button is visible only while this activity is
    	// resumed.
    	TVStationExplorer.instance.showTitle("唱K");
    	TVStationExplorer.instance.showIktvBtn();
    	super.onResume();
    }

    @Override
    protected void onPause() {
    	TVStationExplorer.instance.invisibleIktvBtn();
    	super.onPause();
    }
	 /**
	  * Created on the main thread, so toasts posted through it show on the main looper whatever
	  * thread calls showToast1.
	  */
	 private Handler mToastHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				
				if (msg != null) {
					
					String content = (String) msg.obj;
					Toast toast = Toast.makeText(Iktv.this.getApplicationContext(), content, Toast.LENGTH_SHORT);
					toast.show();

				}
			}
		};
	private void showToast1(String content) {

		// Null or empty text is ignored, so no blank toast is posted.
		if (content != null && content.length() > 0)
			
		{
			if (mToastHandler != null) {
				
				Message msg = Message.obtain();
				if (msg == null)
					msg = new Message();
				msg.obj = content;
				mToastHandler.sendMessage(msg);
				
			}
		}
	}
	@Override
	public void onResponse(int respondCode, String json) {
		if (respondCode == AckInterface.KEY_REGIST_APP) {
			if (json != null && json.equals("successful")) {
				mIsRegistApp = true;
			}
		} else if (respondCode == AckInterface.KEY_ACTIVITY_LIST) {
			if (json != null) {
				QueryPopularize rsp = new QueryPopularize();
				int error_code = JSONParser.parse(json, rsp);
				if (error_code == 0 && rsp.result == 0 && rsp.m_popularize_list != null
						&& rsp.m_popularize_list.size() > 0) {
					 // Storing the size here lets rotation wrap; with 4 promotions the index runs
					 // 1, 2, 3, then 0.
					 iktvGalleryAdapter = new IktvGalleryAdapter(Iktv.this,rsp.m_popularize_list );
	        	     iktvGallery.setAdapter(iktvGalleryAdapter);
	        	     iktvGallerySize = rsp.m_popularize_list.size();
	        	     mPopularizeInfo = rsp.m_popularize_list.get(0);
				}
			}
		} else if (respondCode == AckInterface.KEY_RECOMMEND_WORK_LIST) {
			if (json != null) {
				QueryMainBoardListResponsePackage rsp = new QueryMainBoardListResponsePackage();
				int error_code = JSONParser.parse(json, rsp);
				int page_code = 0;
		    	int page_count = 0;
				if (error_code == 0 && rsp.result == 0 && rsp.m_boardList != null
						&& rsp.m_boardList.size() > 0) {
					page_code = rsp.page_code;
		    		page_count = rsp.page_count;
		    		todayGriddViewAdapter = new IktvTodayGridViewAdapter(Iktv.this,todayGridView, rsp.m_boardList,SingFinalBitmap.getfb());
					todayGridView.setAdapter(todayGriddViewAdapter);
				}
			}
		} else if (respondCode == AckInterface.KEY_RECOMMEND_MV_LIST) {
			if (json != null) {
				QuerySongListResponsePackage rsp = new QuerySongListResponsePackage();
				int error_code = JSONParser.parse(json, rsp);
				int m_page_code = 0;
		    	int m_page_count = 0;
				if (error_code == 0 && rsp.result == 0 && rsp.m_song_list != null
						&& rsp.m_song_list.size() > 0) {
					 PageResponse page =rsp.m_page_response;
					 // A song list without a page response is dropped even when it has songs.
					 if(page!=null){
					  m_page_code = page.m_page_code;
		    		 m_page_count = page.m_page_count;
		    		 mvGriddViewAdapter = new IktvMvGridViewAdapter(Iktv.this, mvGridView,rsp.m_song_list,SingFinalBitmap.getfb());
		    		 mvGridView.setAdapter(mvGriddViewAdapter);
					 }
				}
			}
		}
	}
	@Override
	public void onException(int respondCode, Exception e) {
		if (respondCode == AckInterface.KEY_REGIST_APP) {

		} else if (respondCode == AckInterface.KEY_ACTIVITY_LIST) {

		} else if (respondCode == AckInterface.KEY_RECOMMEND_WORK_LIST) {

		} else if (respondCode == AckInterface.KEY_RECOMMEND_MV_LIST) {

		}
	}

}
