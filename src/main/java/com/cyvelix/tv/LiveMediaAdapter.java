/*
 * Binds each MediaInterface in a held list to a row from live_media_item_info, showing title,
 * icon, an episode count or time length, and a post time. Rows are recycled through a ViewHolder
 * kept in each view's tag, and icons load through the shared FinalBitmap. Tapping a row stores
 * that item in Constant.final_media and then asks Tab_Live_Main to open its detail page.
 */
package com.cyvelix.tv;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelix.mode.MediaInterface;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class LiveMediaAdapter extends BaseAdapter {
	protected Context mContext;
	public long loadTime;

	protected List<MediaInterface> mediaList1;

	protected FinalBitmap fb;

	public interface OnClickPlayListener {
		public void onClickPlayListener(MediaInterface mediaInterface);
	}

	/**
	 * The list is kept by reference, not copied, so getCount and getView always read its current
	 * contents.
	 */
	public LiveMediaAdapter(Context context,
			List<MediaInterface> mlist1,
			FinalBitmap bitmap) {
		this.mContext = context;
		this.mediaList1 = mlist1;
		this.fb = bitmap;
	}



	@Override
	public int getCount() {
		return this.mediaList1.size();
	}

	@Override
	public Object getItem(int position) {
		return mediaList1.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
			
			// Child views are looked up only when a row is first inflated; recycled rows reuse the
			// holder from their tag.
			if (convertView == null) {
			
				convertView = View.inflate(mContext, R.layout.live_media_item_info, null);
			
				holder = new ViewHolder();

				holder.icon1 = (ImageView) convertView
						.findViewById(R.id.media_item_info_icon1);
				holder.title1 = (TextView) convertView
						.findViewById(R.id.media_item_info_title1);
				holder.timelength1 = (TextView) convertView
						.findViewById(R.id.media_item_info_timelength1);
				holder.puttime1 = (TextView) convertView
						.findViewById(R.id.media_item_info_puttime1);
				holder.layout1 = (RelativeLayout) convertView
						.findViewById(R.id.media_item_info_layout1);
			

				convertView.setTag(holder);

			} else {
			
				holder = (ViewHolder) convertView.getTag();
			}

			MediaInterface media1 = mediaList1.get(position);
			holder.title1.setText(media1.getTitle());
			Integer playnum1= media1.getPlaynum();
			fb
			.display(holder.icon1, media1.getIconPath());
			// A null or zero playnum falls back to the time length text; playnum 12 shows
			// "总集数：12".
			if(playnum1 != null && playnum1 != 0 ){
				holder.timelength1.setText("总集数："+playnum1);
			}else{
				holder.timelength1.setText(media1.getTimeLength());
			}
			String s1 = media1.getPuttime();
			// A post time longer than 20 characters is cut to its first 15 and written back into
			// the item, so later binds see the short text; strings of 16 to 20 characters stay
			// whole.
			if (s1.length() > 20) {
				media1.setPuttime(s1.substring(0, 15));
			}
			holder.puttime1.setText(media1.getPuttime());
			// The listener is replaced on every bind, so a recycled row opens the item at its
			// current position, not the one it first showed.
			holder.layout1
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							TVStationExplorer.instance.initGoBackView();
							Constant.final_media = mediaList1.get(position );
							Tab_Live_Main.instance.gotoMediaInfo(mediaList1.get(position));
						}
					});
			return convertView;
	}

	public class ViewHolder {
		RelativeLayout layout1;
		TextView title1;
		ImageView icon1;
		TextView timelength1;
		TextView puttime1;
	}
    
	@Override
	public int getViewTypeCount() {
	
		return 2;
	}

	/**
	 * Position 0 reports its own type, so its row is recycled only with other type-0 rows.
	 */
	@Override
	public int getItemViewType( int position) {
		if (position==0) {
			
			return 0;
		}
		return 1;
	}

}
