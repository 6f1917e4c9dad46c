/*
 * Exposes native audio and GIF routines through JNI, loading five native libraries when the class
 * is first used. The static methods drive an MP3 encoder set up by linit, reached through
 * lameInit. The instance methods cover GIF writing and take file paths for WAV and MP3 processing.
 * Encode holds the only Java logic: it sizes the GIF to the largest bitmap, opens it with gifInit,
 * adds every frame and then closes it.
 */
package com.torrono.imusic.kalaok.util;

import android.graphics.Bitmap;

public class LameCoder {
	   
    static {
    	// A load failure is only printed, so the class still initialises and a later native call
    	// throws UnsatisfiedLinkError.
    	try {
	        System.loadLibrary("Lamecoder");
		  	System.loadLibrary("mp3lame");
		  	System.loadLibrary("demo2");
		  	System.loadLibrary("reverb");
		  	System.loadLibrary("speex");
		  	//如果加载本地库没有成功，打印错误消息
    	} catch (UnsatisfiedLinkError e) {
    		e.printStackTrace();
    	}

    }
    //编码
    public static native int lencode(short[] buffer_l, short[] buffer_r,int samples, byte[] mp3buf);
    public static native void linit(int pcm_sample_rate, int pcm_channel, int out_sample_rate, int out_bitrate, int quality);
    public static native int lflush(byte[] mp3buf);
    public static native void lclose();
    //IJK GIF
    public native int gifInit(String path, int width, int height, int filenum, int speed,int repet);
    public native int gifAddFrame(int[] data);
    public native void gifClose();  
    
    //kalaok 编码，解码， 混响
    public native int DecodeNoize(int irx,String irwavfile, String wavfile);
    public native int ReverbWavFile(String in_wavName, String out_wavName, float gain, float reverberance, float hfdamping, float roomsize, float stereodepth, float predelay, float wetgain);
    public native void init(int sample_rate, int channels, String mp3File);
    public native int encode(byte[] data, int readed);
    public native void release();
    public native int Mp3ToWav(String mp3Path, String wavPath);
    public native String wavToMp3(String wavPath, String mp3Path);

    public native int Mp3ToWavBasedOnTime(String mp3Path, String wavPath, int start, int end);
    
    public native int mergeWav(String mr, String ori, String output, int start, int end);
    public native int baseMergeWav(int record_type, String ori, String output, String mr);

	public static void lameInit(int inSamplerate, int outChannel, int outSamplerate, int outBitrate){
		// The quality argument passed to linit is fixed at 7.
		linit(inSamplerate, outChannel, outSamplerate, outBitrate, 7);
	};

	public void Encode(String path, Bitmap[] bitmaps, int delay) {
		if (bitmaps == null || bitmaps.length == 0) {
			throw new NullPointerException("Bitmaps should have content!!!");
		}
		int width = bitmaps[0].getWidth();
		int height = bitmaps[0].getHeight();
		for (Bitmap bp : bitmaps) {
			// A null bitmap ends the call before any GIF is opened.
			if (bp == null) return;
			if (bp.getWidth() > width) {
				width = bp.getWidth();
			}
			if (bp.getHeight() > height) {
				height = bp.getHeight();
			}
		}

		int result = gifInit(path, width, height, 256, 100, delay);
		// Frames are added only when gifInit returns 0.
		if (result == 0) {
			for (Bitmap bp : bitmaps) {
				int[] pixel = new int[width * height];
				// Every buffer uses the largest width and height, with width as the stride, so a
				// smaller bitmap fills the top-left and the rest stays 0.
				bp.getPixels(pixel, 0, width, 0,0, bp.getWidth(), bp.getHeight());
				gifAddFrame(pixel);
			}
			gifClose();
		}
	}

}
