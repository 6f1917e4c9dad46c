/*
 * Supplies promotion items to the Iktv gallery, each as a full-size ImageView whose act_logo image
 * is loaded through SingFinalBitmap and whose item is stored under the AD_KEY tag.
 */
package com.cyvelix.tv;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.torrono.imusic.kalaok.model.PopularizeInfo;

import java.util.ArrayList;

public class IktvGalleryAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<PopularizeInfo> m_popularize_list;
	public IktvGalleryAdapter(final Context c,ArrayList<PopularizeInfo> m_popularize_list) {
		context = c;
		this.m_popularize_list = m_popularize_list;
	}

	public int getCount() {
		return m_popularize_list.size();
	}

	public PopularizeInfo getItem(int position) {
		// Returns null when the list is empty or the position equals the size; any other
		// out-of-range position throws from get.
		return m_popularize_list.size()==0?null:m_popularize_list.size()==position?null:m_popularize_list.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// Image and tag are set only when a new view is made; a passed-in convertView is returned
		// as it is.
		if(convertView == null){
			ImageView image = new ImageView(context);
			
			convertView = image;
			
			Gallery.LayoutParams params = new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,Gallery.LayoutParams.FILL_PARENT);
			convertView.setLayoutParams(params);	
			SingFinalBitmap.getfb().display((ImageView) convertView, m_popularize_list.get(position).act_logo);
			((ImageView) convertView).setAdjustViewBounds(true);
			((ImageView) convertView).setScaleType(ImageView.ScaleType.FIT_XY);
			convertView.setTag(R.id.AD_KEY, m_popularize_list.get(position));
		}
		
		return convertView;
	}

}
