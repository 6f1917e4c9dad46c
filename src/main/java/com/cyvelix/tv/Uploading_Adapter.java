/*
 * Lists videos waiting to upload. Each row shows a preview bitmap, title, progress bar, a
 * percentage text and a button that pauses or restarts the upload. The item list is a static
 * field, so the upload code and this adapter work on the same objects. Rows carry the tags
 * position+"length" and position+"bar", so addRate and turnColor can find the live views through
 * listView.findViewWithTag and update them without rebinding. Text updates from addRate are posted
 * through the handler.
 */
package com.cyvelix.tv;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvelix.mode.UploadFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Uploading_Adapter extends BaseAdapter {

	Context context;
	ListView listView;
	public Handler handler;

	/**
	 * This list is static, so it outlives any one adapter; the positions used in the view tags and
	 * by turnColor index into it.
	 */
	public static List<UploadFile> files = new ArrayList<UploadFile>();

	public Uploading_Adapter(Context context, ListView listView) {

		Log.i("uploading_adapter", "oncreate");
		this.context = context;
		this.listView = listView;

		// Message 2 carries the TextView in obj and the percentage in arg1; because the no-arg
		// Handler binds to the looper of the thread running the constructor, the adapter must be
		// built on the UI thread for the text update to run there.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 2:
					((TextView) msg.obj).setText("已上传:" + msg.arg1 + "%");
				}
			}
		};
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(context, R.layout.upload_list_items, null);
			holder.img = (ImageView) convertView.findViewById(R.id.upload_list_img);
			holder.title = (TextView) convertView.findViewById(R.id.upload_item_title);
			holder.length = (TextView) convertView.findViewById(R.id.upload_item_timeLength);
			holder.bar = (ProgressBar) convertView.findViewById(R.id.upload_item_bar);
			holder.btn = (ImageButton) convertView.findViewById(R.id.upload_item_btn);
			holder.over = (TextView) convertView.findViewById(R.id.upload_item_over);
			holder.uploadTime = (TextView) convertView.findViewById(R.id.upload_item_uploadTime);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final UploadFile file = files.get(position);
		holder.img.setImageBitmap(file.getPreviewImg());
		holder.title.setText(file.getTitle());

		holder.bar.setVisibility(View.VISIBLE);
		holder.btn.setVisibility(View.VISIBLE);
		holder.over.setVisibility(View.GONE);
		holder.uploadTime.setVisibility(View.GONE);

		// Each tag includes the position: row 3 gets "3length" and "3bar". Rebinding a recycled
		// row overwrites its tags, so findViewWithTag only matches the row currently showing that
		// position.
		holder.length.setTag(position + "length");
		holder.bar.setTag(position + "bar");

		holder.length.setTextColor(file.getColor());
		if (file.isUploading()) {
			holder.btn.setImageResource(R.drawable.pause_button);
		} else {
			holder.btn.setImageResource(R.drawable.upload_button);
		}
		// A rate of 0 shows the waiting label; a rate of 45 shows the uploaded label with 45% and
		// sets the bar to 45.
		if (file.getRate() == 0) {
			holder.length.setText("等待上传");
		} else {
			holder.length.setText("已上传:" + file.getRate() + "%");
		}
		holder.bar.setProgress(file.getRate());

		holder.btn.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A click on a running upload pauses it. At rate 0, the pending notification for
				// the item's DB id is removed through TVStationExplorer. Otherwise the item is
				// locked, and the restart branch below refuses a locked item.
				if (file.isUploading() && file.getRate() < 100) {
					if (file.getRate() == 0) {
						TVStationExplorer.instance.DelNotification(file.getDBid());
					} else {
						file.setLock(true);
					}

					file.setUploading(false);
					((ImageButton) v).setImageResource(R.drawable.upload_button);
					// The text turns red to mark a paused item; turnColor also stores the color on
					// the item, so getView reapplies it after scrolling.
					turnColor(file.getPosition(), Color.RED);

					// A non-cancelable dialog stays up for five seconds, until a Timer dismisses
					// it, to keep the user from tapping again in that time.
					final Dialog alertDialog = new AlertDialog.Builder(context).setMessage("视频上传已暂停，请勿重复操作").setCancelable(false).create();
					alertDialog.show();
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							alertDialog.dismiss();
						}
					}, 5000);
				} else if (!file.isLock() && file.getRate() < 100) {

					((ImageButton) v).setImageResource(R.drawable.pause_button);

					// A restart sets the uploaded size back to 0 before handing the file to
					// TVStationExplorer.upload. Items at 100%, or locked and not uploading, match
					// neither branch, so the click does nothing.
					file.setUploadedSize(0);
					TVStationExplorer.instance.upload(file);
					turnColor(file.getPosition(), Color.WHITE);

					final Dialog alertDialog = new AlertDialog.Builder(context).setMessage("视频上传已开始，请勿重复操作").setCancelable(false).create();
					alertDialog.show();
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							alertDialog.dismiss();
						}
					}, 5000);
				}

			}
		});

		return convertView;
	}

	/**
	 * The color is stored on the list item first, so it survives even when the row is off screen
	 * and findViewWithTag returns null.
	 */
	protected void turnColor(int position, int color) {
		files.get(position).setColor(color);
		TextView textView = (TextView) listView.findViewWithTag(position + "length");
		if (textView != null) {
			textView.setTextColor(color);
		} else {
			Log.i("txt-length", position + "");
		}
	}

	/**
	 * position is a string that concatenates into the same tag built in getView; rows not on
	 * screen have no tagged view, so they are skipped.
	 */
	public void addRate(String position, int rate) {
		TextView length = (TextView) listView.findViewWithTag(position + "length");
		ProgressBar bar = (ProgressBar) listView.findViewWithTag(position + "bar");
		if (length != null) {
			Message msg = new Message();
			msg.what = 2;
			msg.obj = length;
			msg.arg1 = rate;

			handler.sendMessage(msg);

			bar.setProgress(rate);
		}

	}

	class Holder {
		ImageView img;
		TextView title;
		TextView length;
		TextView uploadTime;
		ProgressBar bar;
		TextView over;
		ImageButton btn;
	}

}
