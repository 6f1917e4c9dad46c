/*
 * Base class for the main menu screens. newInstance picks a concrete subclass from the MENU_KEY
 * argument and attaches that bundle. onCreate then reads the screen sizes and the menu id from the
 * bundle and creates an image loader. HTTP and image callbacks are passed on to the abstract onF*
 * methods only while the view is alive, which the isDestoried flag set in onDestroyView tracks.
 * onResume and onPause bracket page statistics under a name derived from the menu id, and for a
 * logged-in user onResume also sends two requests whose replies go to the activity.
 */
package com.torrono.imusic.kalaok.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.Home;

import java.util.ArrayList;

import org.apache.http.Header;

public abstract class MainFragment extends Fragment implements View.OnClickListener,
		OnHttpResponseListener, AsyncLoadImage.CallBack {
	public MainActivity mAct;
	public AsyncLoadImage mLoadImg;
	protected int mScreenWidth;
	protected int mScreenHeight;
	protected int mBarHeight;
	protected Bundle mHoldeBundle;
	/**
	 * Set true in onDestroyView and back to false only in onCreate; while it is true, onLoaded,
	 * onHttpRespondContent and onException drop their results, so subclasses never touch a
	 * torn-down view.
	 */
	protected boolean isDestoried;

	/**
	 * It nulls mLoadImg after releasing it, so a repeated message finds nothing left to release.
	 */
	private Handler releaseBitmap = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mLoadImg != null) {
				mLoadImg.release();
				mLoadImg = null;
			}

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assumes the host is MainActivity, since any other activity makes this cast throw;
		// getArguments must be non-null, which newInstance provides.
		mAct = (MainActivity) getActivity();
		mScreenWidth = getArguments().getInt("mScreenWidth", 0);
		mScreenHeight = getArguments().getInt("mScreenHeight", 0);
		mBarHeight = getArguments().getInt("mBarHeight", 0);
		isDestoried = false;
		mAct.setResTag(getMenuID());
		mLoadImg = new AsyncLoadImage(mAct);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Release the image loader after 1000ms
		releaseBitmap.sendEmptyMessageDelayed(0, 1000);

	}

	public static MainFragment newInstance(Bundle data) {
		// A missing MENU_KEY defaults to the first menu drawable, which gives the home fragment.
		int index = data.getInt("MENU_KEY", R.drawable.ack_n_menu_1);
		MainFragment details = null;

		if (index == R.drawable.ack_n_menu_1) {
			details = new FragmentHome();
		} else if (index == R.drawable.ack_n_menu_2) {
			details = new FragmentHotSpecial();
		} else if (index == R.drawable.ack_n_menu_3) {
			details = new FragmentMvHome();
		} else if (index == R.drawable.ack_n_menu_4) {
			details = new FragmentBoardHome();
		} else if (index == R.drawable.ack_n_menu_5) {
			details = new FragmentActivityHome();
		} else if (index == R.drawable.ack_n_menu_6) {
			details = new FragmentSpaceTrends();
		} else if (index == R.drawable.ack_n_menu_7) {
			details = new FragmentCrbtDiy();
		} else if (index == R.drawable.ack_n_menu_8) {
			details = new FragmentNotify();
		} else if (index == R.drawable.ack_n_menu_9) {
			details = new FragmentCapture();
		} else if (index == R.drawable.ack_n_menu_10) {
			details = new FragmentMoreHome();
		} else if (index == 22) {
			details = new FragmentMZone();
		} else if (index == 23) {
			details = new FragmentRecordingRoom();
		} else if (index == 24) {
			details = new WebTitleAct();
		}
		// An id with no branch returns null with the bundle unattached; on a match, the same
		// bundle later feeds onCreate and getMenuID.
		if (details != null) {
			details.setArguments(data);
		}
		return details;
	}

	@Override
	public void onDestroyView() {
		// Set before super, so any callback delivered from now on is ignored.
		isDestoried = true;
		super.onDestroyView();
	}

	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {
		if (!isDestoried) {
			onFLoaded(bitmap, tag);
		}
	}

	@Override
	public void onHttpRespondContent(int what, int resultCode, String content,
			Header[] headers, Object tag) {
		if (!isDestoried) {
			onFHttpRespondContent(what, resultCode, content, headers, tag);
		}
	}

	@Override
	public void onException(int what, Exception e, Object tag) {
		if (!isDestoried) {
			onFException(what, e, tag);
		}

	}

	public abstract void onFLoaded(Bitmap bitmap, Object tag);

	public abstract void onFHttpRespondContent(int what, int resultCode,
			String content, Header[] headers, Object tag);

	public abstract void onFException(int what, Exception e, Object tag);

	@Override
	public void onClick(View v) {

	}

	// 限制区域
	public ArrayList<int[]> getRestrictedSpace() {
		return null;
	}

	public int getMenuID() {
		Bundle bundle = this.getArguments();
		// Uses the same key and default as newInstance, so a fragment built without MENU_KEY still
		// reports the home menu.
		return bundle.getInt("MENU_KEY", R.drawable.ack_n_menu_1);
	}

	public void onBackPressed() {

	}

	/* 获取从其他界面传过的参数 */
	public void setBundle(Bundle bundle) {
		mHoldeBundle = bundle;
	}

	@Override
	public void onResume() {
		super.onResume();
		// getPageInfo is rebuilt on each call, and onPause passes the same second entry, so start
		// and stop refer to one page name.
		Home.getInstance(mAct).startStatistcsPages(getPageInfo()[0],
				getPageInfo()[1]);
		if (Home.getInstance(mAct).getHomeModel().isLogin()) {
			// The unread-count query passes the user id as both of its id arguments, and both
			// requests name the activity as listener, so replies go to mAct rather than this
			// fragment.
			String userId = Home.getInstance(mAct).getHomeModel().getUserId();
			// 查询动态未读数
			Home.getInstance(mAct)
					.getHomeInterface()
					.queryTrendsNoreadCount(mAct, userId, userId, mAct);
			// 发送通用命令
			Home.getInstance(mAct)
					.getHomeInterface()
					.postGeneralCommand(
							mAct,
							70,
							userId, mAct);
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		Home.getInstance(mAct).stopStatisticsPages(getPageInfo()[1]);
	}

	// 统计页面名称
	private String[] getPageInfo() {
		// Entry 0 is always "page_first" and entry 1 is the page name for the menu id; for
		// example, the third menu drawable gives "mv". Ids with no branch, such as 24, leave entry
		// 1 null.
		String[] pageInfo = new String[2];
		pageInfo[0] = "page_first";
		int id = getMenuID();
		if (id == R.drawable.ack_n_menu_1) {
			pageInfo[1] = "home";
		} else if (id == R.drawable.ack_n_menu_2) {
			pageInfo[1] = "hot_special";
		} else if (id == R.drawable.ack_n_menu_3) {
			pageInfo[1] = "mv";
		} else if (id == R.drawable.ack_n_menu_4) {
			pageInfo[1] = "honor_list";
		} else if (id == R.drawable.ack_n_menu_5) {
			pageInfo[1] = "activity_room";
		} else if (id == R.drawable.ack_n_menu_6) {
			pageInfo[1] = "user_trends";
		} else if (id == R.drawable.ack_n_menu_7) {
			pageInfo[1] = "ring_diy";
		} else if (id == R.drawable.ack_n_menu_8) {
			pageInfo[1] = "notification";
		} else if (id == R.drawable.ack_n_menu_9) {
			pageInfo[1] = "capture";
		} else if (id == R.drawable.ack_n_menu_10) {
			pageInfo[1] = "more";
		} else if (id == 22) {
			pageInfo[1] = "my_room";
		} else if (id == 23) {
			pageInfo[1] = "record_room";
		}
		return pageInfo;
	}
}
