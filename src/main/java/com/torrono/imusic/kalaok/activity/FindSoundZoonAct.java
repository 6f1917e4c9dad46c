/*
 * Lists the zones of one activity and opens the chosen zone either as a native zone home or as a
 * web page. initData takes the PopularizeInfo from the intent, sends the zone query and shows a
 * progress view. The 121 answer is parsed into mQPopularizeZoon and handed to a new list adapter.
 * onItemClick reads the tapped zone from that same parsed list, so taps before the answer arrives
 * or past its end only show a toast. Global controls are shown while the screen is resumed and
 * hidden on pause.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.torrono.imusic.kalaok.adapter.FindSoundZoonAdapter;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.QueryPopularizeZoon;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.PopularizeActZoonInfo;
import com.torrono.imusic.kalaok.model.PopularizeInfo;
import com.torrono.imusic.kalaok.receiver.JPushReceiver;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;

import java.util.ArrayList;

import org.apache.http.Header;

public class FindSoundZoonAct extends PopularizeMainAct {

	/**
	 * 将 PopularizeInfo 传入
	 */
	public static final String ZOON_EXTRA = "PopularizeInfo";
	/**
	 * Created on the first 121 response and refilled by each later one; onItemClick looks up rows
	 * in its list by position.
	 */
	private PopularizeInfo mPopularizeInfo;
	private QueryPopularizeZoon mQPopularizeZoon;
	private FindSoundZoonAdapter mAdapter;

	@Override
	protected void initData() {
		// Finishing here skips the request; addTitle checks for null because of this path.
		mPopularizeInfo = (PopularizeInfo) getIntent().getSerializableExtra(ZOON_EXTRA);
		if (mPopularizeInfo == null) {
			finish();
		} else {
			String userID = Home.getInstance(this).getHomeModel().getUserId();
			// The zone list comes back as request 121 in onHttpRespondContent, or in onException
			// on failure.
			Home.getInstance(this).getHomeInterface().queryZoonList(mSelf, userID, mPopularizeInfo.act_code, mSelf);
			// The progress view is hidden when request 121 is answered or fails.
			CommonUI.showProgressView(mSelf);
		}
	}

	@Override
	protected void addTitle() {
		super.addTitle();
		if (mPopularizeInfo != null) {
			setTitleName(mPopularizeInfo.act_name, -1);
		}
	}

	@Override
	protected void addTop() {
	}

	@Override
	protected void addCentre() {
		super.addCentre();
		// Sets a 1-pixel divider between zone rows.
		mListView.setDivider(new ColorDrawable(0xffd2d2d2));
		mListView.setDividerHeight(1);
	}

	@Override
	protected void addBottom() {
	}

	@Override
	protected void initAction() {
		mListView.setOnItemClickListener(onItemClick);
	}

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Taps on positions with no parsed zone behind them, including any tap before the list
			// arrives, only show a toast.
			if (mQPopularizeZoon == null 
					|| mQPopularizeZoon.m_popularize_zoon_list == null 
					|| position > mQPopularizeZoon.m_popularize_zoon_list.size() - 1) {
				Toast.makeText(mSelf, "敬请期待", 300).show();
				return;
			}
			PopularizeActZoonInfo info = mQPopularizeZoon.m_popularize_zoon_list.get(position);
			// activity_make must be a decimal integer after trimming; 0 means the zone has not
			// started, and any other value opens it.
			int activityMake = Integer.parseInt(info.activity_make.trim());
			if (activityMake == 0) {
				Toast.makeText(mSelf, "亲，这个赛区还没有开始哦...", 300).show();
			} else {
				// A blank zone_url opens the native zone home, and the chosen zone's code and make
				// are written into the shared PopularizeInfo before it is sent. Otherwise the
				// zone's own page opens in WebAct with query parameters added.
				if (info.zone_url.trim().equals("")) {
					mPopularizeInfo.zone_code = info.zone_code;
					mPopularizeInfo.zone_make = info.activity_make;
					Intent intent = new Intent(mSelf, FindSoundHomeAct.class);
					intent.putExtra(ZOON_EXTRA, mPopularizeInfo);
					intent.putExtra("PopularizeZoonInfo", mQPopularizeZoon.m_popularize_zoon_list.get(position));
					startActivity(intent);
				} else {
					Intent intent = new Intent(mSelf, WebAct.class);
					String url = info.zone_url.trim();
					url = getFullUrl(url, info);
					intent.putExtra("URL", url);
					startActivity(intent);
				}
			}
		}
	};

	/**
	 * 拼接请求参数的URL
	 */
	private String getFullUrl(String url, PopularizeActZoonInfo info) {
		// Uses the same parameter layout as the winner URL in FindSoundStartAct plus
		// activity_logo, but the zone code and make come from the tapped zone. Values are not URL
		// encoded; for zone Z with make 2 the URL ends in &zone_code=Z&activity_make=2.
		String user_id = Home.getInstance(mSelf).getHomeModel().getUserId();
		String activity_code = mPopularizeInfo.act_code;
		String activity_name = mPopularizeInfo.act_name;
		String activity_logo = mPopularizeInfo.act_logo;
		String zone_code = info.zone_code;
		String activity_make = info.activity_make;

		StringBuilder sb = new StringBuilder();
		sb.append(url);
		sb.append("?user_id=");
		sb.append(user_id);

		sb.append("&activity_code=");
		sb.append(activity_code);

		sb.append("&activity_name=");
		sb.append(activity_name);

		sb.append("&activity_logo=");
		sb.append(activity_logo);

		sb.append("&zone_code=");
		sb.append(zone_code);

		sb.append("&activity_make=");
		sb.append(activity_make);

		return sb.toString();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {
		super.onLoaded(bitmap, tag);
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag) {
		// The superclass sees every response first; only 121 is handled here.
		super.onHttpRespondContent(what, code, content, headers, tag);
		switch (what) {
		case 121: {
			// Hidden before parsing, so the progress view also goes away when the result is an
			// error.
			CommonUI.hideProgressView();
			int error = parseZoon(content);
			if (error == 0) {
				// A valid but empty list keeps whatever adapter was set before and shows a toast
				// instead.
				if (mQPopularizeZoon.m_popularize_zoon_list.size() > 0) {
					refreshList(mQPopularizeZoon.m_popularize_zoon_list);
				} else {
					Toast.makeText(mSelf, "活动暂无...", 200).show();
				}
			}
		}
			break;
		}

	}

	@Override
	public void onException(int what, Exception e, Object tag) {
		// The network-error toast shows for any failed request; the progress view is hidden only
		// for the zone query.
		if (what == 121) {
			CommonUI.hideProgressView();
		}
		AppTools.showTost(R.string.ack_net_error);
	}

	private void refreshList(ArrayList<PopularizeActZoonInfo> list) {
		if (mListView != null) {
			// A new adapter is built on each refresh; with no list view the data stays only in
			// mQPopularizeZoon.
			mAdapter = new FindSoundZoonAdapter(mSelf, list);
			mListView.setAdapter(mAdapter);
		}
	}

	/**
	 * Returns 0 only when JSONParser succeeds and the server result field is 0; every other case
	 * shows the system-error toast and returns -1.
	 */
	private int parseZoon(String content) {
		int error = -1;
		if (mQPopularizeZoon == null) {
			mQPopularizeZoon = new QueryPopularizeZoon();
		}
		error = JSONParser.parse(content, mQPopularizeZoon);
		if (error != 0 || mQPopularizeZoon.result != 0) {
			AppTools.showTost(R.string.ack_system_error);
			error = -1;
		}
		return error;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the normal back handling, a pending push flag is cleared and the home window is
		// shown once.
		if (JPushReceiver.RECEIVED) {
			JPushReceiver.RECEIVED = false;
			Home.getInstance(this).showWindow(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shown on resume and hidden on pause, so the global control appears only while this
		// screen is in front.
		AppTools.showGlobalControl();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppTools.hideGlobalControl();
	}
}
