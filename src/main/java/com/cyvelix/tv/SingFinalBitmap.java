/*
 * Lazily creates one shared FinalBitmap image loader and one FinalHttp client. Every method is
 * synchronized on the class, so concurrent first calls still create a single instance. The two
 * getfb overloads configure the loader the same way and differ only in the context used on first
 * creation; later calls ignore their context. getfh sets the charset again on every call, based on
 * the current network type.
 */
package com.cyvelix.tv;

import android.content.Context;

import com.cyvelix.net.NetworkProber;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;

public class SingFinalBitmap {
	
	private static FinalBitmap fb = null;
	private static FinalHttp fh = null;

	public synchronized static FinalBitmap getfb() {
		if (fb == null) {
			 // TVStationExplorer.instance must already be set before the first call to this
			 // overload.
			 fb = FinalBitmap.create(TVStationExplorer.instance);// 固然要有初始化的步骤，只初始一次
			fb.configBitmapLoadThreadSize(10);// 同时加载10个线程
			// An eighth of the heap, so the cache evicts before the app runs out of memory.
			fb.configMemoryCacheSize((int) (Runtime.getRuntime().maxMemory() / 8));
			fb.configLoadingImage(R.drawable.icon_default);//这个是对用fb.display()方法的
			fb.configDiskCachePath("channelCache");
		
		}
		return fb;
	}
	
	public static synchronized FinalBitmap getfb(
			Context mContext) {
		if (fb == null) {
			fb = FinalBitmap.create(mContext);// 固然要有初始化的步骤，只初始一次
			fb.configBitmapLoadThreadSize(10);// 同时加载10个线程
			// With a 256 MB heap limit, this gives a 32 MB memory cache.
			fb.configMemoryCacheSize((int) (Runtime.getRuntime().maxMemory() / 8));
			fb.configLoadingImage(R.drawable.icon_default);//这个是对用fb.display()方法的
			fb.configDiskCachePath("channelCache");
		}
		return fb;
	}

	public synchronized static FinalHttp getfh() {
		if (fh == null) {
			 fh = new FinalHttp();
			fh.configRequestExecutionRetryCount(5);// 请求发生异常时的重复次数
		}
		
		// Wi-Fi gets GBK, a network reported as "WAP" gets UTF-8, and any other network gets GBK;
		// because the client is shared, the latest call's charset applies to every holder.
		if (NetworkProber.isWifi(PushApplication.getApplication().getApplicationContext()))
			fh.configCharset("GBK");
		else if (NetworkProber.checkNetworkType(PushApplication.getApplication().getApplicationContext()).equals("WAP"))
			fh.configCharset("UTF-8");
		else
			fh.configCharset("GBK");
		return fh;
	}

}
