/*
 * Binds a list of media items to list rows that show an icon, a title, a length or episode count,
 * and a posting time. getView reuses recycled row views through a ViewHolder stored in the view
 * tag. It loads the icon through FinalBitmap and may shorten a long posting time inside the item
 * itself. The adapter works directly on the list reference it is given.
 */
package com.cyvelix.tv;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelix.mode.MediaInterface;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 视频的适配器
 * 
 * 
 */
public class MediaWatchAdapter extends BaseAdapter {
	protected Context mContext;
	protected List<MediaInterface> mediaList;
	protected FinalBitmap fb;
	public long loadTime;

	public MediaWatchAdapter(Context context, List<MediaInterface> list,
			ListView mainlistview, FinalBitmap fb) {
		mContext = context;
		this.mediaList = list;
		this.fb = fb;
	}

	/**
	 * 
	 * @param tv_result_num
	 *            搜索结果数量
	 */
	public MediaWatchAdapter(Context context, List<MediaInterface> list,
			ListView mainlistview, FinalBitmap fb,
			OnClickPlayListener listener, TextView tv_result_num) {
		mContext = context;
		this.mediaList = list;
		this.fb = fb;
	}

    @Override
	public int getCount() {
		return mediaList.size();
	}

	@Override
	public Object getItem(int arg0) {
		// An empty list yields null; any other out-of-range index throws from List.get.
		if (mediaList.size() == 0) {
			return null;
		} else {
			return mediaList.get(arg0);
		}
	}

	@Override
	public long getItemId(int arg0) {
		// The row position doubles as the id.
		return arg0;
	}

	/**
	 * Holds one row's child views, so each recycled row is searched with findViewById only once.
	 */
	public class ViewHolder {
		ImageView icon;
		TextView timelength;
		TextView title;
		TextView puttime;
		RelativeLayout load;
		int position;

	}

	public interface OnClickPlayListener { // 自定义回调接口
		public void onClickPlayListener(MediaInterface media);
	}

	@Override
	public View getView(int position, View convertview, ViewGroup arg2) {
		ViewHolder holder;
        Log.i("getView", position+"");
		if (null == convertview) { // 缓存如果为空
			convertview = View.inflate(mContext, R.layout.watchmedia_item_info,
					null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertview.findViewById(R.id.icon);
			holder.title = (TextView) convertview.findViewById(R.id.title);
			holder.timelength = (TextView) convertview
					.findViewById(R.id.timelength);
			holder.puttime = (TextView) convertview.findViewById(R.id.puttime);
			holder.load = (RelativeLayout) convertview
					.findViewById(R.id.loaddata); // 加载图标

			// Storing the holder in the tag lets the else branch recover it for recycled rows.
			convertview.setTag(holder);

		} else {
			holder = (ViewHolder) convertview.getTag();
		}
		final MediaInterface media = mediaList.get(position);
		

		// Recycled rows may carry a visible loader, so it is hidden on every bind.
		holder.load.setVisibility(View.GONE); // 隐藏加载图标

		holder.title.setText(media.getTitle());
		Integer playNum = media.getPlaynum();
		
		fb.display(holder.icon, media.getIconPath());
		
		// A non-null, nonzero episode count marks a series; otherwise the item's time length is
		// shown.
		if (null != playNum && playNum != 0) {
			holder.timelength.setText("总集数：" + playNum); // timelength代表播放长度，即有多少集
		} else {
			holder.timelength.setText(media.getTimeLength()); // 电影的时间长度
		}

		String puttime = media.getPuttime();

		// Strings over 20 characters are cut to their first 15 and written back to the item. A
		// 25-character time becomes 15 characters and stays short on later binds.
		if (puttime.length() > 20) {
			media.setPuttime(puttime.substring(0, 15)); // 设置日期的长度
		}

		holder.puttime.setText(media.getPuttime());

		return convertview;
	}

}
