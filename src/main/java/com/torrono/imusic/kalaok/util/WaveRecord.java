/*
 * Records 16-bit mono microphone audio and saves it as a WAV file. A single shared instance owns
 * one AudioRecord, and callers move it through setOutputFile, prepare and start. start only acts
 * in the READY state and launches a background CWriteRunnable that streams raw PCM into
 * tmp_raw.raw under the record directory. stop or release cancels that writer; once its loop ends,
 * it writes a 44-byte RIFF header plus the raw data to the chosen file and sets the flag that
 * getIsFinish reports. getCurScore reads the same buffer the writer fills.
 */
package com.torrono.imusic.kalaok.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.torrono.imusic.kalaok.controller.AppTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WaveRecord {
	private final static int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT; 
	private static final int AUDIO_CHANNEL = AudioFormat.CHANNEL_IN_MONO;
	/**
	 * Channel count written into the WAV header; it has to agree with the mono AUDIO_CHANNEL.
	 */
	private static final int mChannel = 1;

	/**
	 * setOutputFile only works in INITIALIZING, and start only in READY; STOPPED keeps stop from
	 * stopping the AudioRecord twice.
	 */
	public enum State {
		INITIALIZING, READY, RECORDING, ERROR, STOPPED
	}

	/**
	 * 录音类回调接口
	 * 
	 */
	public interface OnNotification {
		void onVolume(int value);
	}

	/**
	 * Background writer: it reads from the shared AudioRecord until cancel() clears m_bRunning,
	 * appends each buffer to a fixed temporary raw file, then converts that file to WAV.
	 */
	class CWriteRunnable implements Runnable {
		boolean m_bRunning = false;
		/**
		 * Captures the output name at construction, so a later reset that clears m_file_name does
		 * not redirect this recording.
		 */
		String m_out_name = m_file_name;

		/**
		 * Only ends the loop after the current read returns; closing and the WAV copy happen
		 * afterwards on the writer thread, so callers poll getIsFinish.
		 */
		public void cancel() {
			m_bRunning = false;
		}

		@Override
		public void run() {
			// With no recorder the thread exits at once without setting m_isFinish.
			if (m_audio_record == null) {
				return;
			}
			m_bRunning = true;
			FileOutputStream fos = null;
			try {
				// Deleting any previous temporary file makes each recording start from an empty
				// raw file.
				File file = new File(HomeConstant.getRecordDir() + "/" + "tmp_raw.raw");
				if (file.exists()) {
					file.delete();
				}
				fos = new FileOutputStream(file);
			} catch (Exception e) {
				// If the file cannot be created, the recording is marked as errored, and the null
				// stream makes the branch below skip recording.
				m_isError = true;
				m_bRunning = false;
				AppTools.printStraceTrace(e);
			}

			if (fos != null) {
				// Stored in a field so getCurScore can inspect the latest samples.
				mStream = new byte[m_buffer_size];
				while (m_bRunning) {

					// The read still runs while paused, so the recorder keeps draining and paused
					// audio is discarded rather than queued.
					int result = m_audio_record.read(mStream, 0,
							mStream.length);
					if (!m_pause) {
						if (AudioRecord.ERROR_INVALID_OPERATION != result) {
							// Negative results are error codes and are skipped.
							if (result >= 0) {
								if (mStream == null) {
								} else if (m_bRunning) {
									// This second m_bRunning check drops a buffer read after
									// cancel() was called.
									try {
										fos.write(mStream);
									} catch (IOException e) {
										AppTools.printStraceTrace(e);
									}
								}
							}
						}
					}
				}
				try {
					fos.close();

				} catch (IOException e) {
					m_isError = true;
					AppTools.printStraceTrace(e);
				}
				// Runs only after cancel() ends the loop, turning the raw file into a WAV file at
				// the name m_file_name held when this writer started.
				copyWaveFile(HomeConstant.getRecordDir()
						+ "/" + "tmp_raw.raw", m_out_name);
			} else {
				m_isError = true;
			}
			// Set even after an error, so callers check getIsError together with getIsFinish.
			m_isFinish = true;

		}
	};

	private CWriteRunnable m_write_runnable;

	private byte[] mStream;
	private byte mEnvMax;
	private byte mEnvMin;
	private double mMinFloat;
	private double mMaxFloat;
	private boolean mIsCheckEnviroment;

	private AudioRecord m_audio_record;
	private String m_file_name;
	private State m_record_state;

	/**
	 * The constructor changes this to 44100 when the device rejects 22050.
	 */
	private int AUDIO_FREQUENCY = 22050; // 录音频率

	private boolean m_pause = false;
	private boolean m_isFinish = false;
	private boolean m_isError = false;
	/**
	 * Cleared by setCancleCopyFle or reset to end copyWaveFile early; start sets it again.
	 */
	private boolean m_isCopyFile = true;
	private int m_buffer_size;
	private static WaveRecord m_instance = null;
	private int m_higher = 0;

	/**
	 * If construction throws, m_instance stays null and the next call tries again.
	 */
	public static WaveRecord getInstance() throws Exception {
		if (m_instance == null) {
			m_instance = new WaveRecord();
		}
		return m_instance;
	}

	private WaveRecord() throws Exception {
		AUDIO_FREQUENCY = 22050;
		// 取得最小录音缓冲
		m_buffer_size = AudioRecord.getMinBufferSize(AUDIO_FREQUENCY,
				AUDIO_CHANNEL, AUDIO_ENCODING);
		// getMinBufferSize returns a negative error code for unsupported parameters, so 44100 Hz
		// is tried instead.
		if (m_buffer_size < 0) {
			AUDIO_FREQUENCY = 44100;
			m_buffer_size = AudioRecord.getMinBufferSize(AUDIO_FREQUENCY,
					AUDIO_CHANNEL, AUDIO_ENCODING);
		}

		m_audio_record = new AudioRecord(MediaRecorder.AudioSource.MIC,
				AUDIO_FREQUENCY, AUDIO_CHANNEL, AUDIO_ENCODING, m_buffer_size);
		// Throwing here keeps an uninitialized recorder from being stored as the singleton.
		if (m_audio_record.getState() != AudioRecord.STATE_INITIALIZED) {
			throw new Exception("AudioRecord initialization failed");
		}
		m_file_name = null;
		m_record_state = State.INITIALIZING;
	}

	/**
	 * 获取录音频率
	 * 
	 * @return
	 */
	public int getFrequency() {
		return AUDIO_FREQUENCY;
	}

	/**
	 * 返回录音是否完成
	 * 
	 * @return
	 */
	public boolean getIsFinish() {
		return m_isFinish;
	}

	public boolean getIsError() {
		return m_isError;
	}

	/**
	 * 设置音频输出文件
	 * 
	 * @param filename
	 */
	public void setOutputFile(String filename) {
		// Ignored outside INITIALIZING, so the name must be set before prepare(); parent
		// directories are created so the later WAV write can open the file.
		if (getState() == State.INITIALIZING) {
			m_file_name = filename;
			int index = m_file_name.lastIndexOf('/');
			if (index >= 0) {
				String dir = m_file_name.substring(0, index);
				File file = new File(dir);
				file.mkdirs();
			}
		}
	}

	/**
	 * 返回录音类当前的状态
	 * 
	 * @return
	 */
	public State getState() {
		return m_record_state;
	}

	/**
	 * 暂停录音
	 */
	public void pause() {
		// The writer keeps reading while paused but writes nothing, so the saved file omits the
		// paused stretch.
		m_pause = true;
	}

	/**
	 * 恢复录音
	 */
	public void resume() {
		m_pause = false;
	}

	/**
	 * 准备录音
	 */
	public void prepare() {
		if (State.INITIALIZING == m_record_state) {
			m_record_state = State.READY;
		}
	}

	/**
	 * 该方法写出文件头信息，如果对wave文件头不了解，则需要去research下
	 * 
	 * @param out
	 * @param totalAudioLen
	 * @param totalDataLen
	 * @param longSampleRate
	 * @param channels
	 * @param byteRate
	 * @throws IOException
	 */
	private void WriteWaveFileHeader(FileOutputStream out, long totalAudioLen,
			long totalDataLen, long longSampleRate, int channels, long byteRate)
			throws IOException {
		// A 44-byte RIFF/WAVE header: RIFF size, a 16-byte fmt chunk with format 1 (PCM),
		// channels, sample rate, byte rate, block align channels*2 and 16 bits per sample, then
		// the data size. Each value is split lowest byte first, e.g. 22050 (0x5622) becomes 0x22,
		// 0x56, 0, 0.
		byte[] header = { 'R', 'I', 'F', 'F', (byte) (totalDataLen & 0xff),
				(byte) ((totalDataLen >> 8) & 0xff),
				(byte) ((totalDataLen >> 16) & 0xff),
				(byte) ((totalDataLen >> 24) & 0xff), 'W', 'A', 'V', 'E', 'f',
				'm', 't', ' ', 16, 0, 0, 0, 1, 0, (byte) channels, 0,
				(byte) (longSampleRate & 0xff),
				(byte) ((longSampleRate >> 8) & 0xff),
				(byte) ((longSampleRate >> 16) & 0xff),
				(byte) ((longSampleRate >> 24) & 0xff),
				(byte) (byteRate & 0xff), (byte) ((byteRate >> 8) & 0xff),
				(byte) ((byteRate >> 16) & 0xff),
				(byte) ((byteRate >> 24) & 0xff), (byte) (channels * 16 / 8), 0, 16,
				0, 'd', 'a', 't', 'a', (byte) (totalAudioLen & 0xff),
				(byte) ((totalAudioLen >> 8) & 0xff),
				(byte) ((totalAudioLen >> 16) & 0xff),
				(byte) ((totalAudioLen >> 24) & 0xff) };
		out.write(header, 0, 44);
	}

	/**
	 * 
	 * @param inFilename
	 *            原始录音数据文件路径
	 * @param outFilename
	 *            保存的wav格式文件路径
	 */

	private void copyWaveFile(String inFilename, String outFilename) {

		long totalAudioLen = 0;
		// RIFF chunk size: the audio bytes plus the 36 header bytes after the first 8.
		long totalDataLen = totalAudioLen + 36;
		long longSampleRate = AUDIO_FREQUENCY;
		// Bytes per second for 16-bit mono: 16 * 22050 * 1 / 8 = 44100.
		long byteRate = 16 * AUDIO_FREQUENCY * mChannel / 8;
		byte[] data = new byte[m_buffer_size];
		try {
			FileInputStream in = new FileInputStream(inFilename);
			FileOutputStream out = new FileOutputStream(outFilename);
			// Both lengths come from the raw file size, taken before copying starts.
			totalAudioLen = in.getChannel().size();
			totalDataLen = totalAudioLen + 36;
			WriteWaveFileHeader(out, totalAudioLen, totalDataLen,
					longSampleRate, mChannel, byteRate);
			int len;
			// Clearing m_isCopyFile ends the copy at the next chunk boundary.
			while (m_isCopyFile && (len = in.read(data)) != -1) {
				out.write(data, 0, len);
			}
			in.close();
			out.close();

		} catch (FileNotFoundException e) {
			m_isError = true;
			e.printStackTrace();
		} catch (IOException e) {
			m_isError = true;
			e.printStackTrace();
		}
	}

	/**
	 * 开始录音
	 */
	public void start() {
		if (State.READY == getState()) {

			// Cancels any earlier writer so only one new thread reads the recorder; the old writer
			// still finishes its own WAV copy.
			if (m_write_runnable != null) {
				m_write_runnable.cancel();
				m_write_runnable = null;
			}
			m_pause = false;
			// Clears the flags of the previous recording so polling reflects only this one.
			m_isFinish = false;
			m_isError = false;
			m_isCopyFile = true;
			m_audio_record.startRecording(); // 开始录音
			m_record_state = State.RECORDING;
 
			m_write_runnable = new CWriteRunnable();
			Thread thread = new Thread(m_write_runnable); // 开一条子线程将录音的数据写到文件
			thread.start();
		}
	}

	 
	/**
	 * 停止录音
	 */
	public void stop() {

		if (m_write_runnable != null) {
			m_write_runnable.cancel();
			m_write_runnable = null;
		}

		// Skips AudioRecord.stop when an earlier stop or release already stopped it.
		if (m_record_state != State.STOPPED)
			m_audio_record.stop();

		m_record_state = State.STOPPED;
	}

	/**
	 * 释放录音类资源，一旦调用该方法，所有数据均不可以恢复。
	 */
	public void release() {
		if (m_write_runnable != null) {
			m_write_runnable.cancel();
			m_write_runnable = null;
		}
		stop();

		mStream = null;
		if (m_audio_record != null) {
			// A released AudioRecord cannot record again; reset builds a new one.
			m_audio_record.release();
		}
	}

	/**
	 * 取消录音拷贝文件
	 */
	public void setCancleCopyFle() {
		m_isCopyFile = false;
	}

	/**
	 * 录音类对象恢复初始化状态
	 * 
	 * @throws Exception
	 */
	public void reset() throws Exception {
		// Ends any copy in progress and tears down the old recorder, then builds a new one at the
		// current frequency. Returning to INITIALIZING lets setOutputFile and prepare work again.
		m_isCopyFile = false;
		m_isError = false;
		release();
		m_pause = false;

		m_buffer_size = AudioRecord.getMinBufferSize(AUDIO_FREQUENCY,
				AUDIO_CHANNEL, AUDIO_ENCODING);

		m_audio_record = new AudioRecord(MediaRecorder.AudioSource.MIC,
				AUDIO_FREQUENCY, AUDIO_CHANNEL, AUDIO_ENCODING, m_buffer_size);
		if (m_audio_record.getState() != AudioRecord.STATE_INITIALIZED) {
			throw new Exception("AudioRecord initialization failed");
		}
		m_file_name = null;
		m_record_state = State.INITIALIZING;
	}

	/**
	 * 获取当前录音数据的音量得分 <br/>
	 * 没有录音数据时返回0
	 * 
	 * @return int
	 */
	public int getCurScore() {

		// Checks every fourth byte from index 1 and counts those at or above 15 or below -15; the
		// score is half that count. For a 4000-byte buffer, 1000 bytes are checked, so the score
		// is 0 to 500.
		if (mStream != null) {
			int count = 0;
			int length = mStream.length;
			for (int i = 1; i < length; i += 4) {
				if (mStream[i] >= 15) {
					count++;
				} else if (mStream[i] < -15) {
					count++;
				}
			}
			m_higher = count / 2;
			count = m_higher;
			m_higher = 0;
			return count;
		} else {
			return 0;
		}

	}

	/**
	 * Sums the positive and negative bytes among the first 100, divides both sums by the whole
	 * stream length, then makes each scale factor 1 - average/limit. For example, a positive sum
	 * of 500 over length 100 gives mEnvMax 5 and mMaxFloat 1 - 5/127, about 0.961.
	 */
	private void initEnviromentSources(byte[] stream) {

		if (stream == null || stream.length <= 0) {
			return;
		}
		mIsCheckEnviroment = true;
		long sumMax = 0;
		long sumMin = 0;
		int length = stream.length;
		for (int i = 0; i < length; i++) {
			if (i >= 100) {
				break;
			}
			byte s = stream[i];
			if (s >= 0) {

				sumMax += s;
			} else {
				sumMin += s;
			}
		}
		mEnvMax = (byte) (sumMax / length);
		mEnvMin = (byte) (sumMin / length);
		mMaxFloat = 1.0 - mEnvMax / (double) Byte.MAX_VALUE;
		mMinFloat = 1.0 - mEnvMin / (double) Byte.MIN_VALUE;
	}

	/**
	 * Scales in place each byte at or beyond the stored thresholds by the matching factor, using
	 * the values initEnviromentSources set. With mMaxFloat 0.961, a byte of 100 becomes 96; zeros
	 * and bytes nearer zero stay unchanged.
	 */
	private void processRecordData(byte[] stream) {
		if (stream == null) {
			return;
		}
		int length = stream.length;
		for (int i = 0; i < length; i++) {

			byte s = stream[i];
			if (s > 0) {

				if (s >= mEnvMax) {
					stream[i] = (byte) (s * mMaxFloat);
				}
 
			} else if (s < 0) {
				if (s <= mEnvMin) {
					stream[i] = (byte) (s * mMinFloat);
				}
			}
		}
	}

	public void onMarkerReached(AudioRecord recorder) {
	}
}
