/*
 * Turns a finished recording into the saved work file. It waits for the recorder to finish, adds
 * reverb, mixes in the accompaniment when a headset was used, then encodes the resulting WAV to
 * MP3 while reporting progress. onStart reads the recording settings from the intent extras into
 * fields and registers a receiver that stops the service on a broadcast whose action is this
 * class's name. The transform runs only when a caller gets the running service through the static
 * getInstance and calls startTransform. Results go to a single listener, and both the completion
 * and error paths clear the static instance and stop the service.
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
import com.torrono.imusic.kalaok.util.WaveRecord;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 录音转码服务
 */

public class AutoTransformService extends Service {
	private static AutoTransformService mInstance;
	private ITransformCompleteListener mTransformListener;
	private boolean mIsStarted;
	private TransformBroadcast m_TransformBroadcast;
	
	/**
	 * Sample rate passed to lameInit; falls back to 22050 when the extra is missing or not
	 * positive.
	 */
	private int mFrequency        = 22050;
    private int mChannel          = 1;
    private boolean m_isWiredHeadsetOn = false;
    private LameCoder encoder;
    private String m_single_filename;
    private int m_recordDuration;
    private String m_worksSaveFile;
    private boolean mEncodeError;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		IntentFilter theFilter = new IntentFilter();
		theFilter.addAction(AutoTransformService.class.getName());
		
		if (m_TransformBroadcast == null)
		{
            m_TransformBroadcast = new TransformBroadcast();
        }

		registerReceiver(m_TransformBroadcast, theFilter);
		Bundle bundle = null;

