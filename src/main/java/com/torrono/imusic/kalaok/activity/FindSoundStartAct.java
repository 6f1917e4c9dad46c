/*
 * Shows the start page of one find-sound activity with four entries, colors two of them by whether
 * the server reports them started, and sends taps on to other screens or web pages. initData reads
 * the PopularizeInfo extra and sends a started query for two activity_make codes. The 206 answer
 * is parsed into mMakes, and makeChanged then recolors the teacher and room entries. onClick opens
 * the zone list, opens the teacher screen when its code reported 0, opens the winner-list page, or
 * opens the rule page from the title button. mMakes and the PopularizeInfo object are the state
 * that the request, the parser and the click handler share.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.FindSoundStartedRequest;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.model.PopularizeInfo;
import com.torrono.imusic.kalaok.util.Home;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindSoundStartAct extends PopularizeMainAct {

	/**
	 * Activity record from the launching intent; onClick writes zone_make into this same object
	 * before forwarding it, so later URLs built here see that value.
	 */
	private PopularizeInfo mPopularizeInfo;
	private ArrayList<Integer> mActMakesList = null;

	private TextView mTeacher;
	private TextView mRoom;

	/**
	 * Maps each activity_make code to its if_start value. Both codes start at 1, so the entries
	 * show as not started (gray, with teacher taps ignored) until a 206 response sets them to 0.
	 */
	private HashMap<String, Integer> mMakes = new HashMap<String, Integer>();

	@Override
	protected void initData() {
		super.initData();

		// Without the extra no request is sent, and mMakes keeps its initial values.
		mPopularizeInfo = (PopularizeInfo) getIntent().getSerializableExtra("PopularizeInfo");
		if (mPopularizeInfo == null) {
			return;
		}

		FindSoundStartedRequest request = new FindSoundStartedRequest();
		request.activity_code = mPopularizeInfo.act_code;
		request.zone_code = "";
		// Both codes are asked for in one request; the same two strings are the keys that
		// makeChanged and onClick read, so all three places must stay in step.
		request.activity_make_list = new String[2];
		request.activity_make_list[0] = "00000006";
		request.activity_make_list[1] = "00000007";

		mMakes.put("00000006", 1);
		mMakes.put("00000007", 1);

		// The answer comes back in onHttpRespondContent as request 206.
		Home.getInstance(this).getHomeInterface().queryActMakeStarted(mSelf, request, mSelf);
	}

	@Override
	protected void addTitle() {
		super.addTitle();
		setTitleName(mPopularizeInfo.act_name, -1);
		setTitleBtnRight(0, R.string.ack_n_act_rule);
	}

	@Override
	protected void addTop() {
	}

	@Override
	protected void addCentre() {
		LinearLayout view = (LinearLayout) LayoutInflater.from(mSelf).inflate(MyReSources.getIdByName(getApplicationContext(), "layout", "ack_find_sound_start_layout"), null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(lp);

		TextView zoon = (TextView) view.findViewById(R.id.find_sound_start_zoon);
		mTeacher = (TextView) view.findViewById(R.id.find_sound_start_teacher);
		mRoom = (TextView) view.findViewById(R.id.find_sound_start_room);
		TextView winner = (TextView) view.findViewById(R.id.find_sound_start_winner);
		zoon.setOnClickListener(mSelf);
		mTeacher.setOnClickListener(mSelf);
		mRoom.setOnClickListener(mSelf);
		winner.setOnClickListener(mSelf);

		// Colors the two entries from mMakes right away, before any response, so both start gray.
		makeChanged();

		mCentreContainer.addView(view);
	}

	@Override
	protected void addBottom() {
	}

	@Override
	protected void initAction() {
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = new Intent();
		int id = v.getId();
		if (id == R.id.find_sound_start_zoon) {
			intent.putExtra("PopularizeInfo", mPopularizeInfo);
			intent.setClass(mSelf, FindSoundZoonAct.class);
			startActivity(intent);
		} else if (id == R.id.find_sound_start_teacher) {
			// The teacher screen opens only when the server reported 0 for this code. Writing
			// zone_make into the shared PopularizeInfo passes it to the next screen and to later
			// winner URLs.
			if (mMakes.get("00000006") == 0) {
				mPopularizeInfo.zone_make = "00000006";
				intent.putExtra("PopularizeInfo", mPopularizeInfo);
				intent.setClass(mSelf, FindSoundTeacherAct.class);
				startActivity(intent);
			}
		} else if (id == R.id.find_sound_start_room) {
			if (mMakes.get("00000007") == 0) {

			}
		} else if (id == R.id.find_sound_start_winner) {
			// The winner-list URL gets its query from getFullURL, so its activity_make is whatever
			// zone_make the PopularizeInfo holds now: the value from the intent, or the one set by
			// an earlier teacher tap.
			String url = KalaOKProtocol.getFullURL("activity/wap_redirect");
			url = getFullURL(url);
			intent.setClass(mSelf, PopularizeDetailsAct.class);
			intent.putExtra("details_url", url);
			intent.putExtra("details_title", "获奖名单");
			startActivity(intent);
		} else if (id == R.id.popularize_title_btn_right) {
			String mURL = mPopularizeInfo.rule_url;
			// A null or blank rule_url makes the title button do nothing.
			if (mURL != null && !mURL.trim().equals("")) {
				intent.setClass(mSelf, PopularizeDetailsAct.class);
				intent.putExtra("details_url", mURL);
				startActivity(intent);
			}
		}
	}

	/**
	 * 给URL拼请求参数
	 */
	private String getFullURL(String url) {
		// Values are appended as they are, without URL encoding, and a null field appears as the
		// text null. For url X the result is
		// X?user_id=U&activity_code=C&activity_name=N&zone_code=Z&activity_make=M.
		String user_id = Home.getInstance(mSelf).getHomeModel().getUserId();
		String activity_code = mPopularizeInfo.act_code;
		String activity_name = mPopularizeInfo.act_name;
		String zone_code = mPopularizeInfo.zone_code;

		String activity_make = mPopularizeInfo.zone_make;

		StringBuilder sb = new StringBuilder();
		sb.append(url);
		sb.append("?user_id=");
		sb.append(user_id);

		sb.append("&activity_code=");
		sb.append(activity_code);

		sb.append("&activity_name=");
		sb.append(activity_name);

		sb.append("&zone_code=");
		sb.append(zone_code);

		sb.append("&activity_make=");
		sb.append(activity_make);

		return sb.toString();
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag) {
		// Only request 206 is handled here and the superclass is not called; the colors are
		// redrawn only when parsing reports success.
		switch (what) {
		case 206: {

			int error = parseActMake(content);
			if (error == 0) {
				makeChanged();
			}
			break;
		}
		}
	}

	private int parseActMake(String content) {
		// 0xFF is returned for content that is not JSON or has a non-zero result. optInt gives 0
		// when result is missing, so a body without it counts as success.
		int error = 0xFF;
		try {
			JSONObject json = new JSONObject(content);
			error = json.optInt("result");
			if (error == 0) {
				JSONArray results = json.optJSONArray("if_start_results");
				mActMakesList = new ArrayList<Integer>();
				// An empty or missing array still returns 0, so makeChanged runs with mMakes
				// unchanged.
				if (results == null || results.length() <= 0) {
					return error;
				}
				int size = results.length();
				for (int i = 0; i < size; i++) {
					JSONObject next = results.getJSONObject(i);
					// Entries are merged into mMakes by code. A missing activity_make uses the
					// empty string as key, and a missing if_start becomes 0, which marks the entry
					// as started. If an element is not an object, getJSONObject throws; entries
					// before it are kept and 0 is still returned.
					String name = next.optString("activity_make");
					Integer value = next.optInt("if_start");
					mMakes.put(name, value);
				}
			} else {
				error = 0xFF;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return error;
	}

	@Override
	protected boolean isShowMusicControl() {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Reads both codes from mMakes and colors mTeacher and mRoom: 0 gives pink and any other value
	 * gives gray. It uses the views found in addCentre.
	 */
	private void makeChanged() {
		Integer value_01 = mMakes.get("00000006");
		Integer value_02 = mMakes.get("00000007");
		if (value_01 == 0) {
			mTeacher.setTextColor(getResources().getColor(R.color.ack_n_pink));
		} else {
			mTeacher.setTextColor(getResources().getColor(R.color.ack_light_gray));
		}

		if (value_02 == 0) {
			mRoom.setTextColor(getResources().getColor(R.color.ack_n_pink));
		} else {
			mRoom.setTextColor(getResources().getColor(R.color.ack_light_gray));
		}
	}
}
