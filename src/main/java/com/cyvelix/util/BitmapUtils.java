/*
 * Decodes drawable resources into bitmaps and caches each one under its resource ID in a static
 * map of soft references. Repeated requests reuse a bitmap until the garbage collector clears it
 * under memory pressure.
 */
package com.cyvelix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

public class BitmapUtils {
	private static final int HARD_CACHE_CAPACITY = 10;
	private static ConcurrentHashMap<String, SoftReference<Bitmap>> mImageCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(5);
	
	/**
	 * 读取本地资源的图片
	 * @param resId	图片资源ID
	 * @param inSize 缩放系数
	 */
	public static Bitmap loadBitmapImage(int resId, int inSize, Context context) {
		
		Bitmap bitmap = null;
		// The key holds only the resource ID, so a later call gets the cached bitmap whatever
		// inSize it passes.
		String strId = String.valueOf(resId);
		
		// 从缓存中取
		if (mImageCache.containsKey(strId)) {
			SoftReference<Bitmap> weakReference = mImageCache.get(strId);
			bitmap = weakReference.get();
			if (bitmap != null) {
				return bitmap;
			}
		}
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A value of 2, for example, decodes at half the width and half the height, which is a
		// quarter of the pixels.
		options.inSampleSize = inSize;
		options.inPreferredConfig = Bitmap.Config.ARGB_4444;
		 try{
			 bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
			 mImageCache.put(strId, new SoftReference<Bitmap>(bitmap));
		 }
		 catch(java.lang.OutOfMemoryError err)
		 {  
		    // On OutOfMemoryError nothing is cached and the method returns null.
		    System.gc();
		 }
		return bitmap;
	}
}
