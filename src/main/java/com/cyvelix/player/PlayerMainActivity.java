/*
 * Full-screen player screen that chooses a video or live setup from the launch extra of its
 * Intent. onCreate builds its parts in a fixed order: it adds and commits the play fragment at
 * once, finds the gesture layer, creates the controller, finds the lower channel-list fragment,
 * and registers the controller as a listener on both fragments. Lifecycle, configuration,
 * activity-result and key events are then passed on to the controller. The window switches between
 * full-screen landscape and a 320 by 180 portrait view that shows the lower list. A static
 * instance field points to the running activity until onDestroy.
 */
package com.cyvelix.player;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.cyvelix.fragment.BasePlayFragment;
import com.cyvelix.fragment.LiveBasePlayFragment;
import com.cyvelix.fragment.LowerChanneListFragment;
import com.cyvelix.fragment.VideoBasePlayFragment;
import com.cyvelix.player.controller.BasePlayerController;
import com.cyvelix.player.controller.LivePlayerController;
import com.cyvelix.player.controller.VideoPlayerController;
import com.cyvelix.player.utils.UIsPlayerLibs;
import com.cyvelix.player.widget.NorthPlayGestureLayout;
import com.cyvelix.tv.R;
import com.cyvelix.tv.Tab_Channels;

import io.vov.vitamio.LibsChecker;

public class PlayerMainActivity extends PlayerJumpActivity {

	public static final String TAG = "Tab_Player";
	
	/**
	 * Set at the end of onCreate and cleared in onDestroy, so it is null before creation finishes
	 * and after destruction.
	 */
	public static PlayerMainActivity instance;
	
	/**
	 * Taken from the LAUNCH extra and defaults to VIDEO when the extra is absent; initPlayer and
	 * initController both switch on it.
	 */
	int launch;
	public static final String LAUNCH="launch";
	public static final int VIDEO = 0;
	public static final int LIVE = 1;
	/**
	 * Cleared when the back key is pressed, just before finish.
	 */
	public  boolean isRun=true;
	
	private RelativeLayout main_player_lower_container;
	
	private FrameLayout playerContainer;
	
	private BasePlayerController mController;

	private NorthPlayGestureLayout mGestureLayout;
	
	private BasePlayFragment mBasePlayFragment;

	private LowerChanneListFragment listFragment;
	
	private Intent intent;
	
	private Handler mHandler;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//启动播放店面dialog 取消
		Tab_Channels.instance.dismissDialog();
		
		Window win = getWindow();
		// requestWindowFeature must run before setContentView, because it throws once content has
		// been set.
		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		

		// If the Vitamio library check fails, onCreate returns before any view or controller is
		// set up, which is why the lifecycle methods below check mController for null.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		
		setContentView(R.layout.play_main_activity);

		
		playerContainer = (FrameLayout) findViewById(R.id.main_player_video_view_container);
		main_player_lower_container = (RelativeLayout) findViewById(R.id.main_player_lower_container);


		System.out.println("************enter PlayerMainActivity");
		
		
		// The order matters: launch must be read before the player and controller are chosen, and
		// both fragments must exist before setListener uses them.
		initIntent();
		initPlayer(); // 1 setup player
		initGestureLayer();
		initController(); // 3 setup controller
		initLowDataController();
		setListener(); // 4 set a controller to fragment
		initWinodw();
		instance=this;				
	}

	private void initIntent() {
		intent=getIntent();
		launch=intent.getIntExtra(LAUNCH, VIDEO);
	}

	/**
	 * A launch value other than VIDEO or LIVE leaves mController null.
	 */
	private void initController() {
		
			switch (launch) {
			case VIDEO:				
				mController= new VideoPlayerController(this,playerContainer);
				break;
				
			case LIVE:				
				mController= new LivePlayerController(this,playerContainer);				
				break;
			default:
				break;
			}
	}

	private void initGestureLayer() {
		
		mGestureLayout = (NorthPlayGestureLayout) findViewById(R.id.play_gestrue);
	}

	public NorthPlayGestureLayout getGestureLayout(){
		return mGestureLayout;
	}
	
	
	@Override
	protected void onStart() {
		
		super.onStart();
		
	}

	/**
	 * 给fragment设置监听
	 */
	private void setListener() {
			// The same controller receives both channel-list selections and video-view status
			// callbacks.
			listFragment.addItemSelectListener(mController);		
			mBasePlayFragment.addVideoViewStatusCallBackListener(mController);
	}

	private void initLowDataController() {
		listFragment = (LowerChanneListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.lower_list_fragment_libs);

	}
	private void initPlayer() {

		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// The fragment type follows launch in the same way the controller does, so the two always
		// match.
		switch (launch) {
		
		case VIDEO:
			mBasePlayFragment=new VideoBasePlayFragment();
			break;
	
		case LIVE:
			mBasePlayFragment=new LiveBasePlayFragment();
			break;
			
		default:
			break;
		}
	
		transaction.add(R.id.fg_container, mBasePlayFragment);
		// Puts the play fragment on the back stack.
		transaction.addToBackStack(null);
		transaction.commit();
		// Runs the commit immediately so the fragment is attached before the listeners are
		// registered on it.
		manager.executePendingTransactions();
	}

	
	public BasePlayFragment getBasePlayFragment(){
		return mBasePlayFragment;
	}
	
	public  Handler getHandler(){
		return mHandler;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (mController !=null)
			mController.onActivityPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mController !=null)
			mController.onActivityResume();		
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mController !=null)
			mController.onActivityStop();		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mController !=null)
			mController.onActivityDestory();
		instance=null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mController == null)
			return;
		// The window layout is recomputed before the controller hears about the change, so it acts
		// on the new orientation.
		initWinodw();
		mController.onConfigurationChanged(newConfig);
	}
	
	
	private void initWinodw() {	

		boolean isLandscape=UIsPlayerLibs.isLandscape(this);
		if (isLandscape) {
			
			// In landscape the lower list is hidden and the player fills the screen.
			main_player_lower_container.setVisibility(View.GONE);
			UIsPlayerLibs.zoomViewFull(playerContainer);
			UIsPlayerLibs.fullScreen(this);
		}else{
			
			main_player_lower_container.setVisibility(View.VISIBLE);
			// In portrait the player is sized to 320 by 180, a 16:9 box, with the lower list
			// visible below it.
			UIsPlayerLibs.zoomView(320, 180, playerContainer);
			UIsPlayerLibs.notFullScreen(this);
			
		}
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result goes to the controller and, separately, to the channel-list fragment, and
		// each decides whether the request is its own.
		if(mController!=null)
			mController.onActivityResult(requestCode, resultCode, data);
		
		if (listFragment!=null) {
			listFragment.onActivityResult(requestCode, resultCode, data);
			
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The controller sees every key press first; super.onKeyDown is never called, so back only
		// closes the screen through the explicit finish below.
		if (mController != null)
			mController.onKeyDown(keyCode, event);
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			isRun=false;
			finish();
			
		}
		// Always returns false, whatever the controller did with the key.
		return false;
	}
	
	
	
	
}
