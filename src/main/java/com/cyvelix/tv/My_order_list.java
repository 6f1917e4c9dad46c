/*
 * Adapter for the list of subscribed packages. Each row shows the package name, an inner grid of
 * channel buttons backed by My_order_listView_gridView_adapter, and an unsubscribe button. The
 * four lists are parallel by position: listName gives the count and the label, listId gives the
 * package code sent to the server, and listOrderInfo and listOrderNameInfo feed the inner grid.
 * Unsubscribing goes through a confirmation dialog, then an HTTP GET whose JSON reply is checked
 * for reg_result "0" before the order tab reloads.
 */
package com.cyvelix.tv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelix.net.NetworkProber;
import com.cyvelix.util.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class My_order_list extends BaseAdapter {
	private List<String> listId = new ArrayList<String>();
	private List<String> listName = new ArrayList<String>();
	private List<String[]> listOrderInfo = new ArrayList<String[]>();
	private List<String[]> listOrderNameInfo = new ArrayList<String[]>();
	private Context context;
	

	public My_order_list(Context context,List<String> listId,List<String> listName,List<String[]> listOrderInfo,List<String[]> listOrderNameInfo) {
		this.context=context;
		// The caller's lists are stored by reference, replacing the empty initial lists, so later
		// changes the caller makes show up on the next redraw.
		this.listId=listId;
		this.listName=listName;
		this.listOrderInfo=listOrderInfo;
		this.listOrderNameInfo=listOrderNameInfo;
	}

	@Override
	public int getCount() {
		// Only listName sets the count, so the other three lists need at least as many entries, or
		// getView's lookups go out of range.
		return listName.size();
	}

	@Override
	public Object getItem(int position) {
		return listName.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class Holder {
		TextView textView;
		IktvGridView gridView;
		Button button;
		My_order_listView_gridView_adapter gridView_adapter;
	
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		System.out.println("--------getView--------------" + position);
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(context, R.layout.my_order_adapter,null);
			// The white background is applied only when a row view is first created, so a recycled
			// view keeps the background from the position it was created for.
			if(position%2==0){
				convertView.setBackgroundColor(Color.WHITE);
			}
			holder.textView = (TextView) convertView.findViewById(R.id.my_order_item_txt);
			holder.gridView = (IktvGridView) convertView.findViewById(R.id.my_order_grid_view);
			
			holder.textView.setTextColor(Color.rgb(225, 43, 21));
			
			holder.button = (Button) convertView.findViewById(R.id.my_order_item_btn);
			// These loops only print to the log and change nothing.
			for (int i = 0; i < listOrderInfo.get(position).length; i++) {
				System.out.println("----------------listOrderInfo"+listOrderInfo.get(position)[i]);
			}
			
			
			convertView.setTag(holder);
		}else {
			holder=(Holder)convertView.getTag();
		}
		// A new inner adapter is made on every bind, so a recycled row always shows the channels
		// of its current position.
		holder.gridView_adapter= new My_order_listView_gridView_adapter(context, listOrderInfo.get(position),listOrderNameInfo.get(position));
		holder.gridView.setAdapter(holder.gridView_adapter);
		holder.textView.setText(listName.get(position));
		
		// Each bind installs a new listener that captures this position, replacing the one from
		// any earlier position.
		final int po=position;
		holder.button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is built on Tab_My.instance instead of this adapter's context. Any
				// exception while building or showing it is only printed.
				try {
					//退订对话框
					new AlertDialog.Builder(Tab_My.instance).setTitle("提示:").setMessage("是否确认退订" + listName.get(po) + "?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, 	int which) {
							// The request carries the device IMEI, this row's listId as pcode, the
							// app version and the network type from NetworkProber.
							String url = "http://203.0.113.11/lntvclient/android/Reg?code=snowwolf&deviceId=" +
									Constant.IMEI + "&pcode="+listId.get(po)+"&version="+Constant.Version+"&apn=" +NetworkProber.getNet(TVStationExplorer.instance) ;
							SingFinalBitmap.getfh().get(url, new AjaxCallBack<String>() {

								@Override
								public void onSuccess(String url) {
									// The parameter holds the response body. The literal "no" is
									// treated as a transport failure and handed to
									// TVStationExplorer.
									if (!url.equals("no")) {
										List<HashMap<String, String>> maps = JSONUtil.resolveJSON(url);
										if (maps.size() > 0) {
											// Only reg_result "0" in the first parsed object
											// counts as success; an empty list or any other value
											// shows the failure toast.
											if (maps.get(0).get("reg_result").equals("0")) {
												// On success the order tab reloads its data, which
												// rebuilds this list.
												My_Tab_Order.instanse.initDate();
												Toast.makeText(context, "退订成功!", Toast.LENGTH_SHORT).show();
											} else {
												Toast.makeText(context, "退订失败!", Toast.LENGTH_SHORT).show();
											}
										} else {
											Toast.makeText(context, "退订失败!", Toast.LENGTH_SHORT).show();
										}
									} else {
										TVStationExplorer.instance.handleHttpError();
									}
									super.onSuccess(url);
								}
								
							});
							
						}
					}).setNegativeButton("取消", null).create().show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	
		return convertView;
	}
}
