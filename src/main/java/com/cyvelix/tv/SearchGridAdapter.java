/*
 * Binds a list of MediaInterface items to grid cells, reusing inflated cells through a ViewHolder
 * kept in each view's tag. Icons are loaded through the FinalBitmap given by the caller. The
 * adapter keeps the caller's list itself, so items the caller adds show up once the adapter is
 * refreshed. Binding the last position asks the host to load the next page, so the context must be
 * a Tab_Search.
 */
package com.cyvelix.tv;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelix.mode.MediaInterface;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class SearchGridAdapter extends BaseAdapter {
	
	
	
	private Context context;

	private List<MediaInterface> mediaList;

	
	protected FinalBitmap fb;
	
	public SearchGridAdapter(Context context,
			List<MediaInterface> mediaList, FinalBitmap fb) {
		this.context = context;
		this.mediaList = mediaList;
		this.fb = fb;
	}
	

	@Override
	public int getCount() {
		return mediaList.size();
	}

	@Override
	public Object getItem(int position) {
		return mediaList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id changes if the list is reordered.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder = null;
		// A cell is inflated only when there is no recycled view, and its child views are looked
		// up once and cached in the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.search_media_item_info,
					null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.media_item_info_icon1);
			holder.title = (TextView) convertView.findViewById(R.id.media_item_info_title1);
			holder.timelength = (TextView) convertView.findViewById(R.id.media_item_info_timelength1);
			holder.puttime = (TextView) convertView.findViewById(R.id.media_item_info_puttime1);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 设置数据
		MediaInterface media = mediaList.get(position);
		
		holder.title.setText(media.getTitle());

		Integer playnum = media.getPlaynum();
		fb.display(holder.icon, media.getIconPath());
		// The null check comes first because comparing a null Integer with 0 would throw; a count
		// of 24 shows "总集数：24", while null or 0 falls back to the time length.
		if (playnum != null && playnum != 0) {
				holder.timelength.setText("总集数："+playnum);
			}else{
				holder.timelength.setText(media.getTimeLength());
			}
		String putTime = media.getPuttime();
		// The time must not be null. A string longer than 20 characters is cut to its first 15 and
		// written back into the item, so later binds skip this branch.
		if (putTime.length() > 20) {
			putTime = putTime.substring(0, 15);
			media.setPuttime(putTime);
		}
		holder.puttime.setText(media.getPuttime());
		
		//滑动到最后一个item时去加载下一页repertoire
		if (position == getCount() - 1) {
			
			((Tab_Search) context).snedLoadDataMsg();
		}
		// The next-page request above runs on every bind of the last position, including rebinds
		// caused by scrolling back and forth.
		return convertView;
	}

	public class ViewHolder {// 创建一个ViewHolder的集合模式ImageView
		ImageView icon;

		TextView title;

		TextView timelength;

		TextView puttime;
		
	}
		
}
