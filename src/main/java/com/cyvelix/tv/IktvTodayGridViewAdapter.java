/*
 * Adapts a MainBoardInfo list of sung works to a grid with one extra trailing footer cell that
 * shows a pull-up-to-load-more text with a time. Item views are inflated once and their children
 * cached in a ViewHolder tag; work cells show the author icon, nickname, a sex icon and the song
 * name. When a footer at a position above 5 is bound, it asks the owning activity for more data by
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

import com.torrono.imusic.kalaok.model.MainBoardInfo;
import com.cyvelix.mode.MediaInterface;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class IktvTodayGridViewAdapter extends BaseAdapter{
	protected Context mContext;
    protected FinalBitmap fb;
    ArrayList<MainBoardInfo> m_boardList;
    /**
     * Cached child views kept in the item's tag so recycled views skip findViewById.
     */
    public class ViewHolder  {
    	RelativeLayout mediaInfo;
		ImageView icon;
		TextView name;
		TextView title;
		ImageView sex;
		TextView score;
		RelativeLayout load;
		int position;	
	}
	public long loadTime;
	public IktvTodayGridViewAdapter(Iktv context,GridView mvGridView, ArrayList<MainBoardInfo> userList,
			FinalBitmap fb) {
		
		mContext = context;
		this.m_boardList = userList;
		this.fb = fb;
	}


	/**
	 * Example: 8 works give 9 cells with the footer at position 8; an empty list gives 0 cells.
	 */
	@Override
	public int getCount() {
		//加载更多
		int len = m_boardList.size();
		if(len!=0)len = len+1;
		return len;
	}


	@Override
	public MainBoardInfo getItem(int position) {
		// Null for the footer position, letting the click handler in Iktv show a toast instead of
		// playing.
		return m_boardList.size() == 0?null:m_boardList.size() == position?null:m_boardList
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

			convertView = View.inflate(mContext, R.layout.iktv_today_grid_view_item,
					null);

			holder = new ViewHolder();
			holder.mediaInfo = (RelativeLayout) convertView.findViewById(R.id.mediainfo);
			holder.icon = (ImageView) convertView.findViewById(R.id.tiktv_mv_grid_view_item_icon);
			holder.name = (TextView) convertView
					.findViewById(R.id.tiktv_mv_grid_view_item_name);
			holder.sex = (ImageView) convertView
					.findViewById(R.id.tiktv_mv_grid_view_item_sex);
			holder.title = (TextView) convertView
					.findViewById(R.id.tiktv_mv_grid_view_item_title);
			holder.load = (RelativeLayout) convertView.findViewById(R.id.loaddata);
			
			convertView.setTag(holder);
		

		} else {

			holder = (ViewHolder) convertView.getTag();

		}
		// The footer branch hides the work layout in the reused view, since one holder serves both
		// cell kinds.
		if(position == getCount()-1){
			holder.load.setVisibility(View.VISIBLE);
			holder.mediaInfo.setVisibility(View.GONE);
			TextView load = (TextView)holder.load.findViewById(R.id.loadinfo);
			load.setText("上推加载更多...\n最后加载："+Constant.get_system_time());
			// Fewer than 6 cells means at most 4 works; the footer then occupies its cell but
			// stays hidden.
			if(getCount()<6)holder.load.setVisibility(View.GONE);
			// Requests more only when at least 6 works exist. Example: 7 works put the footer at
			// 7, which triggers a load; 5 works put it at 5, which does not.
			if(position>5){
				// The first matching branch picks the activity whose load method runs; with no
				// match nothing is requested.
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
			
			
			MainBoardInfo media = m_boardList.get(position);
			holder.mediaInfo.setVisibility(View.VISIBLE);
			holder.load.setVisibility(View.GONE);
			// A logo field holding the literal text null skips the image load and leaves the icon
			// untouched.
			if(!media.m_authorLogo.equals("null"))
			this.fb.display(holder.icon, media.m_authorLogo);
			holder.name.setText(media.m_authorNickname);
			// Only the value f selects the girl drawable; any other value shows the boy drawable.
			if(media.m_authorSex.equals("f")){
				holder.sex.setBackgroundResource(R.drawable.girl);
			}else {
				holder.sex.setBackgroundResource(R.drawable.boy);
			}
			holder.title.setText(media.m_songname); 
		
		}
		return convertView;
		
	}
	public interface OnClickPlayListener {
		void onClickPlayListener(MediaInterface media);
	}
    
	
}
