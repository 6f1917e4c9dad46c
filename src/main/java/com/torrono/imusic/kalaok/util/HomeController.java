/*
 * Plays short sound resources through one shared SoundPool. It also decodes drawable resources
 * and, on screens other than 480x800, rescales them relative to the reference display values in
 * HomeConstant.
 */
package com.torrono.imusic.kalaok.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class HomeController {
    /**
     * Each sample is played as soon as loading finishes: full volume on both channels, priority 0,
     * no loop, normal rate.
     */
    protected class OnSoundPoolLoadCompleteListener implements SoundPool.OnLoadCompleteListener{
        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            soundPool.play(sampleId, 1, 1, 0, 0, 1);
        }
    }

    /**
     * Up to one stream plays at a time, on the music stream.
     */
    SoundPool m_soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

    public void playSound(Context context, int resId) {
        // load returns a sample id right away while decoding continues in the background. The
        // completion listener set here then starts playback.
        m_soundPool.load(context, resId, 2);
        m_soundPool.setOnLoadCompleteListener(new OnSoundPoolLoadCompleteListener());
    }

    public Bitmap loadScreenBitmap(Context context, int resId) {
        Bitmap aboutBitmap = null;
        aboutBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        // A resource that cannot be decoded yields null instead of a bitmap.
        if(aboutBitmap == null) return null;

        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        System.out.println("display metrics " +
                dm.widthPixels + " * " + dm.heightPixels + " density:" + dm.density + " densityDPI:" + dm.densityDpi);
        System.out.println("bitmap metrics " +
                aboutBitmap.getWidth() +" * " + aboutBitmap.getHeight() + " density:" + aboutBitmap.getDensity());

        // A 480x800 screen in either orientation gets the decoded bitmap back unscaled.
        if( (dm.heightPixels == HomeConstant.DISP_BASE_HEIGHT && dm.widthPixels == HomeConstant.DISP_BASE_WIDTH) ||
            (dm.widthPixels == HomeConstant.DISP_BASE_HEIGHT && dm.heightPixels == HomeConstant.DISP_BASE_WIDTH) ) {	//如果已经是800*480，则不需要转换。
            return aboutBitmap;
        } else {//如果是其他分辨率，则转换为800*480的即可。
            // In landscape the reference width and height swap, so each axis is compared with the
            // matching side of 800x480.
            boolean landscape = dm.widthPixels > dm.heightPixels;
            // For example, a portrait 720x1280 screen at density 2.0 gives a width scale of
            // 720*1.5/(480*2) = 1.125 and a height scale of 1280*1.5/(800*2) = 1.2.
            float fScaleWidth = dm.widthPixels * HomeConstant.DISP_BASE_DENSITY / 
                    ((landscape ? HomeConstant.DISP_BASE_HEIGHT : HomeConstant.DISP_BASE_WIDTH) * dm.density);
            float fScaleHeight = dm.heightPixels * HomeConstant.DISP_BASE_DENSITY / 
                    ((landscape ? HomeConstant.DISP_BASE_WIDTH : HomeConstant.DISP_BASE_HEIGHT) * dm.density);

            Bitmap bitmap = Bitmap.createScaledBitmap(aboutBitmap, 
                    (int)(aboutBitmap.getWidth() * fScaleWidth),
                    (int)(aboutBitmap.getHeight() * fScaleHeight),
                    true);
            return bitmap;
        }
    }
}
