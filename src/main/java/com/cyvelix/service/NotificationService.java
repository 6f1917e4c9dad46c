/*
 * Shows upload progress notifications for a bound client. A client binds, calls initData on
 * MyBinder to store the context, package name and NotificationManager, then calls addNotification
 * to post a waiting entry and notifyNotification to start a thread that refreshes it from an
 * UploadFile every three seconds. All entries share the single n field, so each addNotification
 * call replaces the object that running refresh threads modify.
 */
package com.cyvelix.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.cyvelix.mode.UploadFile;
import com.cyvelix.tv.TVStationExplorer;

import io.vov.vitamio.R;

public class NotificationService extends Service {
	/**
	 * Returned from onBind; its methods use the fields below, so initData must run before any
	 * other binder call.
	 */
	MyBinder binder = new MyBinder();
	
	Notification n;
	NotificationManager nm;
	Context Scontext;
	String SpackName;
	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}
	public class MyBinder extends Binder {
		public void initData(Context context,String packName)
		{
			Scontext=context;
			SpackName=packName;
			nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		public void addNotification(int id,int rate,String name)
		{
			// rate fills a progress bar whose maximum is 100; tapping the entry opens
			// TVStationExplorer with the upload extra set.
			n=new Notification(R.drawable.ic_launcher, "新的上传任务", System.currentTimeMillis());
			n.contentView=new RemoteViews(SpackName,com.cyvelix.tv.R.layout.notification);
			n.contentView.setProgressBar(com.cyvelix.tv.R.id.notification_bar, 100, rate, false);
			n.contentView.setTextViewText(com.cyvelix.tv.R.id.notification_rate, "等待上传...");
			n.contentView.setTextViewText(com.cyvelix.tv.R.id.notification_title, name);
			Intent intent=new Intent(Scontext,TVStationExplorer.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("upload", true);
			// The id is also the PendingIntent request code, so each upload keeps its own pending
			// intent, and FLAG_UPDATE_CURRENT refreshes its extras.
			n.contentIntent=PendingIntent.getActivity(Scontext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			nm.notify(id, n);
		}
		public void delNotification(int id)
		{
			nm.cancel(id);
		}
		public void notifyNotification(final UploadFile file)
		{
			new Thread(){
				public void run()
				{
					// Refreshes are posted under file.getDBid(), so they reach the entry from
					// addNotification only when that call used the same id.
					while (file.isUploading() && file.getRate()!=100)
					{
						n.contentView.setTextViewText(com.cyvelix.tv.R.id.notification_title, file.getTitle());
						n.contentView.setProgressBar(com.cyvelix.tv.R.id.notification_bar, 100, file.getRate(), false);
						n.contentView.setTextViewText(com.cyvelix.tv.R.id.notification_rate, 
								"进度:"+file.getRate()+"%");
						nm.notify(file.getDBid(), n);
						try {
							sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					//上传结束，显示最终状态
					if(!TVStationExplorer.instance.isFinishing()) {
						if(file.getRate()==100) {
							n.contentView.setTextViewText(com.cyvelix.tv.R.id.notification_title, file.getTitle());
							n.contentView.setProgressBar(com.cyvelix.tv.R.id.notification_bar, 100, 100, false);
							n.contentView.setTextViewText(com.cyvelix.tv.R.id.notification_rate, "上传完毕");
						}else {
							n.contentView.setTextViewText(com.cyvelix.tv.R.id.notification_rate, "上传失败");
						}
						n.flags=Notification.FLAG_AUTO_CANCEL;
						nm.notify(file.getDBid(), n);
					}
				}
			}.start();
		}
	}
	@Override
	public void onCreate() {
		super.onCreate();
	}
	@Override
	public void onDestroy() {
		try {
			// Exceptions are ignored, such as when initData was never called and nm is null.
			nm.cancelAll();
		} catch (Exception e) {
		}
		super.onDestroy();
	}

}
