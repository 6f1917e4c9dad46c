/*
 * Lists competition zones by name and adds one trailing row that shows a fixed gray notice instead
 * of a zone. getCount reports one more row than the zone list holds, and getView treats the
 * position equal to the list size as that extra row. Rows are inflated from a layout that is
 * looked up by name, and getView resets any styling the extra row changes so that reused views
 * start clean.
 */
package com.torrono.imusic.kalaok.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.PopularizeZoonAct;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.model.PopularizeActZoonInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;

import java.util.ArrayList;

public class PopularizeZoonAdapter extends BaseAdapter {

	private ArrayList<PopularizeActZoonInfo> mPZoonInfos;
	private PopularizeZoonAct mContext;
	private AsyncLoadImage m_load;
	private int mScreenWidth = 0;

	public PopularizeZoonAdapter(Activity con, ArrayList<PopularizeActZoonInfo> infos, int screenWidth) {

		mContext = (PopularizeZoonAct) con;
		mPZoonInfos = infos;
		mScreenWidth = screenWidth;
		m_load = AsyncLoadImage.getAysncLoadImageInstance(mContext);
	}

	@Override
	public int getCount() {

		// The +1 makes room for the trailing notice row, so three zones give four rows. A null
		// list gives zero rows, so no notice is shown either.
		return mPZoonInfos == null ? 0 : mPZoonInfos.size() + 1;
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(
					MyReSources.getIdByName(mContext.getApplicationContext(), "layout", "ack_find_sound_zoon_item"), null);
		TextView zoonName = (TextView) convertView.findViewById(R.id.find_sound_zoon_name);
		ImageView img = (ImageView) convertView.findViewById(R.id.find_sound_zoon_img);
		// The image visibility and text color are reset on every call because a reused view may
		// come from the notice row, which hid the image and grayed the text.
		img.setVisibility(View.VISIBLE);
		zoonName.setTextColor(this.mContext.getResources().getColor(R.color.ack_n_light_black));
		if (mPZoonInfos != null) {
			// Only the position just past the last zone is the notice row. For example, with three
			// zones, position 3 shows the notice and positions 0 to 2 show zone_name.
			if (pos == mPZoonInfos.size()) {

				zoonName.setText("更多赛区即将开放...");
				zoonName.setTextColor(Color.GRAY);
				img.setVisibility(View.GONE);
			} else {

				zoonName.setText(mPZoonInfos.get(pos).zone_name);
			}
		}

		return convertView;
	}
}
