/*
 * Encodes the recorded WAV temp file to MP3 at the path given in the intent extra
 * key_works_save_file, on a thread started from each onStart. Progress is published through the
 * static percent. It is capped at 99 while encoding and set to 100 only after encoding succeeded,
 * and stopService resets it to 0. A receiver registered in onStart stops the service on a
 * broadcast whose action is this class's name.
 */
package com.torrono.imusic.kalaok.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import com.torrono.imusic.kalaok.util.HomeConstant;
import com.torrono.imusic.kalaok.util.LameCoder;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BaseTransformService extends Service {

	TransformBroadcast m_TransformBroadcast;
	private String m_worksSaveFile;
	/**
	 * Static, so progress can be read without a reference to the service; setPercent lets other
	 * code write it too.
	 */
	public static int percent = 0;
	
	LameCoder encoder = null;
	private boolean m_encodeOk = false;
	
	
	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	
	@Override
	public void onStart(Intent intent, int startId) 
	{
		super.onStart(intent, startId);

		IntentFilter theFilter = new IntentFilter();
		theFilter.addAction(BaseTransformService.class.getName());
		
		if (m_TransformBroadcast == null)
		{
            m_TransformBroadcast = new TransformBroadcast();
        }

		registerReceiver(m_TransformBroadcast, theFilter);
		
		Bundle bundle = null;

		if (intent != null)
			bundle = intent.getExtras();
		
		if (bundle != null)
			m_worksSaveFile = bundle.getString("key_works_save_file");	
		
		new Thread(new transfromRunnable()).start();
		
	}

	private class transfromRunnable implements Runnable 	{
		
		/**
		 * 开始转码
		 */
		public void run() 	{			
			encoder = new LameCoder();
			String wavfile = HomeConstant.getRecordTmpfilename();
			// With no save path the service just stops and percent keeps its current value.
			if(m_worksSaveFile == null){
				stopSelf();
			}else{
				encodeWavToMp3(m_worksSaveFile, wavfile);
				if (m_encodeOk) {
					percent = 100;
				}
			}
		}
	}
	

	protected void encodeWavToMp3(String mp3path, String wavepath)
	{

		encoder.init(22050, 1,mp3path);
		byte[] buffer = new byte[1024 * 32];
		m_encodeOk = false;

		try
		{
			FileInputStream is = new FileInputStream(wavepath);

			long total = is.available();
			int bsize = 0;
			// Skips the 44-byte WAV header; nread starts at 44 so the ratio is measured against
			// the full size from available().
			is.read(buffer, 0, 44);
			long nread = 44;
			int count = 0;
			while ((bsize = is.read(buffer, 0, buffer.length)) > 0)
			{
				int ret = encoder.encode(buffer, bsize);
				System.out.println(String.format("faccEncoder %d, result %d",
						++count, ret));
				nread += bsize;
				int temp = (int)((nread * 100) / total);
				//编码结束前进度最多显示 99，结束后才置为 100
				if(temp >= 100){
					percent = 99;
				}else{
					percent = temp;
				}
			}
			is.close();
			// Reached only when the whole file was read without an exception, which is what lets
			// run set percent to 100.
			m_encodeOk = true;
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// The encoder is released on both the success and failure path.
		encoder.release();

	}

	
	public static void setPercent(int w){
		percent = w;
	}
	
	protected void stopService(){
		percent = 0 ;
		stopSelf();
	}
	
	protected class TransformBroadcast extends BroadcastReceiver{
		
		public void onReceive(Context context, Intent intent)
		{
			if (intent != null)
			{
				String action = intent.getAction();
				if (BaseTransformService.class.getName().equals(action))
				{
					stopService();
				}
			}
		}
		
	
	}

	public void onDestroy() {
		unregisterReceiver(m_TransformBroadcast);
		super.onDestroy();		
	}
}