		if (intent != null) {
			bundle = intent.getExtras();
		}

		
		if (bundle != null)
		{
			// getInt returns 0 for a missing key, which the check below turns into 22050.
			mFrequency = bundle.getInt("works_record_frequency");
			if(mFrequency <= 0)
				mFrequency = 22050;
			
			m_isWiredHeadsetOn   = bundle.getBoolean("works_is_wired_headseton");
			m_single_filename    = bundle.getString("works_record_accompany");
			m_recordDuration     = bundle.getInt("works_record_duration");
			m_worksSaveFile = bundle.getString("key_works_save_file");	
		}		

	}
	

	public static AutoTransformService getInstance() {
		return mInstance;
	}

	public void setTransformListener(ITransformCompleteListener listener) {
		mTransformListener = listener;
	}
	
	/**
	 * 开始转码
	 */
	public void startTransform()
	{
		mIsStarted = true;
		new Thread(new transfromRunnable()).start();
	}
	
	public boolean isStartedTransform()
	{
		return mIsStarted;
	}
	
	private class transfromRunnable implements Runnable {
		/**
		 * 开始转码
		 */
		public void run() {			
			tranform();
		}
	}
	
	private void tranform(){
		encoder = new LameCoder();
		String wavfile       = HomeConstant.getRecordTmpfilename();
		String meragefile    = HomeConstant.getMergeTempfilename();
		String reverbfile    = HomeConstant.getReverbTempfilename();	
		
		// Without a target path there is nothing to write, so the listener gets an error before
		// any waiting.
		if (m_worksSaveFile == null)
		{
			onTransformError();
			return ;
		}
		

		
		/**
		 * 录音文件没有保存好时，不能进行合成
		 */		
		try {
			WaveRecord waveRecord = WaveRecord.getInstance();
			boolean isFinish = waveRecord.getIsFinish();
			boolean isError = waveRecord.getIsError();
			// Polls the recorder every 300 ms until it reports finished or failed; only the worker
			// thread is blocked.
			while (!isFinish && !isError){
				Thread.sleep(300);	
				
				isFinish = waveRecord.getIsFinish();
				isError = waveRecord.getIsError();
			}
			if (isError) {
				onTransformError();
				return ;
			}
		}catch(Exception e){
			onTransformError();
			e.printStackTrace();
			return ;
		}
		
		
		// With a headset, reverb is written to reverbfile here and the merge below reads it; the
		// other branch applies the same reverb itself and encodes reverbfile directly.
		if (m_isWiredHeadsetOn) {
			encoder.ReverbWavFile(wavfile, reverbfile, 50.0f, 2.3f,
					0.2f, 0.1f,  8.0f, -12.0f, -15.0f);
		}


		/**------------------------------------音频合成--------------------------------------*/
		if(m_isWiredHeadsetOn){//戴耳机
				String single_file_Path = HomeConstant.getAccompanyfilename();
				if(single_file_Path!=null && !"".equals(single_file_Path)){
					//截取伴奏从 0 到 录音时长+1000 的部分，再与混响后的录音合成
					encoder.Mp3ToWavBasedOnTime(m_single_filename,single_file_Path, 0, m_recordDuration +1000);
					// The merge result lands in meragefile, which encodeWavToMp3 then reads as its
					// input.
					encoder.baseMergeWav(16, reverbfile, single_file_Path, meragefile);

				}
				
			encodeWavToMp3(m_worksSaveFile, meragefile);
		}else{
			encoder.ReverbWavFile(wavfile, reverbfile, 50.0f, 2.3f,
					0.2f, 0.1f,  8.0f, -12.0f, -15.0f);
			encodeWavToMp3(m_worksSaveFile, reverbfile);
		}

		// On failure encodeWavToMp3 has already reported the error and stopped the service, so
		// completion is signalled only on success.
		if (!mEncodeError) {
			onTransformCompleted();
		}

	}
	
	private void encodeWavToMp3(String mp3path, String wavepath)
	{
		mEncodeError = false;
		// The native encoder is opened here and closed by lclose after the loop, on both the
		// success and failure path.
		LameCoder.lameInit(mFrequency, mChannel, mFrequency, 128);

		byte[] buffer = new byte[1024 * 32];
		byte[] mp3_buffer = new byte[32516];
		short[] pcmIn = new short[buffer.length/2];
		int outsize = 0;
		int progress = -1;

		try {
			//read
			FileInputStream is = new FileInputStream(wavepath);
			//write
			FileOutputStream os = new FileOutputStream(mp3path);

			// total covers the whole file including the 44-byte header and nread starts at 44 to
			// match, so the ratio reaches 100 at end of file; e.g. a 44 + 65536 byte file gives 50
			// after the first 32 KB chunk and 100 after the second.
			long total = is.available();
			int bsize = 0;
			is.read(buffer, 0, 44); //wave header
			long nread = 44;
			
			while ((bsize = is.read(buffer, 0, buffer.length)) > 0 )
			{
				// Reinterprets the bytes as little-endian 16-bit samples; the whole array is
				// converted, but only bsize / 2 samples are passed as the count to lencode.
				ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcmIn);
				outsize = LameCoder.lencode(pcmIn, pcmIn, bsize / 2, mp3_buffer);
				nread += bsize;
				int temp = (int)((nread * 100) / total);
				os.write(mp3_buffer, 0,  outsize);
				// The listener is called only when the integer percent changes, not once per
				// chunk.
				if (temp != progress) {
					progress = temp;
					//当前进度
					onTransformChanged(progress, 100);
				}
			}
			is.close();

		} catch (FileNotFoundException e) {
			mEncodeError = true;
			onTransformError();
			e.printStackTrace();
		} catch (IOException e) {
			mEncodeError = true;
			onTransformError();
			e.printStackTrace();
		}
		LameCoder.lclose();

	}



	/**
	 * Clears the static handle first so getInstance returns null once stopping begins.
	 */
	public void stopService() {
		mInstance = null;
		stopSelf();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(m_TransformBroadcast);
		super.onDestroy();
	}


    private class TransformBroadcast extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent != null)
			{
				String action = intent.getAction();
				if (AutoTransformService.class.getName().equals(action))
				{
					stopService();
				}
			}
		}
	}
	
	/**
	 * Every callback is made from the transform worker thread, not the main thread.
	 */
	public static interface ITransformCompleteListener {
		public void onTransformChanged(int position, int duration);
		public void onTransformError();
		public void onTransformCompleted();
	}
	
	private void onTransformChanged(int position, int duration) {
		if (mTransformListener != null) {
			mTransformListener.onTransformChanged(position, duration);
		}
	}
	
	private void onTransformCompleted() {
		if (mTransformListener != null) {
			mTransformListener.onTransformCompleted();
		}
		stopService();
	}
	
	private void onTransformError() {
		if (mTransformListener != null) {
			mTransformListener.onTransformError();
		}
		stopService();
	}
	
}
