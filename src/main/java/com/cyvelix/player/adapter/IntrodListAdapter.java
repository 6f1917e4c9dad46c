/*
 * Shows a list of media items as reusable rows built from introd_adapter_layout, with child views
 * cached in a ViewHolder stored as each row's tag. A non-empty list gets one extra trailing row
 * that is used to load more items. When that trailing row is drawn past index 5, the adapter calls
 * sendGetAboutMsg on the HalfPlayIntrodFragment set through setFragment. Thumbnails are loaded
 * through the FinalBitmap passed to the constructor.
 */
package com.cyvelix.player.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelix.fragment.HalfPlayIntrodFragment;
import com.cyvelix.mode.MediaInterface;
import com.cyvelix.tv.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class IntrodListAdapter extends BaseAdapter
{
	
	private static final String TAG="IntrodListAdapter";
	
	protected Context mContext;

	protected List<MediaInterface> mediaList;

	protected FinalBitmap fb;
	

	/**
	 * Both constructors keep only the context, the list reference and the FinalBitmap. Callers
	 * change the same list object and then call notifyDataSetChanged to change the rows.
	 */
	public IntrodListAdapter(Context mContext,List<MediaInterface> mediaList,
			GridView relatedList, FinalBitmap fb)
	{
		this.mContext = mContext;
		this.mediaList=mediaList;
		this.fb = fb;
		
	}
	
	public IntrodListAdapter(Context mContext,List<MediaInterface> mediaList,
			ListView listView,FinalBitmap fb,OnClickPlayListener onClickPlayerListener,
			TextView resultNumView)
	{
		this.mContext = mContext;
		this.mediaList=mediaList;
		this.fb = fb;
	}

	@Override
	public int getCount()
	{
		// Adds one trailing load-more row to a non-empty list: 3 items give 4 rows. An empty list
		// gives 0 rows, so no load-more row appears.
		int size = mediaList.size();
		if (size != 0) {
			size ++; //to add another row for "加载更多"
		}
		return size;
	}

	@Override
	public Object getItem(int position)
	{
		return mediaList.size() == 0 ? null : mediaList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
    
	
	private HalfPlayIntrodFragment fragment;
	
	public void setFragment(HalfPlayIntrodFragment fragment)
	{
		this.fragment = fragment;
	}
	
	
	private Handler mHandler;
	
	public Handler getmHandler()
	{
		return mHandler;
	}


	public void setmHandler(Handler mHandler)
	{
		this.mHandler = mHandler;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final ViewHolder viewHolder;
		// A row is inflated only when no recycled view is offered. Later calls reuse the view and
		// read its cached children from the tag instead of calling findViewById again.
		if(null==convertView)
		{
			convertView=View.inflate(mContext, R.layout.introd_adapter_layout, null);
			viewHolder=new ViewHolder();

			viewHolder.mediaInfo = (RelativeLayout) convertView.findViewById(R.id.mediainfo);
			viewHolder.icon=(ImageView)convertView.findViewById(R.id.icon);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.timelength = (TextView) convertView.findViewById(R.id.timelength);
			viewHolder.puttime = (TextView)convertView.findViewById(R.id.puttime);
			viewHolder.playBt = (ImageButton) convertView.findViewById(R.id.play_round);
			
			convertView.setTag(viewHolder);
		}
		else
			viewHolder=(ViewHolder) convertView.getTag();

		// The last row is the load-more row. With 6 items the count is 7, so this row is position
		// 6 and passes the position > 5 check. setFragment must therefore be called before six or
		// more items are shown.
		if (position == getCount() - 1) 
		{ // this is "加载更多"
			viewHolder.mediaInfo.setVisibility(View.GONE);
			
			if (getCount() < 6) 
			{
				Log.d(TAG, "getCount() < 6");
			}
			
			if (position > 5) 
			{
				Log.d(TAG, "position > 5");
				fragment.sendGetAboutMsg();
			}
		} 
		else
		{
			MediaInterface media = mediaList.get(position);
			// The panel must be made visible again because a recycled view may come from the
			// load-more row, which hid it.
			viewHolder.mediaInfo.setVisibility(View.VISIBLE);//显示内容
			
			viewHolder.title.setText(media.getTitle());
			
			Integer playnum=media.getPlaynum();
			fb.display(viewHolder.icon, media.getIconPath());
			// A non-null, non-zero play count is shown as a total-episodes label. Otherwise the
			// item's time length is shown.
			if(playnum!=null&&playnum!=0)
			{
				viewHolder.timelength.setText("总集数："+playnum);
				viewHolder.playBt.setVisibility(View.GONE);
			}
			else
			{
				viewHolder.timelength.setText(media.getTimeLength());
				
			}
			
			viewHolder.puttime.setText(media.getPuttime());
			// This runs for every content row, so the play button ends up invisible whichever
			// branch ran above.
			viewHolder.playBt.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	public class ViewHolder
	{
		RelativeLayout mediaInfo;
		ImageView icon;
		TextView title,timelength,puttime;
		ImageButton playBt;
		int position;
	}
	
	public void setOnClickPlayListener(OnClickPlayListener onClickPlayerListener)
	{
		this.onClickPlayerListener=onClickPlayerListener;
	}
	private OnClickPlayListener onClickPlayerListener;
	public interface OnClickPlayListener
	{
		void onClickPlayListener(MediaInterface media);
	}
	
	public long loadTime;
}
