/*
 * Backs the inner grid of one subscription row, with one button per entry of arr, each labelled
 * with that entry. A click looks up the same position in arrName, maps that name to a fixed
 * position in TVStationExplorer.channelList, switches the explorer to its channels tab, and opens
 * that channel in Tab_Channels with the button label. arr sets the count, so arrName must be at
 * least as long.
 */
package com.cyvelix.tv;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.cyvelix.mode.Channel;

public class My_order_listView_gridView_adapter extends BaseAdapter {
	private Context context;
	String[] arr, arrName;
	/**
	 * This field is shared by all buttons and starts at 0. A name that matches none of the
	 * branches keeps the last value set, so it opens channel 0 on a first click or the previously
	 * chosen channel after that.
	 */
	int index;

	public My_order_listView_gridView_adapter(Context context, String[] arr,String[] arrName) {
		this.context = context;
		this.arr = arr;
		this.arrName=arrName;
	}

	@Override
	public int getCount() {
		return arr.length;
	}

	@Override
	public Object getItem(int position) {
		return arr[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class Holder {
		Button button;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(context, R.layout.my_order_gridview_adapter, null);
			holder.button = (Button) convertView.findViewById(R.id.my_order_gridview_adapter_item_btn);

			convertView.setTag(holder);
		}else{
			holder=(Holder)convertView.getTag();
		}
		// The label comes from arr, while the click logic reads arrName, so the two arrays can
		// show one text and route by another.
		holder.button.setText(arr[position]);



		holder.button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				final String btnBaseName=arrName[position];
				// Fourteen fixed names map to positions 0 to 13 in channelList, so this chain has
				// to follow that list's order.
				if (btnBaseName.equals("焦点")) {
					index = 0;
				} else if (btnBaseName.equals("影视")) {
					index = 1;
				} else if (btnBaseName.equals("娱乐")) {
					index = 2;
				} else if (btnBaseName.equals("体育")) {
					index = 3;
				} else if (btnBaseName.equals("直播")) {
					index = 4;
				} else if (btnBaseName.equals("拍客")) {
					index = 5;
				} else if (btnBaseName.equals("沃影")) {
					index = 6;
				} else if (btnBaseName.equals("辽宁先锋")) {
					index = 7;
				} else if (btnBaseName.equals("教育")) {
					index = 8;
				} else if (btnBaseName.equals("民心网")) {
					index = 9;
				} else if (btnBaseName.equals("帮女郎")) {
					index = 10;
				} else if (btnBaseName.equals("体育在线")) {
					index = 11;
				} else if (btnBaseName.equals("乐活工地")) {
					index = 12;
				} else if (btnBaseName.equals("听书")) {
					index = 13;
				} 
				
				// The tab switch comes before gotoChannel, so the channel opens inside the tab
				// that is now shown.
				TVStationExplorer.instance.showChannelsTabByTag();
				Channel channel = TVStationExplorer.instance.channelList.get(index);
				String btnName=arr[position];
				Tab_Channels.instance.gotoChannel(channel, btnName);
			}
		});
		return convertView;
	}
}
