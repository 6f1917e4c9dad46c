/*
 * A home-screen fragment that loads the activity list, keeps the server's current time for the
 * list adapter, and routes a tapped activity by its module type. onActivityCreated finds the list
 * view, then requests the server time (244) and the activity list (120). Both answers arrive in
 * onFHttpRespondContent, which parses the list into mQPopularize and builds a new
 * ActivityHomeAdapter. Taps reach onClick with the adapter's ViewHolder as the view tag and are
 * matched against mQPopularize by position. Lifecycle callbacks continue, pause and stop the
 * adapter's refresh timer, and downloaded images are placed into list rows found by tag.
 */
package com.torrono.imusic.kalaok.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.torrono.imusic.kalaok.adapter.ActivityHomeAdapter;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.GetRemoteTimeResponsePackage;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.QueryPopularize;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.PopularizeInfo;
import com.torrono.imusic.kalaok.receiver.JPushReceiver;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.view.BannerClickHelp;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 主页中的活动界面
 * 
 */
public class FragmentActivityHome extends MainFragment
{
	private final String TAG = FragmentActivityHome.class.getCanonicalName();

	/**
	 * Filled by parsePopularize on each 120 response; onClick maps tapped row positions into its
	 * list.
	 */
	private QueryPopularize mQPopularize;

	/**
	 * Latest server time from request 244, kept so that an adapter built later can still receive
	 * it.
	 */
	private String mRemoteCurTime;

	private ListView m_listView;
	private ActivityHomeAdapter m_activityAdapter;

