/*
 * Shows the media items being downloaded as list rows, each with an icon, a title, a progress bar
 * and a start/pause button. Binding a row in getView works out its percentage from downloaded
 * bytes over file size, starts or resumes its HttpDownloader, and sets the button's keyed tag to
 * say whether the next click starts or pauses. Progress callbacks go through updateProgressBar,
 * which finds the bar by the tag id+"pro" and, at 100, removes the item on the UI thread. Before
 * each start, a play URL is looked up on a single background thread and written into the media
 * item.
 */
package com.cyvelix.tv;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelix.download.HttpDownloader;
import com.cyvelix.mode.MediaInterface;
import com.cyvelix.mode.Video;
import com.cyvelix.mode.VideoResolver;
import com.cyvelix.net.NetworkProber;
import com.cyvelix.util.GetUrl;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.FinalBitmap;

public class DownloadAdapter extends BaseAdapter {
	/** 下载列表List  **/
	private List<MediaInterface> mdownList;
	
	class ViewHolder {
		/**
		 * Kept so the button's click listener can map a recycled row back to the item it currently
		 * shows.
		 */
		public int position;	//列表项的位置
		ImageButton down_pause;
		ProgressBar probar;
		TextView name;
		ImageView icon;
	}
    
	private Context mContext;
	private ListView listView;
	private  FinalBitmap fb ;
	/**
	 * One thread, so URL lookups from getDownloadurl run one at a time in the order they were
	 * submitted.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(1); 
	
	public DownloadAdapter(Context context, List<MediaInterface> downList,ListView listView, 
			FinalBitmap fb) {
		mContext = context;
		mdownList = downList;
		
		this.listView = listView;
		this.fb = fb;
	}
	
	@Override
	public int getCount() {
		return mdownList.size();
	}
	
	@Override
	public Object getItem(int position) {
		// An empty list gives null rather than an exception; a non-empty list still throws for an
		// index out of range.
		return mdownList.size() ==0?null:mdownList.get(position);
	}
    
	@Override
	public long getItemId(int position) {
		return position;
	}
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder  holder;
		final MediaInterface media = mdownList.get(position);
		
		if (convertView == null) {
			holder = new ViewHolder();  
			convertView = View.inflate(mContext, R.layout.download_item_info, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.down_pause = (ImageButton)convertView.findViewById(R.id.down_pause);
			holder.probar = (ProgressBar)convertView.findViewById(R.id.downloadProgressBar);
			holder.probar.setIndeterminate(false);
			holder.probar.setIndeterminate(false);
			holder.probar.setVisibility(View.VISIBLE);
			
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder)convertView.getTag();
		}
		
		fb.display(holder.icon, media.getIconPath());
		holder.name.setText(media.getTitle());
		// These tags let updateProgressBar, refreshIcon and the completion code find a row's views
		// from a media id alone; the "pro" and "icon" suffixes keep the string tags apart from
		// each other and from the Integer id on the button.
		holder.probar.setTag(media.getId()+"pro");
		holder.icon.setTag(media.getId()+"icon");
		
		//计算下载的值，下载的文件/总的文件
		int pos = 0;
		// A zero size counts as 0% and avoids dividing by zero.
		if(media.getFilesize()==0){
			pos = 0;
		}else {
			// Widening to long before multiplying keeps the product in range for large files; e.g.
			// 50,000,000 downloaded of 200,000,000 gives 5,000,000,000 / 200,000,000 = 25.
			pos = (int) ((long) media.getDownloaded() * 100 / media.getFilesize());
		}
		holder.probar.setProgress(pos);
		holder.down_pause.setTag(media.getId());
		holder.position = position;
		
		// Binding an unfinished row starts its download if it has no downloader yet, or resumes it
		// if it is still marked as downloading. A paused item stays paused on rebind.
		if(pos < 100) {
			holder.probar.setVisibility(View.VISIBLE);
			//下载
			MediaInterface downloadMedia = mdownList.get(holder.position);
			// A row with no downloader yet is started and marked as downloading, so the branch
			// below then shows the pause image.
			if (downloadMedia.getHttpDownloader() == null || media.getIsDowning()) {
				downLoad(downloadMedia);
				media.setIsDowning(true);
			}
			if(media.getIsDowning())  {
				holder.down_pause.setVisibility(View.VISIBLE);
				holder.down_pause.setImageResource(R.drawable.pause_button);
				// The keyed tag holds what the next click does: true starts or resumes the
				// download, false pauses it.
				holder.down_pause.setTag(R.drawable.download_button, false);
				
			} else {
				holder.down_pause.setVisibility(View.VISIBLE);
				holder.down_pause.setImageResource(R.drawable.download_button);
				holder.down_pause.setTag(R.drawable.download_button, true);
			}
		} else if(pos == 100) {
			holder.down_pause.setImageResource(R.drawable.touming);
			holder.probar.setVisibility(View.GONE);
		} else {
			holder.down_pause.setVisibility(View.INVISIBLE);
			holder.probar.setVisibility(View.VISIBLE);
		}
		holder.down_pause.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The holder was set on the inflated row root, so this works only while the button
				// is a direct child of that root.
				ViewHolder holder = (ViewHolder)((View)v.getParent()).getTag();
				// Read through the holder rather than the captured position, so a recycled row
				// acts on the item it shows now.
				final MediaInterface downloadMedia = mdownList.get(holder.position);
				//计算下载的值，下载的文件/总的文件
				int posClick = 0;
				if(downloadMedia.getFilesize()==0){
					posClick = 0;
				}else {
					posClick = (int) ((long) downloadMedia.getDownloaded() * 100 / downloadMedia.getFilesize());
				}
				
				if(posClick == 100) {
					TVStationExplorer.openMediaURL(mContext,downloadMedia.getPlayFilePath());
				} else {
					if((Boolean) v.getTag(R.drawable.download_button))  {
						playDownload(v, downloadMedia);
					} else {
						pauseDownload(v, downloadMedia);
					}
				}
			}
		});
		
		return convertView;
	}

	/**
	 * Asks for the URL, then either creates a downloader whose progress goes to updateProgressBar
	 * or resumes the existing one; the downloading flag is left to the caller.
	 */
	private void downLoad(final MediaInterface downloadMedia) {
		//下载地址
		getDownloadurl(downloadMedia);
		
		HttpDownloader download = downloadMedia.getHttpDownloader();
		if(download == null){
			download = new HttpDownloader(mContext, downloadMedia, 
					new HttpDownloader.DownloadProgressListener() {
						@Override
						public void downloadProgressListener(int id, int pro) {
							updateProgressBar(id,pro);
						}
					});	
			downloadMedia.setHttpDownloader(download);
		} else {
			download.resume();
		}
	}
	
