/*
 * Fills a ListView with videos that have already been uploaded. Each row shows a thumbnail loaded
 * through FinalBitmap, the title, duration, upload time and a review-status label. getView reuses
 * rows through a Holder stored as the view tag and hides the progress bar. Only for status "1"
 * does it show a play button, which hands the play URL to an external video player.
 */
package com.cyvelix.tv;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelix.mode.UploadFile;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class Upload_Adapter  extends BaseAdapter{
	Context context;
	
	private FinalBitmap fb;
	/**
	 * The constructor replaces this with the caller's own list reference, so the adapter and
	 * caller share one list, and any change to it shows after notifyDataSetChanged.
	 */
	public List<UploadFile> mediaList = new ArrayList<UploadFile>();
	
	public Upload_Adapter(Context context, List<UploadFile> mediaList, ListView listView, FinalBitmap fb){
		this.context = context;
		this.mediaList = mediaList;
		this.fb = fb;
	}
	
	
	@Override
	public int getCount() {
		return mediaList.size();
	}

	@Override
	public Object getItem(int position) {
		return mediaList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView == null){
			holder = new Holder();
			convertView = View.inflate(context, R.layout.upload_list_items, null);
			holder.img = (ImageView) convertView.findViewById(R.id.upload_list_img);
			holder.title = (TextView) convertView.findViewById(R.id.upload_item_title);
			holder.length = (TextView) convertView.findViewById(R.id.upload_item_timeLength);
			holder.bar = (ProgressBar) convertView.findViewById(R.id.upload_item_bar);
			holder.btn = (ImageButton) convertView.findViewById(R.id.upload_item_btn);
			holder.over = (TextView)convertView.findViewById(R.id.upload_item_over);
			holder.uploadTime = (TextView) convertView.findViewById(R.id.upload_item_uploadTime);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		final UploadFile media = mediaList.get(position);
		// Every row is reset to the finished-upload look, because a reused row may still hold the
		// button or bar state of another item; hiding the button here keeps a non-approved row
		// from showing a play button it inherited.
		holder.bar.setVisibility(View.GONE);
		holder.over.setVisibility(View.VISIBLE);
		holder.btn.setVisibility(View.GONE);
		holder.uploadTime.setText("上传时间:"+media.getUploadTime());
		fb.display(holder.img, media.getImgUrl());
		holder.title.setText(media.getTitle());
		holder.length.setText("时长:"+media.getStime());
		// The status string picks the label: "2" and "3" show two review-stage texts, "0" shows
		// the failure text supplied with the item, and "1" shows the approved text plus the play
		// button; any other value leaves the label text untouched.
		if(media.getVideoStatus().equals("2")){
			holder.over.setText("待审核");
		}else if(media.getVideoStatus().equals("0")){
			holder.over.setText(media.getFailInfo());
		}else if(media.getVideoStatus().equals("3")){
			holder.over.setText("审核中");
		}else if(media.getVideoStatus().equals("1")){
			holder.over.setText("已通过");
			holder.btn.setVisibility(View.VISIBLE);
			holder.btn.setImageResource(R.drawable.play_selector);
			// The listener captures this row's item, so a click always targets the item the row
			// was last bound to.
			holder.btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(media.getPlayUrl() != null){
						Intent intent = new Intent(Intent.ACTION_VIEW);   
						Uri uri = Uri.parse(media.getPlayUrl());  
						intent.setDataAndType(uri, "video/*");   
						context.startActivity(intent);  
					}else{
						Toast.makeText(TVStationExplorer.instance, "暂无播放地址", 1000).show();
					}
				}
			});
		}
		
		return convertView;
	}
	
	 class Holder{
		ImageView img;
		TextView title;
		TextView length;
		TextView uploadTime;
		ProgressBar bar;
		ImageButton btn;
		TextView over;
	}
	

}