	private BannerClickHelp mClickHelp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		RelativeLayout view = (RelativeLayout) LayoutInflater.from(mAct).inflate(MyReSources.getIdByName(mAct.getApplicationContext(), "layout", "ack_activity_activity_home"), null);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(lp);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// The two requests are independent. Whichever of 244 and 120 answers first, the adapter
		// ends up with the server time: refreshActivityList passes the stored value, and the 244
		// handler pushes to an existing adapter.
		initView();
		getRemoteTime();
		queryActivityList();
		mClickHelp = new BannerClickHelp(mAct, mScreenWidth);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// The refresh timer follows the fragment: it continues on resume, pauses on pause and
		// stops on destroy, and each call is skipped before the list has loaded.
		if (m_activityAdapter != null)
			m_activityAdapter.continueRefreshTimer();
	}

	@Override
	public void onPause()
	{
		if (m_activityAdapter != null)
			m_activityAdapter.pauseRefreshTimer();

		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		if (m_activityAdapter != null)
			m_activityAdapter.stopRefreshTimer();

		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// After the normal back handling, a pending push flag is cleared and the home window is
		// shown once.
		if (JPushReceiver.RECEIVED)
		{
			JPushReceiver.RECEIVED = false;
			Home.getInstance(mAct).showWindow(mAct);
		}
	}

	private void initView()
	{
		if (mAct != null)
		{
			// The list is looked up through the host activity, so this runs after the view from
			// onCreateView is attached; the padding and divider are in pixels.
			m_listView = (ListView) mAct.findViewById(R.id.lv_activity_list);
			m_listView.setPadding(0, 20, 0, 0);
			m_listView.setDividerHeight(20);

			mAct.findViewById(R.id.app_menu).setOnClickListener(mAct.menuClickListener);
		}
	}

	/**
	 * 获取服务器时间
	 */
	private void getRemoteTime()
	{
		String userID = Home.getInstance(mAct).getHomeModel().getUserId();
		Home.getInstance(mAct).getHomeInterface().getRemoteTime(mAct, userID, this);
	}

	private void queryActivityList()
	{
		String userID = Home.getInstance(mAct).getHomeModel().getUserId();
		Home.getInstance(mAct).getHomeInterface().postGeneralCommand(mAct, 120, userID, this);
	}

	private void refreshActivityList(ArrayList<PopularizeInfo> list)
	{
		// A new adapter replaces the list's adapter on each refresh, and the stored server time is
		// then passed to it.
		m_activityAdapter = new ActivityHomeAdapter(this, mScreenWidth, list);
		if (m_listView != null)
			m_listView.setAdapter(m_activityAdapter);

		setRemoteCurTime(mRemoteCurTime);
	}

	private void setRemoteCurTime(String remoteCurTime)
	{
		if (m_activityAdapter != null)
			m_activityAdapter.setRemoteCurTime(remoteCurTime);
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		if (v.getTag() != null && v.getTag() instanceof ActivityHomeAdapter.ViewHolder)
		{
			ActivityHomeAdapter.ViewHolder holder = (ActivityHomeAdapter.ViewHolder) v.getTag();
			// Ignores taps on positions past the parsed list, including any tap before a 120
			// response.
			if (mQPopularize != null && mQPopularize.m_popularize_list.size() > holder.position)
			{
				PopularizeInfo info = mQPopularize.m_popularize_list.get(holder.position);

				// The logged position is 1-based, so the first row is logged as 1.
				Home.getInstance(mAct).startAction("activity_room", holder.position + 1, info.act_code, info.act_name);

				// module_type 7 opens the daily star screen, the listed types go to
				// BannerClickHelp, and any other value, for example 3 or 5, only shows the upgrade
				// toast.
				switch (info.module_type)
				{
				case 7:
					Home.getInstance(mAct).getHomeView().appShowWindow(mAct, DailyStarAct.class);
					break;
				case 1:
				case 2:
				case 4:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
					mClickHelp.onPopularizeItemClick(v, info);
					break;
				default:
					// 新的活动没有开通下面这个，提示升级。
					Toast.makeText(mAct, "亲，请升级版本体验新的活动。", 300).show();
					break;
				}
			}
		}
	}

	/**
	 * 刷新活动列表
	 */
	private void orderListByProvince()
	{
		// Hands the list to refreshActivityList as it is; nothing is reordered here.
		refreshActivityList(mQPopularize.m_popularize_list);
	}

	private int parsePopularize(String content)
	{
		// Returns 0 only when JSONParser succeeds and the server result field is 0; every other
		// case shows the system-error toast and returns -1.
		int error = -1;
		if (mQPopularize == null)
		{
			mQPopularize = new QueryPopularize();
		}
		error = JSONParser.parse(content, mQPopularize);
		if (error != 0 || mQPopularize.result != 0)
		{
			AppTools.showTost(R.string.ack_system_error);
			error = -1;
		}
		return error;
	}

	/**
	 * 网络图片下载完成后回调
	 * 
	 * @param bitmap
	 * @param tag
	 */
	@Override
	public void onFLoaded(Bitmap bitmap, Object tag)
	{
		if (bitmap != null && tag != null)
		{
			View view = null;
			if (m_listView != null)
			{
				// Images are matched to rows by tag; when no such view is in the list, or it is
				// not an ImageView, the bitmap is dropped.
				view = m_listView.findViewWithTag(tag);
			}
			if (view != null && view instanceof ImageView)
			{
				((ImageView) view).setImageBitmap(bitmap);

			}
		}
	}

	@Override
	public void onFHttpRespondContent(int what, int code, String jsonContent, Header[] headers, Object tag)
	{
		// Only requests 91 and 70 are passed to the superclass handler; the others are handled
		// only here.
		if (what == 91 || what == 70) {
			super.onHttpRespondContent(what, code, jsonContent, headers, tag);  
		}

		switch (what)
		{
		// For the activity list, the main progress bar is hidden before parsing, so it also goes
		// away when the result is an error.
		case 120:
			((ProgressBar) mAct.findViewById(R.id.pb_main)).setVisibility(View.GONE);
			int error = parsePopularize(jsonContent);
			if (error == 0)
			{
				if (mQPopularize.m_popularize_list.size() > 0)
				{
					orderListByProvince();
				} else
				{
					Toast.makeText(mAct, "活动暂无...", 200).show();
				}
			}
			break;

		case 244:
			GetRemoteTimeResponsePackage rsp = new GetRemoteTimeResponsePackage(jsonContent);
			// A non-zero result leaves the earlier server time in place.
			if (rsp.result == 0)
			{
				mRemoteCurTime = rsp.mCurTime;
				setRemoteCurTime(mRemoteCurTime);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Any failed request hides the main progress bar and shows the network-error toast.
	 */
	@Override
	public void onFException(int what, Exception e, Object tag)
	{
		((ProgressBar) mAct.findViewById(R.id.pb_main)).setVisibility(View.GONE);
		AppTools.showTost(R.string.ack_net_error);
	}
}