	/**
	 * Same start/resume path as downLoad, but it also flips the button to pause, marks the item as
	 * downloading and shows a toast.
	 */
	public void playDownload(View v, final MediaInterface downloadMedia) {
		
		//下载地址
		getDownloadurl(downloadMedia);
		
		HttpDownloader download = downloadMedia.getHttpDownloader();
		v.setTag(R.drawable.download_button, false);
		downloadMedia.setIsDowning(true);
		((ImageView)v).setImageResource(R.drawable.pause_button);
		Toast.makeText(mContext, "开始下载\n\n请耐心等待...", Toast.LENGTH_SHORT).show();
		if(download == null){
			download = new HttpDownloader(mContext, downloadMedia, 
					new HttpDownloader.DownloadProgressListener() {
						@Override
						public void downloadProgressListener(int id, int pro) {
							updateProgressBar(id,pro);
						}
					});	
			downloadMedia.setHttpDownloader(download);
		} else {
			download.resume();
		}
	}

	/**
	 * The flag is cleared only when a downloader exists, but the button always goes back to the
	 * start state.
	 */
	public void pauseDownload(View v, final MediaInterface downloadMedia) {
		HttpDownloader download = downloadMedia.getHttpDownloader();
		if(download != null){
			downloadMedia.setIsDowning(false);
			download.pause();
		}
		
		v.setTag(R.drawable.download_button, true);
		((ImageView)v).setImageResource(R.drawable.download_button);
	}
	
	void BitmapSaveFille(String file,Bitmap map){
		
	}
	
	/**
	 * 更新下载进度条
	 * @param id
	 * @param progress
	 */
	public void updateProgressBar(final int id, int progress){
		Log.v("updateProgressBar", progress +"");
		// Null when no visible row shows this id; that update is then lost for the view, and a
		// later rebind works the value out again from the media item.
		ProgressBar probar = (ProgressBar) listView.findViewWithTag(id+"pro");
		if(probar != null ) {
			probar.setProgress( progress);
		}
			
			if (progress == 100)  {
				// The list is changed on the UI thread, where its ListView is told.
				((Activity)mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						//下载完成后，从下载中去到此项，
						for(int i = 0; i < mdownList.size(); i++) {
							if(mdownList.get(i).getId() == id){
								mdownList.remove(i);
								i--;
							}
						}
						notifyDataSetChanged();
						Toast.makeText(mContext, "下载完成\n\n单击即可播放", Toast.LENGTH_SHORT).show();
						// The button's tag is the Integer id, so it is found only if some row
						// still shows that id after the removal.
						ImageButton down_pause = (ImageButton) listView.findViewWithTag(id);
						if (down_pause != null) {
							down_pause.setImageResource(R.drawable.touming);
							down_pause.setVisibility(View.VISIBLE);
						}
					}
				});
				return;
			}
	}
	
	/**
	 * Replaces the list reference rather than copying it, then rebinds all rows.
	 */
	public void updatelist(List<MediaInterface> downList){
		mdownList = downList;
		notifyDataSetChanged();
	}
	
	public void refreshIcon(int id, Bitmap bitmap) {
		ImageView imageView = (ImageView) listView.findViewWithTag(id+"icon");
		if (imageView != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
	
	/**
	 * Builds a query from the device id, network type, app version and video id. A "no" reply, or
	 * a reply without a play URL, leaves the item's download URL unchanged; otherwise the URL is
	 * written on the executor thread.
	 */
	private void getDownloadurl(final MediaInterface media) {
		executorService.execute(new Runnable() {
			@Override
			public void run(){
				String path = "http://203.0.113.10/lntvclient/android/PlayVideo"
						+ "?code=snowwolf" + "&deviceId=" + Constant.IMEI
						+ "&apn=" + NetworkProber.getNet(TVStationExplorer.instance)
						+ "&version=" + Constant.Version + "&videoid=" + media.getId();
				
				String result = GetUrl.doGet(mContext, path);
				if (!result.equals("no")) {
					Video video = VideoResolver.resolveVideo(result);
					if (video != null && video.getPlayUrl() != null) {
						media.setDownloadUrl(video.getPlayUrl());
					}
				}
			}
		});
	}

}
