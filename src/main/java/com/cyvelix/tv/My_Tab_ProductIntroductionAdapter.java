/*
 * Binds the product-introduction rows: a red title, a grey description and an order button, read
 * from three parallel lists that it shares by reference with My_Tab_Order. My_Tab_Order refills
 * those lists and then notifies this adapter, so row count and content always follow its latest
 * parse. Pressing a row's button either starts ordering that row's businessId through Tab_My or,
 * when logged out, asks the user to log in.
 */
package com.cyvelix.tv;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 产品介绍适配器
 * 
 */
public class My_Tab_ProductIntroductionAdapter extends BaseAdapter {
	private List<String> yellowText = new ArrayList<String>();// 黄色默认字体
	private List<String> whiteText = new ArrayList<String>();
	private List<String> businessId = new ArrayList<String>();
	Context context;

	public My_Tab_ProductIntroductionAdapter(Context context,
			List<String> yellowText, List<String> whiteText,
			List<String> businessId) {

		this.context = context;
		// These are the caller's list objects, not copies; getCount and getView read whatever the
		// caller last put in them.
		this.yellowText = yellowText;
		this.whiteText = whiteText;
		this.businessId = businessId;

	}

	@Override
	public int getCount() {
		// The row count comes only from yellowText, so whiteText and businessId must be at least
		// as long for getView and the click handler.
		return this.yellowText.size();
	}

	@Override
	public Object getItem(int position) {
		return this.yellowText.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	int posi;

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		System.out.println("-----------position-------------" + position);
		posi = position;

		final Holder holder;
		// Inflates a row once and keeps its views in a Holder on the tag, so recycled rows skip
		// the findViewById lookups.
		if (convertView == null) {
			holder = new Holder();

			convertView = View.inflate(this.context,
					R.layout.productintroductionview, null);

			holder.yellowTextView = (TextView) convertView
					.findViewById(R.id.yellowTextView);
			holder.whiteTextView = (TextView) convertView
					.findViewById(R.id.whiteTextView);

			holder.orderBtn = (Button) convertView
					.findViewById(R.id.adapterOrderBtn);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.yellowTextView.setTextColor(Color.rgb(225, 43, 21));
		holder.yellowTextView.setText(this.yellowText.get(position));

		holder.whiteTextView.setTextColor(Color.rgb(120, 120, 120));
		holder.whiteTextView.setText(this.whiteText.get(position));

		holder.position = position;

		// The position is stored on the button because recycled rows reuse the button; the
		// listener reads it back when clicked instead of capturing a fixed row.
		holder.orderBtn.setTag(position);

		// A new listener is set on every bind, replacing the one from the view's previous row.
		holder.orderBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (TVStationExplorer.login == true) {

					Tab_My.instance.goOrder(businessId.get((Integer) v
							.getTag()));

				} else {

					Toast.makeText(context, "请登录后，再进行订购！", 1).show();
					TVStationExplorer.instance.showLogin();

				}

			}
		});

		return convertView;
	}

	class Holder {
		TextView yellowTextView;
		TextView whiteTextView;
		Button orderBtn;
		int position;
	}

}
