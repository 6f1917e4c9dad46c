/*
 * Supplies banner images for a looping view flow. It reports a huge count and maps each position
 * onto a key list, showing the bitmap stored under that key.
 */
package com.torrono.imusic.kalaok.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torrono.imusic.kalaok.activity.MainFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class ViewFlowAdapter extends BaseAdapter {
	private HashMap<String, Bitmap> mBitmaps;
	private MainFragment mContext;
	private ArrayList<String> keyList;

	public ViewFlowAdapter(MainFragment context) {
		mContext = context;
		keyList = new ArrayList<String>();
	}

	@Override
	public int getCount() {
		// An effectively endless count lets the flow keep scrolling forward; getView wraps
		// positions back onto the keys.
		return Integer.MAX_VALUE;
	}
	
	public void setData(HashMap<String, Bitmap> list,ArrayList<String> key){
		mBitmaps = list;
		// Keys are replaced only when both the map and the keys are non-null; otherwise the
		// previous keys stay.
		if (mBitmaps!=null&&key!=null){
			keyList = key;
		}
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = new ImageView(mContext.mAct);
			v.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
			((ImageView)v).setScaleType(ImageView.ScaleType.FIT_XY);
			v.setId(82);
			v.setOnClickListener(mContext);
		}
		// Tag and image are reset first, so a recycled view shows nothing when no data is set.
		v.setTag(0);
		v.setBackgroundColor(0);
		((ImageView)v).setImageDrawable(new ColorDrawable(0000000000));
		if (keyList.size() != 0 && mBitmaps != null) {
			// For example, with three keys, position 7 maps to 7 % 3 = 1, the second key. The key
			// becomes the tag that the fragment's click handler can read.
			String key = keyList.get(position%keyList.size());
			v.setTag(key);
			((ImageView)v).setImageBitmap(mBitmaps.get(key));
		}
		return v;
	}
}
