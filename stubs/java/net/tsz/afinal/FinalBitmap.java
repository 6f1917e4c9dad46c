// Stand-in for afinal's FinalBitmap: hands each image on to Universal Image Loader.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.cyvelix.net.ServerAddress;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/**
 * Threads, memory and disk caches are Universal Image Loader's own (configured in PushApplication),
 * so those settings are accepted and not used.
 */
public class FinalBitmap {

	private int loadingImage;

	private FinalBitmap() {
	}

	public static FinalBitmap create(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		// A new instance each call, so a loading image set on one is not seen by another, where
		// afinal's create returns one shared instance.
		return new FinalBitmap();
	}

	public FinalBitmap configBitmapLoadThreadSize(int size) {
		return this;
	}

	public FinalBitmap configMemoryCacheSize(int size) {
		return this;
	}

	public FinalBitmap configDiskCachePath(String path) {
		return this;
	}

	/** Shown while an image loads. */
	public FinalBitmap configLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	/** An ImageView gets the image as its content, any other view as its background. */
	public void display(final View view, String url) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(loadingImage)
				.cacheInMemory(true).cacheOnDisc(true).build();
		url = ServerAddress.rewrite(url);
		if (view instanceof ImageView) {
			ImageLoader.getInstance().displayImage(url, (ImageView) view, options);
			return;
		}
		if (loadingImage != 0) {
			view.setBackgroundResource(loadingImage);
		}
		ImageLoader.getInstance().loadImage(url, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String uri, View v, Bitmap bitmap) {
				view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
			}
		});
	}
}
