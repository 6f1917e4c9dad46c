/*
 * Shows two media entries in each list row. Row i takes mediaList1[i] for the left half and
 * mediaList2[i] for the right. Row views are found once and cached in a ViewHolder stored as the
 * view's tag. Icons load through FinalBitmap. Tapping either half stores that entry in
 * Constant.final_media and opens its details through Tab_Channels. Both lists need an entry at
 * every position requested.
 */
package com.cyvelix.ugc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelix.mode.MediaInterface;
import com.cyvelix.tv.Constant;
import com.cyvelix.tv.MediaAdapter;
import com.cyvelix.tv.R;
import com.cyvelix.tv.TVStationExplorer;
import com.cyvelix.tv.Tab_Channels;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class UgcMediaListAdapter extends MediaAdapter {

	public UgcMediaListAdapter(Context context, List<MediaInterface> mediaList,
			List<MediaInterface> mediaList2, FinalBitmap fb) {
		super(context, mediaList, mediaList2, fb);
	}

	/**
	 * Holds the views of both halves, so findViewById runs only when a row is first inflated.
	 */
	public class ViewHolder {
		RelativeLayout mediaInfo1, mediaInfo2;
		ImageView icon1, icon2;
		TextView title1, tagsText1, timelength1, puttime1;
		TextView title2, tagsText2, timelength2, puttime2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.ugc_media_list_item,
					null);
			holder = new ViewHolder();

			holder.mediaInfo1 = (RelativeLayout) convertView
					.findViewById(R.id.ugc_media_list_item_info1);
			holder.icon1 = (ImageView) convertView
					.findViewById(R.id.ugc_media_list_item_icon1);
			holder.title1 = (TextView) convertView
					.findViewById(R.id.ugc_media_list_item_title1);
			holder.tagsText1 = (TextView) convertView
					.findViewById(R.id.ugc_media_list_item_tagsText1);
			holder.timelength1 = (TextView) convertView
					.findViewById(R.id.ugc_media_list_item_timelength1);
			holder.puttime1 = (TextView) convertView
					.findViewById(R.id.ugc_media_list_item_puttime1);
			
			holder.mediaInfo2 = (RelativeLayout) convertView
					.findViewById(R.id.ugc_media_list_item_info2);
			holder.icon2 = (ImageView) convertView
					.findViewById(R.id.ugc_media_list_item_icon2);
			holder.title2 = (TextView) convertView
					.findViewById(R.id.ugc_media_list_item_title2);
			holder.tagsText2 = (TextView) convertView
					.findViewById(R.id.ugc_media_list_item_tagsText2);
			holder.timelength2 = (TextView) convertView
					.findViewById(R.id.ugc_media_list_item_timelength2);
			holder.puttime2 = (TextView) convertView
					.findViewById(R.id.ugc_media_list_item_puttime2);

			
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder from the branch above.
			holder = (ViewHolder) convertView.getTag();
		}

		final MediaInterface media1 = mediaList1.get(position);
		holder.title1.setText(media1.getTitle());
		Integer playnum1 = media1.getPlaynum();
		fb.display(holder.icon1, media1.getIconPath());
		
		// A null or zero play count shows the time length instead. Otherwise the total episode
		// count is shown, so a play count of 12 gives "总集数：12".
		if (playnum1 == null || playnum1 == 0)
			holder.timelength1.setText(media1.getTimeLength());
		else
			holder.timelength1.setText("总集数：" + playnum1);
		
		holder.puttime1.setText(media1.getPuttime());
		holder.tagsText1.setText("标签："+media1.getLable());
		
		final MediaInterface media2 = mediaList2.get(position);
		holder.title2.setText(media2.getTitle());
		Integer playnum2 = media2.getPlaynum();
		
		fb.display(holder.icon2, media2.getIconPath());
		if (playnum2 == null || playnum2 == 0)
			holder.timelength2.setText(media2.getTimeLength());
		else
			holder.timelength2.setText("总集数：" + playnum2);
		holder.puttime2.setText(media2.getPuttime());
		holder.tagsText2.setText("标签："+media2.getLable());
		// 增加点击事件
		holder.mediaInfo1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The back view is prepared and the shared Constant.final_media set before
				// gotoMediaInfo runs; the second argument is null.
				TVStationExplorer.instance.initGoBackView();
				Constant.final_media = mediaList1.get(position);
				Tab_Channels.instance.gotoMediaInfo(mediaList1.get(position),
						null);
			}
		});
		holder.mediaInfo2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				TVStationExplorer.instance.initGoBackView();
				Constant.final_media = mediaList2.get(position);
				Tab_Channels.instance.gotoMediaInfo(mediaList2.get(position),null);
			}
		});
		
		return convertView;
	}
}
