/*
 * Shows one channel's media as gallery cells, each with a title and an icon, and a progress bar
 * while the icon is missing. getView tags each icon with the media id and each bar with id+"bar",
 * so refreshIcon can later find them inside the view v and swap the bar for the bitmap. When the
 * last item is bound at certain positions, it asks the Tab_Home context to load more for the
 * channel index father.
 */
package com.cyvelix.tv;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvelix.mode.MediaInterface;

import java.util.List;

public class Home_List_Adapter_gly extends BaseAdapter {
	
	Context context;
	LoadIconListener listener;
	private List<MediaInterface> mediaList;
	/**
	 * The view that refreshIcon searches for tagged cells.
	 */
	View v;
	/**
	 * Passed back to Tab_Home.loadChannelInfo to say which channel to extend.
	 */
	int father;
	
	public Home_List_Adapter_gly(Context context, List<MediaInterface> mediaList,
			LoadIconListener listener,View v,int father) {
		this.context = context;
		this.mediaList = mediaList;
		this.listener = listener;
		this.v = v;
		this.father = father;
	}
	
	class home_MediaViewHodler {
		public TextView title;
		public ImageView icon;
		public ProgressBar  bar;
	}
	
	
	public void refreshIcon(int id,Bitmap bitmap){
		Log.v("refreshIcon", "" + id);
		// Integer tag for the icon, string tag for the bar, matching what getView set; the bar is
		// hidden only when the icon is found.
		ImageView imageView = (ImageView) v.findViewWithTag(id);
	    ProgressBar   bar =(ProgressBar) v.findViewWithTag(id+"bar");
		if(imageView != null){
			imageView.setImageBitmap(bitmap);
			bar.setVisibility(View.GONE);
		}
			
	}

	@Override
	public int getCount() {
		Log.i("father---size", ""+mediaList.size());
		return mediaList.size();
	}

	@Override
	public Object getItem(int position) {
		return mediaList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		home_MediaViewHodler holder;
		if(convertView == null) {
			convertView = View.inflate(context, R.layout.hoem_list_gallery, null);
			holder = new home_MediaViewHodler();
			holder.icon = (ImageView) convertView.findViewById(R.id.home_gallery_img);
			holder.title = (TextView) convertView.findViewById(R.id.home_gallery_txt);
			holder.bar = (ProgressBar) convertView.findViewById(R.id.loading_bar);
			convertView.setTag(holder);
		} else {
			holder = (home_MediaViewHodler) convertView.getTag();
		}
		
		// 显示到当前最后一项时加载更多频道内容
		if(position < 17
				&& (position+1)%4 == 0 
				&& position == mediaList.size()-1) {
			((Tab_Home)context).loadChannelInfo(father);
		}
		
		MediaInterface media = mediaList.get(position);
		holder.icon.setTag(media.getId());
		holder.bar.setTag(media.getId()+"bar");
		
		Bitmap bitmap = media.getMediaIcon(context, listener);
		// A null bitmap shows the bar and clears the image, so a recycled cell does not keep the
		// previous item's icon.
		if(bitmap != null){
			holder.bar.setVisibility(View.GONE);
			holder.icon.setImageBitmap(bitmap);
		}else{
			holder.bar.setVisibility(View.VISIBLE);
			holder.icon.setImageBitmap(null);
		}
		if(media.getTitle() != null) {
			holder.title.setText(media.getTitle());
		}
		logInfo("title:"+media.getTitle());
		return convertView;
	}

	/**
	 * Positions at or past the end are ignored.
	 */
	public void playMedia(int position){
		if(position<mediaList.size()){
			TVStationExplorer.instance.showMediaInfo(mediaList.get(position),null);
		}
	}
	private void logInfo(String s) {
		Log.i("home_adapter", s);
	}
	
}
