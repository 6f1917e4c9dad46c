/*
 * Lists the device's videos from MediaStore in a grid with thumbnails and mm:ss durations, and
 * forwards one chosen video that passes the size and duration limits to My_Upload_Preview. Four
 * lists (imgs, paths, titles, times) are kept in parallel: addFile appends to all of them or to
 * none, and both the adapter and the click handler read them by the same grid position. initData
 * runs before initView, so the adapter is created over already-filled lists. Nothing refills the
 * lists afterwards.
 */
package com.cyvelix.tv;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class My_Upload_SearchSD extends Activity{
	private ImageButton cancle;
	private GridView list;
	private adapter adapter;
	private SimpleDateFormat sdf;
	private List<Bitmap> imgs = new ArrayList<Bitmap>();
	private List<String> paths = new ArrayList<String>();
	private List<String> titles = new ArrayList<String>();
	private List<String> times = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upload_search);
		initData();
		initView();
		initListener();
	}

	private void initListener() {
		cancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The grid position indexes the parallel lists directly, matching what the adapter
				// drew at that position.
				if (isFileSure(paths.get(position),times.get(position))) {
					Intent intent = new Intent(My_Upload_SearchSD.this, My_Upload_Preview.class);
					// The preview screen receives its input through these static fields, so they
					// are set before startActivity.
					My_Upload_Preview.isFromSD=true;
					My_Upload_Preview.PATH=paths.get(position);
					startActivity(intent);
					// Finishing here removes the picker from the back stack once a video has been
					// accepted.
					finish();
				}
				
			}
		});
		
	}
	
	protected boolean isFileSure(String spath,String stime) {
		boolean flag=false;
		try {
			File file = new File(spath);
			// A limit of zero or less switches its check off. Size is tested before duration, so a
			// file that breaks both limits only shows the size message. The duration string is in
			// milliseconds and is truncated to seconds before the comparison, for example "95999"
			// gives 95.
			if (Constant.UploadSizeLimit > 0 && file.length() > Constant.UploadSizeLimit) {
				Toast.makeText(My_Upload_SearchSD.this, "视频文件过大，请选择其他视频", Toast.LENGTH_LONG).show();
			}
			else if (Constant.UploadTimeLimit > 0 && Integer.parseInt(stime)/1000 > Constant.UploadTimeLimit) {
				Toast.makeText(My_Upload_SearchSD.this, "视频时长过长，请选择其他视频", Toast.LENGTH_LONG).show();
			}else{
				flag=true;
			}
		} catch (Exception e) {
			// A null or non-numeric duration makes parseInt throw. The method then returns false
			// with no toast, so tapping that item does nothing visible.
			e.printStackTrace();
		}
		return flag;
	}

	private void initData() {
		// Formatting a millisecond count as mm:ss in UTC yields the elapsed time, for example
		// 95000 gives "01:35". Hours are dropped, so 3,700,000 ms gives "01:40".
		sdf = new SimpleDateFormat("mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Rows are sorted by title. A null cursor leaves every list empty and the grid blank.
		Cursor mVideoCursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Video.Media.TITLE);
		if (mVideoCursor != null)
		{
			mVideoCursor.moveToFirst();
			for (int i = 0; i < mVideoCursor.getCount(); i++) {
				
				int indexTitle = mVideoCursor.getColumnIndex(MediaStore.Video.Media.TITLE);
				int indexPATH = mVideoCursor.getColumnIndex(MediaStore.Video.Media.DATA);
				int indexTime = mVideoCursor.getColumnIndex(MediaStore.Video.Media.DURATION);
				
				 String strTitle = mVideoCursor.getString(indexTitle);
				 String atrPATH = mVideoCursor.getString(indexPATH);
				 String strTime = mVideoCursor.getString(indexTime);

				 // Rows whose thumbnail cannot be made are dropped inside addFile, so the grid can
				 // show fewer videos than the cursor holds.
				 addFile(atrPATH, strTitle, strTime);
				 
				mVideoCursor.moveToNext();
			}
			mVideoCursor.close();
		}
	}

	private void addFile(String path, String title, String time) {
		// Decoding the thumbnail here is what decides whether the video is listed at all, so a
		// null bitmap must skip all four appends to keep the indexes aligned.
		Bitmap bit = ThumbnailUtils.createVideoThumbnail(path, 3);
		if (bit != null) {
			imgs.add(bit);
			paths.add(path);
			titles.add(title);
			times.add(time);
		}
	}

	private void initView() {
		cancle = (ImageButton) findViewById(R.id.upload_cancle_search);
		list = (GridView) findViewById(R.id.upload_grid);
		adapter = new adapter();
		list.setAdapter(adapter);
		
	}
	class Holder {
		ImageView img;
		TextView time;
	}
	private class adapter extends BaseAdapter {

		@Override
		public int getCount() {
			// paths sets the count; the other three lists have the same length because addFile
			// appends to all four together.
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder hol;
			// A new row view gets its holder stored as its tag; a recycled row reuses the holder
			// and only gets new contents.
			if (convertView == null) {
				hol=new Holder();
				convertView = View.inflate(My_Upload_SearchSD.this, R.layout.upload_search_item, null);
				hol.img = (ImageView) convertView.findViewById(R.id.upload_search_img);
				hol.time = (TextView) convertView.findViewById(R.id.upload_search_time);
				convertView.setTag(hol);
			} else {
				hol=(Holder)convertView.getTag();
			}
			hol.img.setImageBitmap(imgs.get(position));
			try {
				// The duration string is parsed and passed to the date formatter as epoch
				// milliseconds. Integer.parseInt throws NumberFormatException for both null and
				// non-numeric text, and that shows a blank time.
				hol.time.setText(sdf.format(Integer.parseInt(times.get(position))));
			} catch (NumberFormatException e) {
				hol.time.setText("");
			}
			return convertView;
		}
		
	}
}
