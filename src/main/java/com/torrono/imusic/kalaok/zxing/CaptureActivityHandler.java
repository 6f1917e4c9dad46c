package com.torrono.imusic.kalaok.zxing;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;
import com.torrono.imusic.kalaok.activity.FragmentCapture;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Runs the scan of FragmentCapture: preview frames are decoded one at a time on a decode thread
 * until one holds a code, which goes to handleDecode; restartPreviewAndDecode scans again.
 */
public final class CaptureActivityHandler extends Handler {

	private static final int MSG_AUTO_FOCUS = 1;
	private static final int MSG_DECODE = 2;
	private static final int MSG_DECODE_SUCCEEDED = 3;
	private static final int MSG_DECODE_FAILED = 4;

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final FragmentCapture fragment;
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;
	private State state;

	/**
	 * With no formats, every format zxing reads is tried.
	 */
	public CaptureActivityHandler(FragmentCapture fragment, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		super(Looper.getMainLooper());
		this.fragment = fragment;
		final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ResultPointCallback() {
			@Override
			public void foundPossibleResultPoint(ResultPoint point) {
				ViewfinderView view = CaptureActivityHandler.this.fragment.getViewfinderView();
				if (view != null) {
					view.addPossibleResultPoint(point);
				}
			}
		});
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			private final MultiFormatReader reader = new MultiFormatReader();

			{
				reader.setHints(hints);
			}

			@Override
			public void handleMessage(Message message) {
				if (message.what == MSG_DECODE) {
					decode((byte[]) message.obj, message.arg1, message.arg2);
				}
			}

			//整帧解码，码在任何角度都能读出
			private void decode(byte[] data, int width, int height) {
				Result result = null;
				try {
					PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
					result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
				} catch (ReaderException e) {
					// no code in this frame
				} catch (RuntimeException e) {
					// a frame of another size than its parameters say
				} finally {
					reader.reset();
				}
				if (result != null) {
					CaptureActivityHandler.this.obtainMessage(MSG_DECODE_SUCCEEDED, result).sendToTarget();
				} else {
					CaptureActivityHandler.this.sendEmptyMessage(MSG_DECODE_FAILED);
				}
			}
		};
		state = State.SUCCESS;
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
			case MSG_AUTO_FOCUS:
				// 扫描中一直对焦
				if (state == State.PREVIEW) {
					CameraManager.get().requestAutoFocus(this, MSG_AUTO_FOCUS);
				}
				break;
			case MSG_DECODE_SUCCEEDED:
				if (state == State.PREVIEW) {
					state = State.SUCCESS;
					fragment.handleDecode((Result) message.obj, null);
				}
				break;
			case MSG_DECODE_FAILED:
				if (state == State.PREVIEW) {
					CameraManager.get().requestPreviewFrame(decodeHandler, MSG_DECODE);
				}
				break;
		}
	}

	//退出：返回前预览已停止，解码线程已结束
	public void quitSynchronously() {
		state = State.DONE;
		CameraManager.get().stopPreview();
		decodeThread.quit();
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// continue
		}
		removeMessages(MSG_AUTO_FOCUS);
		removeMessages(MSG_DECODE_SUCCEEDED);
		removeMessages(MSG_DECODE_FAILED);
	}

	//重新扫描
	public void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeHandler, MSG_DECODE);
			CameraManager.get().requestAutoFocus(this, MSG_AUTO_FOCUS);
			fragment.drawViewfinder();
		}
	}
}
