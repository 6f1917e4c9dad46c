/*
 * Application subclass of ACKApplication. At startup it stores itself in a static field,
 * configures the Universal Image Loader with a disk cache, starts JPush, gives AQUtility the
 * application context, and creates a XiaoWoApplication and calls its set. getApplication returns
 * that static field, which is null before onCreate runs and after onTerminate.
 */
package com.cyvelix.tv;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.androidquery.util.AQUtility;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.torrono.imusic.kalaok.application.ACKApplication;

import java.io.File;

public class PushApplication extends ACKApplication
{
	private static final String TAG = "ExampleApplication";
	private static PushApplication app;
	
	XiaoWoApplication xiaowo;
	
	@Override
	public void onCreate()
	{
		Log.d(TAG, "onCreate");
		super.onCreate();
		// This is assigned after super.onCreate, so code reached from the superclass's onCreate
		// still sees a null getApplication.
		app = this;
		initImageLoader(getApplicationContext());
		JPushInterface.setDebugMode(true); 	// 设置开启日志,发布时请关闭日志
		JPushInterface.init(this);     		// 初始化 JPush

		AQUtility.setContext(this);
		xiaowo = new XiaoWoApplication();
		xiaowo.set();
	}

	public static Application getApplication() {
		return app;
	}
	
	public static void initImageLoader(Context context) {
		// 获取存储卡的目录
        String storageDirectory ;
		storageDirectory = null;
		// The cache lives under external storage when it is mounted, otherwise under the app's
		// files directory, with the same "/netad/images/cache" subpath in both cases.
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
	    if(sdCardExist) {
	    	storageDirectory = Environment.getExternalStorageDirectory().toString();
	    }
	    
	    File cacheDir ;
	    if(storageDirectory != null){
            cacheDir = StorageUtils.getOwnCacheDirectory(context,storageDirectory+"/netad/images/cache");
        }else{
            // The File is joined to the subpath through its string form.
            cacheDir = StorageUtils.getOwnCacheDirectory(context, context.getFilesDir()+"/netad/images/cache");
        }
		
		// Loader threads run two steps below normal priority, and only one decoded size of each
		// image is kept in memory. The disk cache has no size limit and names files by MD5 hash.
		// Tasks run LIFO, so the images requested most recently load first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.discCache(new UnlimitedDiscCache(cacheDir))
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.build();
		
		// Initialize ImageLoader with current configuration
		ImageLoader.getInstance().init(config);		
    }

	@Override
	public void onTerminate(){
		// On real devices Android normally never calls onTerminate, so in practice app stays set
		// until the process dies.
		app = null;
		super.onTerminate();
	}

}
