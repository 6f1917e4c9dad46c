/*
 * Adapts a list of media entries for a grid or list view. Each entry becomes a row with icon,
 * title, length or episode count, and post time, and a non-empty list gets one extra trailing
 * "load more" row. getCount adds the slot for that footer, and getView finds it by comparing the
 * position with getCount() - 1. When the footer is bound at position 6 or later, the hosting
 * screen, identified through the context, is asked to fetch more, so scrolling to the end drives
 * paging. Rows are recycled through a ViewHolder kept as the view's tag.
 */
package com.cyvelix.tv;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelix.mode.MediaInterface;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class MediaGriddViewAdapter extends BaseAdapter {
	protected Context mContext;
	protected List<MediaInterface> mediaList;
	protected FinalBitmap fb;
	public long loadTime;

	/**
	 * Grid variant: the grid argument is not stored; only the context, list and bitmap loader are
	 * kept.
	 */
	public MediaGriddViewAdapter(Context mContext, List<MediaInterface> mediaList, GridView mrelatedList, FinalBitmap fb) {
		this.mContext = mContext;
		this.mediaList = mediaList;
		this.fb = fb;
	}

	/**
	 * List variant: the listener and result-count view are accepted but not stored.
	 */
	public MediaGriddViewAdapter(Context mContext, List<MediaInterface> mediaList, ListView mrelatedList, FinalBitmap fb,
			OnClickPlayListener onClickPlayListener, TextView resultNumView) {
		this.mContext = mContext;
		this.mediaList = mediaList;
		this.fb = fb;
	}

	@Override
	public int getCount() {
		// Example: 10 entries give 11 rows, the last being the footer; an empty list gives 0 rows,
		// so no footer appears.
		int check = mediaList.size();
		if (check != 0)
			return check + 1;
		return check;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for an empty list; otherwise the position goes straight to the list.
		return mediaList.size() == 0 ? null : mediaList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up only for a freshly inflated row. A recycled row may have been
		// either kind, so both branches below set the visibility of both layouts.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.media_grid_view_item_info, null);
			holder = new ViewHolder();
			holder.mediaInfo = (RelativeLayout) convertView.findViewById(R.id.mediainfo);

			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.timelength = (TextView) convertView.findViewById(R.id.timelength);
			holder.puttime = (TextView) convertView.findViewById(R.id.puttime);
			holder.playBt = (ImageButton) convertView.findViewById(R.id.play_round);
			holder.load = (RelativeLayout) convertView.findViewById(R.id.loaddata);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (position == getCount() - 1) {// 加载更多数据...
			holder.load.setVisibility(View.VISIBLE);
			holder.mediaInfo.setVisibility(View.GONE);
			((TextView) holder.load.findViewById(R.id.loadinfo)).setText("上推加载更多...\n最后加载：" + Constant.get_system_time());
			// With fewer than six rows (five or fewer entries) the load prompt stays hidden.
			if (getCount() < 6) {
				holder.load.setVisibility(View.GONE);
			}
			// Paging starts only when at least six entries are loaded. Singleton screens are
			// matched by identity and detail screens by type.
			if (position > 5) {
				if (mContext == Media_List.instance) {
					((Media_List) mContext).snedLoadDataMsg();
				} else if (mContext instanceof MediaInfoSingle) {
					((MediaInfoSingle) mContext).snedGetAboutMsg();
				} else if (mContext instanceof MediaInfoTV) {
					((MediaInfoTV) mContext).snedGetAboutMsg();
				} else if (mContext instanceof MediaInfoUGC) {
					((MediaInfoUGC) mContext).snedGetAboutMsg();
				} else if (mContext == Tab_Search.instance) {
					((Tab_Search) mContext).snedLoadDataMsg();
				} else if (mContext == My_Tab_Favorites.instance) {
					((My_Tab_Favorites) mContext).snedLoadDataMsg();
				}
			}
		} else {
			final MediaInterface media = mediaList.get(position);
			holder.mediaInfo.setVisibility(View.VISIBLE);
			holder.load.setVisibility(View.GONE);
			holder.title.setText(media.getTitle());

			Integer playnum = media.getPlaynum();
			fb.display(holder.icon, media.getIconPath());
			// A nonzero episode count replaces the time-length text.
			if (playnum != null && playnum != 0) {
				holder.timelength.setText("总集数：" + playnum);
				holder.playBt.setVisibility(View.GONE);
			} else {
				holder.timelength.setText(media.getTimeLength());
			}
			holder.puttime.setText(media.getPuttime());
			holder.playBt.setVisibility(View.INVISIBLE);
			if (TVStationExplorer.instance.channelList != null && media.getChannel().equals(TVStationExplorer.instance.channelList.get(1).getName())
					&& media.getPlaynum() > 0) {
				holder.playBt.setVisibility(View.INVISIBLE);
			}
			// The click handler passes the captured media and the context to Media_Info.playMedia.
			holder.playBt.setTag(media);
			holder.playBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Media_Info.playMedia(mContext,media);
				}
			});
		}
		return convertView;
	}

	public interface OnClickPlayListener {
		void onClickPlayListener(MediaInterface media);
	}

	public class ViewHolder {
		RelativeLayout mediaInfo;
		RelativeLayout load;
		int position;
		ImageView icon;
		TextView title;
		TextView timelength;
		TextView puttime;
		ImageButton playBt;
	}
}
