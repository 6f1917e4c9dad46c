/*
 * Shows a splash advertisement, then opens TVStationExplorer. onCreate starts PostThread, which
 * posts to the ad server off the main thread and uses paresResult to pick one image URL by
 * weighted chance and to read the server's update time. PostThread then sends the handler message
 * 0 when that time differs from the stored one, otherwise message 1. Both messages display the
 * image and start SleepThread, whose message 2 after one second forwards the incoming extras and
 * finishes this activity.
 */
package com.cyvelix.tv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.cyvelix.util.HttpUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Loading2 extends BaseActivity {
	SharedPreferences.Editor editor;
	String oldUpdateTime = "";
	String newUpdateTime = "";
	String result = null;
	String img_url = "";
	private String extra;
	private String mesSge;
	private String adStr;
	ArrayList<String> imgUrls;
	ArrayList<String> imgShowProbability;
	ImageView img;
	DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;

	/**
	 * The handler is created along with the activity on the main thread, so messages from the
	 * worker threads run here, where views and startActivity may be touched.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				SharedPreferences settings = getSharedPreferences("updateTime", 0);
				editor = settings.edit();
				editor.putString("updatetime", newUpdateTime);
				editor.commit();
				imageLoader.clearMemoryCache();
				imageLoader.clearDiscCache();
			// Case 0 has no break and falls through, so a changed update time saves the new time,
			// clears both caches and then displays the image as well.
			case 1:
				animateFirstListener = new AnimateFirstDisplayListener();
				imageLoader.displayImage(img_url, img, options, animateFirstListener);
				new SleepThread().start();
				break;
			case 2:
				Intent intent = new Intent(Loading2.this, TVStationExplorer.class);
				intent.putExtra("AdStr", adStr);
				intent.putExtra("extra", extra);
				intent.putExtra("message", mesSge);
				startActivity(intent);
				overridePendingTransition(R.anim.gradually, R.anim.gradually2);
				finish();
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去标题
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 去状态栏
		setContentView(R.layout.loading2);
		extra = getIntent().getStringExtra("extra");
		mesSge = getIntent().getStringExtra("message");
		adStr = getIntent().getStringExtra("AdStr");
		SharedPreferences settings = getSharedPreferences("updateTime", 0);
		oldUpdateTime = settings.getString("updatetime", "");
		imgUrls = new ArrayList<String>();
		imgShowProbability = new ArrayList<String>();
		img = (ImageView) findViewById(R.id.img);
		// A missing or failing URL shows the loading drawable, which also covers the empty string
		// that paresResult returns on error.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.loading).showImageOnFail(R.drawable.loading).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		new PostThread().start();
	}

	class PostThread extends Thread {

		@Override
		public void run() {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			result = HttpUtil.postRequest("http://3g.adserver.example/android/NetAdServletAndroid", params);
			if (result != null) {
				img_url = paresResult(result);
			}
			// On a failed request newUpdateTime stays empty, so message 1 is sent unless a
			// non-empty time was stored earlier.
			if (!oldUpdateTime.equals(newUpdateTime)) {
				handler.sendEmptyMessage(0);
			} else {
				handler.sendEmptyMessage(1);
			}
		}
	}

	class SleepThread extends Thread {

		@Override
		public void run() {
			try {
				// The ad stays up for one second; an interruption skips message 2, so the activity
				// then never moves on.
				sleep(1000);
				handler.sendEmptyMessage(2);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/** 解析图片信息 **/
	public String paresResult(String result) {
		try {
			// Expects an array whose first object holds updatetime and imageinfo, where imageinfo
			// is itself a JSON array stored as a string; a missing key throws JSONException and
			// yields an empty URL.
			JSONArray jarray = new JSONArray(result);
			JSONObject obj1 = (JSONObject) jarray.get(0);
			String string = obj1.getString("imageinfo");
			newUpdateTime = obj1.getString("updatetime");
			JSONArray imgarray = new JSONArray(string);
			// The two lists are filled independently, so probability i matches URL i only when
			// every entry has both fields.
			for (int i = 0; i < imgarray.length(); i++) {
				JSONObject obj = (JSONObject) imgarray.opt(i);
				if (!obj.isNull("imageurl")) {
					imgUrls.add(obj.getString("imageurl"));
				}
				if (!obj.isNull("probability")) {
					imgShowProbability.add(obj.getString("probability"));
				}
			}
			// Weighted pick: num runs from 1 to 100 and each entry owns the next block of that
			// range. With 30% and 70%, num 45 misses 1..30 at i 0, then min becomes 30 and 31..100
			// matches at i 1. If nothing matches, selectNum stays 0.
			int num = (int) (Math.random() * 100 + 1);
			String toInt;
			int min = 0;
			int max_s = 0;
			int selectNum = 0;
			for (int i = 0; i < imgShowProbability.size(); i++) {
				if (i == 0) {
					min = 0;
				} else {
					toInt = imgShowProbability.get(i - 1).replace("%", "");
					min = min + Integer.parseInt(toInt);
				}
				max_s = Integer.parseInt(imgShowProbability.get(i).replace("%", ""));
				if (num >= min + 1 && num <= max_s + min) {
					selectNum = i;
					break;
				}
			}
			// An empty URL list yields an empty string rather than an index error.
			return selectNum < imgUrls.size() ? imgUrls.get(selectNum) : "";
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Because the list is static, it lasts for the whole process, so each URI fades in only
		 * the first time it loads, even across activity instances.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 1000);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
