/*
 * Lists competition zones from a PopularizeActZoonInfo list, followed by one fixed notice row.
 * getCount adds one to the list size, and getView shows zone names, turning the last index into
 * the notice.
 */
package com.torrono.imusic.kalaok.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.model.PopularizeActZoonInfo;

import java.util.ArrayList;

public class FindSoundZoonAdapter extends BaseAdapter
{
	private Context mCon;
	private ArrayList<PopularizeActZoonInfo> mList;

	public FindSoundZoonAdapter(Context con, ArrayList<PopularizeActZoonInfo> list)
	{
		mCon = con;
		initData(list);
	}

	private void initData(ArrayList<PopularizeActZoonInfo> list)
	{
		mList = list;
	}

	@Override
	public int getCount()
	{
		// For example, 4 zones give 5 rows, with index 4 being the notice; a null list gives no
		// rows.
		return mList == null ? 0 : mList.size() +1;
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
			convertView = LayoutInflater.from(mCon).inflate(MyReSources.getIdByName(mCon.getApplicationContext(), "layout", "ack_find_sound_zoon_item"), null);
		TextView tvZoonName = ((TextView) convertView.findViewById(R.id.find_sound_zoon_name));
		ImageView tvImg =  (ImageView) convertView.findViewById(R.id.find_sound_zoon_img);
		// Image visibility and text color are reset on every bind, since a recycled view may come
		// from the notice row, which hides the image and changes the color.
		tvImg.setVisibility(View.VISIBLE);
		tvZoonName.setTextColor(mCon.getResources().getColor(R.color.ack_n_red));
		if(mList !=null){
			if(position == mList.size()){
				tvZoonName.setText("更多赛区即将开放...");
				tvZoonName.setTextColor(-7829368);
				tvImg.setVisibility(View.GONE);
			}else{
				tvZoonName.setText(mList.get(position).zone_name);
			}

		}
		return convertView;
	}

}
