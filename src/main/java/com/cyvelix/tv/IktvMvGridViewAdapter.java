/*
 * Adapts a SongMediaInfo list to a grid with one extra trailing footer cell that shows a
 * pull-up-to-load-more text with a time instead of a song. getView inflates items once and caches
 * their children in a ViewHolder tag; song cells show the thumbnail, media name and singer name.
 * When a footer at a position above 5 is bound, it asks the owning activity for more data by
 * matching the context against several activity types.
 */
package com.cyvelix.tv;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.cyvelix.mode.MediaInterface;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class IktvMvGridViewAdapter extends BaseAdapter{
	protected Context mContext;
    protected FinalBitmap fb;
    ArrayList<SongMediaInfo> m_song_list;
    /**
     * Cached child views stored as the inflated item's tag, so recycled views skip findViewById.
     */
    public class ViewHolder  {
    	RelativeLayout mediaInfo;
		ImageView icon;
		TextView title;
		TextView clicktime;
		RelativeLayout load;
		int position;	
	}
	public long loadTime;
	public IktvMvGridViewAdapter(Iktv context,GridView mvGridView, ArrayList<SongMediaInfo> userList,
			FinalBitmap fb) {
		
		mContext = context;
		this.m_song_list = userList;
		this.fb = fb;
	}


	/**
	 * Example: 10 songs give 11 cells, the footer at position 10; an empty list gives 0 cells and
	 * no footer.
	 */
	@Override
	public int getCount() {
		//加载更多
		int len = m_song_list.size();
		if(len!=0)len = len+1;
		return len;
	}


	@Override
	public SongMediaInfo getItem(int position) {
		// Null for the footer position, which callers use to tell it from a song.
		return m_song_list.size() == 0?null:position == m_song_list.size()?null:m_song_list
				.get(position);
	}


	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		
		ViewHolder holder = null;
		if (convertView == null) {

			convertView = View.inflate(mContext, R.layout.iktv_mv_grid_view_item,
					null);

			holder = new ViewHolder();
			holder.mediaInfo = (RelativeLayout) convertView.findViewById(R.id.iktv_mv_grid_view_item_mediainfo);
			holder.icon = (ImageView) convertView.findViewById(R.id.iktv_mv_grid_view_item_icon);
			holder.title = (TextView) convertView
					.findViewById(R.id.iktv_mv_grid_view_item_title);
			holder.clicktime = (TextView) convertView
					.findViewById(R.id.iktv_mv_grid_view_item_clicktime);
			holder.load = (RelativeLayout) convertView.findViewById(R.id.loaddata);
			
			convertView.setTag(holder);
		

		} else {

			holder = (ViewHolder) convertView.getTag();

		}
		// The footer branch hides the song layout in the reused view, since the same holder also
		// serves song cells.
		if(position == getCount()-1){
			holder.load.setVisibility(View.VISIBLE);
			holder.mediaInfo.setVisibility(View.GONE);
			TextView load = (TextView)holder.load.findViewById(R.id.loadinfo);
			load.setText("上推加载更多...\n最后加载："+Constant.get_system_time());
			// Fewer than 6 cells means at most 4 songs; the footer stays in place but is hidden.
			if(getCount()<6)holder.load.setVisibility(View.GONE);
			// Only lists of 6 or more songs trigger a load. Example: 6 songs put the footer at 6
			// and request more; 5 songs put it at 5 and request nothing.
			if(position>5){
				// The first matching branch decides which load method runs; if none matches, no
				// more data is requested.
				if(mContext ==Media_List.instance){		
					Media_List act = (Media_List)mContext;
					act.snedLoadDataMsg();	
				}else if(mContext instanceof MediaInfoSingle){
					MediaInfoSingle act = (MediaInfoSingle)mContext;
					act.snedGetAboutMsg();		
				}else if (mContext instanceof MediaInfoTV) {
					MediaInfoTV act = (MediaInfoTV)mContext;
					act.snedGetAboutMsg();		
				}else if (mContext instanceof MediaInfoUGC) {
					MediaInfoUGC act = (MediaInfoUGC)mContext;
					act.snedGetAboutMsg();		
				}else if(mContext == Tab_Search.instance){			
					Tab_Search act = (Tab_Search) mContext;
					act.snedLoadDataMsg();			
				}else if(mContext == My_Tab_Favorites.instance){		
					My_Tab_Favorites act = (My_Tab_Favorites)mContext;
					act.snedLoadDataMsg();			
				}			
			}
		}else {
			
			
			SongMediaInfo media = m_song_list.get(position);
			// Shown again because this view may have been the footer before recycling.
			holder.mediaInfo.setVisibility(View.VISIBLE);
			holder.load.setVisibility(View.GONE);
			this.fb.display(holder.icon, media.m_song_thumb_url);
			holder.title.setText(media.m_media_name); 
			holder.clicktime.setText(media.m_singer_name);
		
		}
		return convertView;
		
	}
	public interface OnClickPlayListener {
		void onClickPlayListener(MediaInterface media);
	}
    
	
}
