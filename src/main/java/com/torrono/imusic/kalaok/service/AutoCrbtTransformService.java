/*
 * Cuts a time range of a source audio file into a save file on a background thread, using the
 * paths and times passed as intent extras under the KEY_ constants. onStart stops the service when
 * the intent or its extras are missing, or when the range is empty or reversed. Otherwise it
 * stores the values in fields and starts a worker that creates a LameCoder, runs the time-based
 * cut, sets the static m_percent to 100 and releases the coder.
 */
package com.torrono.imusic.kalaok.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.torrono.imusic.kalaok.util.LameCoder;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AutoCrbtTransformService extends Service
{
	public final static String KEY_CRBT_START_TIME = "crbt_start_time";
	public final static String KEY_CRBT_END_TIME = "crbt_end_time";
	public final static String KEY_CRBT_SAVE_FILE = "crbt_save_file";
	public final static String KEY_CRBT_SOURCE_FILE = "crbt_source_file";
	
	private String m_crbtSourceFile;
	private String m_crbtSaveFile;
	public int m_startTime;
	public int m_endTime;
	
	/**
	 * m_percent 转码进度
	 */
	public static int m_percent=0;
	
	LameCoder m_encoder;
	
	
	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}		
	
	@Override
	public void onStart(Intent intent, int startId) 
	{
		super.onStart(intent, startId);
	
		if(intent == null)
		{
			stopSelf();
		}
		else
		{
			Bundle bundle = intent.getExtras();
			if(bundle == null)
			{
				stopSelf();
			}
			else
			{
				m_startTime = bundle.getInt(KEY_CRBT_START_TIME);
				m_endTime = bundle.getInt(KEY_CRBT_END_TIME);
				// Missing ints read as 0, so absent times stop the service here, as does an equal
				// or reversed range (e.g. start 5000, end 5000), before any thread starts.
				if(m_endTime<=m_startTime)
				{
					stopSelf();
				}
				else
				{
					m_crbtSourceFile = bundle.getString(KEY_CRBT_SOURCE_FILE);
					m_crbtSaveFile = bundle.getString(KEY_CRBT_SAVE_FILE);
										
					new Thread(new TransfromRunnable()).start();
				}
			}
		}
		
	}
		
	private void encodeWavToMp3(String mp3path, String wavepath)
	{

		m_encoder.init(44100, 2, mp3path);
		byte[] buffer = new byte[1024 * 32];

		try
		{
			FileInputStream is = new FileInputStream(wavepath);

			long total = is.available();
			int bsize = 0;
			is.read(buffer, 0, 44);
			long nread = 44;
			int count = 0;
			while ((bsize = is.read(buffer, 0, buffer.length)) > 0)
			{
				int ret = m_encoder.encode(buffer, bsize);
				System.out.println(String.format("faccEncoder %d, result %d",
						++count, ret));
				nread += bsize;
				int temp = (int)((nread * 100) / total);
				{
					m_percent = temp;
				}
			}
			is.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		stopSelf();

	}

	
	private class TransfromRunnable implements Runnable
	{
		
		public void run()
		{
			m_encoder = new LameCoder();	
			m_encoder.Mp3ToWavBasedOnTime(m_crbtSourceFile, m_crbtSaveFile, m_startTime, m_endTime);
			
			// Set once the cut call returns; nothing in this class resets it, so it stays 100
			// until other code changes it.
			m_percent = 100;
			
			m_encoder.release();
		}
	}
	
	
}
