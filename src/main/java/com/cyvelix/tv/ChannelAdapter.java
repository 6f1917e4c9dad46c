/*
 * Supplies one icon row per Channel to an AdapterView. It reads from the list given at
 * construction, not a copy, so later changes to that list appear after notifyDataSetChanged.
 * getView reuses rows through a ViewHolder stored as the view's tag. It picks a bundled drawable
 * by comparing the channel's image name with a fixed set of file names.
 */
package com.cyvelix.tv;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyvelix.mode.Channel;

import java.util.List;

public class ChannelAdapter extends BaseAdapter {

	private List<Channel> channelList;
	private Context mContext;
	/**
	 * Holds the row's ImageView so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		ImageView icon;
	}
	public ChannelAdapter(Context c,List<Channel> channelsList) {
		this.mContext = c;
		this.channelList = channelsList;
	}

	public int getCount() {
		return channelList.size();
	}

	public Object getItem(int position) {

		// Returns null only for an empty list; for any other list an out-of-range position throws
		// from List.get.
		return channelList.size() == 0 ? null : channelList.get(position);
	}

	public long getItemId(int position) {

		// Uses the position as the ID, so an item's ID changes whenever the list order changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A null convertView means there is no row to reuse, so a new one is inflated and tagged
		// with its holder; otherwise the tag set here is read back.
		if (convertView == null) {
			holder = new ViewHolder();

			View view = View.inflate(mContext, R.layout.channels_channel_item,
					null);
			holder.icon = (ImageView) view.findViewById(R.id.channel_icon);

			convertView = View.inflate(mContext, R.layout.channels_channel_item,
					null);

			holder.icon = (ImageView) convertView.findViewById(R.id.channel_icon);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Channel c = channelList.get(position);

		// Matching is exact and case-sensitive on the file name: "c_tv.png" selects
		// R.drawable.c_tv. A name not in this chain leaves the icon untouched, so a recycled row
		// keeps the image of the channel it showed before.
		if (c.getImageUrl().equals("c_news.png")) {
			holder.icon.setImageResource(R.drawable.c_news);
		}else if(c.getImageUrl().equals("c_tv.png")){
			holder.icon.setImageResource(R.drawable.c_tv);
		}else if(c.getImageUrl().equals("c_movie.png")){
			holder.icon.setImageResource(R.drawable.c_movie);
		}
		else if(c.getImageUrl().equals("c_recreation.png")){
			holder.icon.setImageResource(R.drawable.c_recreation);
		}else if (c.getImageUrl().equals("c_sports.png")) {
			holder.icon.setImageResource(R.drawable.c_sports);
		}else if(c.getImageUrl().equals("c_cartoon.png")){
			holder.icon.setImageResource(R.drawable.c_cartoon);
		}else if(c.getImageUrl().equals("c_living.png")){
			holder.icon.setImageResource(R.drawable.c_living);
		}else if(c.getImageUrl().equals("c_share.png")){
			holder.icon.setImageResource(R.drawable.c_share);
		}else if(c.getImageUrl().equals("c_womovie.png")){
			holder.icon.setImageResource(R.drawable.c_womovie);
		}else if(c.getImageUrl().equals("c_minxin.png")){
			holder.icon.setImageResource(R.drawable.c_minxin);
		}else if(c.getImageUrl().equals("c_music.png")){
			holder.icon.setImageResource(R.drawable.c_music);
		}else if(c.getImageUrl().equals("c_phone.png")){
			holder.icon.setImageResource(R.drawable.c_phone);
		}else if(c.getImageUrl().equals("c_tea.png")){
			holder.icon.setImageResource(R.drawable.c_tea);
		}else if(c.getImageUrl().equals("c_car.png")){
			holder.icon.setImageResource(R.drawable.c_car);
		}else if(c.getImageUrl().equals("c_cartoon_old.png")){
			holder.icon.setImageResource(R.drawable.c_cartoon_old);
		}else if(c.getImageUrl().equals("c_bondlady.png")){
			holder.icon.setImageResource(R.drawable.c_bondlady);
		}else if(c.getImageUrl().equals("c_tsdxb.png")){
			holder.icon.setImageResource(R.drawable.c_tsdxb);
		}else if(c.getImageUrl().equals("c_ok.png")){
			holder.icon.setImageResource(R.drawable.c_ok);
		}else if(c.getImageUrl().equals("c_orderlist.png")){
			holder.icon.setImageResource(R.drawable.c_orderlist);
		}
		else if(c.getImageUrl().equals("listenbook_and.png")){
			holder.icon.setImageResource(R.drawable.listenbook_and);
		}
		else if(c.getImageUrl().equals("c_sportsonline.png")){
			holder.icon.setImageResource(R.drawable.c_sportsonline);
		}
		else if(c.getImageUrl().equals("c_factory.png")){
			holder.icon.setImageResource(R.drawable.c_factory);
		}
		else if(c.getImageUrl().equals("dreamtv_and.png")){
			holder.icon.setImageResource(R.drawable.dreamtv_and);
		}
		else if(c.getImageUrl().equals("game_android.png")){
			holder.icon.setImageResource(R.drawable.game_android);
		}
		else if(c.getImageUrl().equals("information_android.png")){
			holder.icon.setImageResource(R.drawable.information_android);
		}
		else if(c.getImageUrl().equals("live_android.png")){
			holder.icon.setImageResource(R.drawable.live_android);
		}	
		else if(c.getImageUrl().equals("movie_android.png")){
			holder.icon.setImageResource(R.drawable.movie_android);
		}
		else if(c.getImageUrl().equals("sociology_android.png")){
			holder.icon.setImageResource(R.drawable.sociology_android);
		}
		else if(c.getImageUrl().equals("tv_android.png")){
			holder.icon.setImageResource(R.drawable.tv_android);
		}
		
		

		// Returns the newly inflated or recycled row with its icon set.
		return convertView;
	}

}
