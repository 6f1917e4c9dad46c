/*
 * Shows the competition zones of one promotion activity passed in the launching Intent and sends a
 * tapped zone to its next screen. initData reads the PopularizeInfo extra and requests the zone
 * list for the current user and activity code. The reply arrives in onHttpRespondContent, is
 * parsed into mQPopularizeZoon and is bound to the list. The click listener reads that same parsed
 * list, so taps do nothing until a response has been parsed.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.torrono.imusic.kalaok.adapter.PopularizeZoonAdapter;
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

public class PopularizeZoonAct extends PopularizeMainAct {

	/*
	 * 当 module 是普通video类型 zoon_url为空时 主界面为 PopularizeHomeAct 则 该action传入
	 * PopularizeActZoonInfo
	 */
	public final static String ZOON_EXTRA = "PopularizeInfo";
	public final static String TAG = PopularizeZoonAct.class.getCanonicalName();

	private QueryPopularizeZoon mQPopularizeZoon;
	private PopularizeInfo mPopularizeInfo;

	@Override
	protected void initData() {
		mPopularizeInfo = (PopularizeInfo) getIntent().getSerializableExtra(ZOON_EXTRA);
		// Without the extra there is nothing to query, so the screen closes at once.
		if (null == mPopularizeInfo) {
			finish();
		} else {
			String userID = Home.getInstance(this).getHomeModel().getUserId();
			Home.getInstance(this).getHomeInterface()
					.queryZoonList(mSelf, userID, mPopularizeInfo.act_code, mSelf);
			// The progress view stays up until the response with what 121 hides it.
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
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void addCentre() {
		super.addCentre();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Ignores taps before the first parse and positions beyond the parsed list.
				if (mQPopularizeZoon != null&&mQPopularizeZoon.m_popularize_zoon_list.size()>position) {
					PopularizeActZoonInfo zoonInfo = mQPopularizeZoon.m_popularize_zoon_list
							.get(position);
					// activity_make must hold an integer string; 0 marks a zone that has not
					// started, and any other value lets the tap continue.
					int make = Integer.parseInt(zoonInfo.activity_make
							.trim());
					if (make == 0) {
						Toast.makeText(mSelf, "亲，这个赛区还没有开始哦...", 300)
								.show();
					} else {
						Log.e(TAG,"==================="+mPopularizeInfo.module_type);
						
						// Only module types 1 and 10 open a screen; any other type does nothing
						// after the log line.
						switch (mPopularizeInfo.module_type) {
						case 1:
							// A zone with a blank URL opens the native home screen; otherwise its
							// URL is opened in WebAct.
							if (zoonInfo.zone_url.trim().equals("")) {
								Log.e(TAG,"============1======="+mPopularizeInfo.module_type);
								// The zone code and make are copied into the shared
								// mPopularizeInfo before it is put in the Intent, so the next
								// screen receives them with the activity fields.
								mPopularizeInfo.zone_code = zoonInfo.zone_code;
								mPopularizeInfo.zone_make = zoonInfo.activity_make;
								Intent intent = new Intent(mSelf,
										PopularizeHomeAct.class);
								intent.putExtra("PopularizeInfo",
										mPopularizeInfo);
								intent.putExtra(
										"PopularizeZoonInfo",
										mQPopularizeZoon.m_popularize_zoon_list
												.get(position));
								startActivity(intent);
							} else {
								Log.e(TAG,"===========2========"+mPopularizeInfo.module_type);
								Intent intent = new Intent(mSelf, WebAct.class);
								String url = zoonInfo.zone_url.trim();
								url = getFullUrl(url, zoonInfo);
								intent.putExtra("URL", url);
								startActivity(intent);
							}
							break;
						case 10:
							mPopularizeInfo.zone_code = zoonInfo.zone_code;
							mPopularizeInfo.zone_make = zoonInfo.activity_make;
							Intent intent = new Intent(mSelf,
									PopularizeForChildrenMVAct.class);
							intent.putExtra(
									"PopularizeInfo",
									mPopularizeInfo);
							intent.putExtra(
									"PopularizeZoonInfo",
									mQPopularizeZoon.m_popularize_zoon_list
											.get(position));
							startActivity(intent);
							break;
						}
					}
				}
			}

			// Appends the user, activity and zone fields as a query string, joined as they are.
			// For example, url "z" with user 5 and activity code A gives
			// "z?user_id=5&activity_code=A&activity_name=...".
			private String getFullUrl(String url,
					PopularizeActZoonInfo zoonInfo) {
				String user_id = Home.getInstance(mSelf).getHomeModel()
						.getUserId();
				String activity_code = mPopularizeInfo.act_code;
				String activity_name = mPopularizeInfo.act_name;
				String activity_logo = mPopularizeInfo.act_logo;
				String zone_code = zoonInfo.zone_code;
				String activity_make = zoonInfo.activity_make;

				return url + "?user_id=" + user_id + "&activity_code="
						+ activity_code + "&activity_name=" + activity_name
						+ "&activity_logo=" + activity_logo + "&zone_code="
						+ zone_code + "&activity_make=" + activity_make;
			}
		});
	}

	@Override
	protected void addBottom() {
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
	}

	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {
		// Looks up the list row whose tag matches the loaded image; rows that are gone return null
		// and are skipped, and only TextViews get the bitmap as background.
		if (bitmap != null && tag != null) {
			View view = mListView.findViewWithTag(tag);
			if (view != null && view instanceof TextView)
				((TextView) view).setBackgroundDrawable(new BitmapDrawable(
						bitmap));
		}
	}

	@Override
	public void onHttpRespondContent(int what, int code,
			String content, Header[] headers, Object tag) {

		super.onHttpRespondContent(what, code, content, headers, tag);

		switch (what) {
		case 121: {
			CommonUI.hideProgressView();
			// ParseZoon returns 0 only when both the JSON parse and the server's result field
			// succeed; otherwise it has already shown a toast.
			int result = ParseZoon(content);
			if (result == 0) {
				if (mQPopularizeZoon.m_popularize_zoon_list.size() > 0) {
					refreshList(mQPopularizeZoon.m_popularize_zoon_list);
				} else {
					// A successful but empty list leaves the old adapter in place and only shows a
					// toast.
					Toast.makeText(mSelf, "活动暂无...", 200).show();
				}
			}
		}
			break;
		}
	}

	/**
	 * 刷新ListView
	 */
	private void refreshList(ArrayList<PopularizeActZoonInfo> popularize_zoon_list) {
		if (mListView != null) {
			mListView.setDivider(new ColorDrawable(0xffd2d2d2));  
			mListView.setDividerHeight(1);
			// Each refresh builds a new adapter over the parsed list.
			PopularizeZoonAdapter moduleAdapter = new PopularizeZoonAdapter(
					mSelf, popularize_zoon_list, mScreenWidth);
			mListView.setAdapter(moduleAdapter);
		}
	}

	/**
	 * 解析模块
	 */

	private int ParseZoon(String content) {
		// Created on first response and reused after that, so the click listener always reads the
		// latest parsed list.
		if (mQPopularizeZoon == null) {
			mQPopularizeZoon = new QueryPopularizeZoon();
		}
		int nResult = JSONParser.parse(content, mQPopularizeZoon);
		if (nResult != 0 || mQPopularizeZoon.result != 0) {
			AppTools.showTost(R.string.ack_not_data);
			nResult = -1;
		}
		return nResult;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// After the screen finishes, a pending push flag is cleared and the home window is shown
		// once.
		if (JPushReceiver.RECEIVED) {
			JPushReceiver.RECEIVED = false;
			Home.getInstance(this).showWindow(this);
		}
	}
}
