// Stand-in for xUtils 2's HttpUtils: downloads a file on a background thread, reporting on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.cyvelix.net.ServerAddress;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	private static final int TIMEOUT = 15000;

	/**
	 * Saves url to target. With autoResume a partial target is continued with a Range request.
	 * The file always keeps the target name, so autoRename changes nothing.
	 */
	public void download(final String url, final String target, final boolean autoResume, boolean autoRename,
			final RequestCallBack<File> callBack) {
		// Returns nothing, where xUtils 2's download returns an HttpHandler that can cancel the
		// download.
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(callBack::onStart);
		new Thread(() -> {
			File file = new File(target);
			try {
				long have = autoResume && file.exists() ? file.length() : 0;
				HttpURLConnection conn = (HttpURLConnection) new URL(ServerAddress.rewrite(url)).openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				if (have > 0) {
					conn.setRequestProperty("Range", "bytes=" + have + "-");
				}
				int code = conn.getResponseCode();
				// 416 answers a resume of a file that is already whole.
				if (code != 416) {
					if (code >= 300) {
						String msg = code + " " + conn.getResponseMessage();
						main.post(() -> callBack.onFailure(new HttpException(msg), msg));
						return;
					}
					if (code != 206) {
						have = 0;
					}
					long length = conn.getContentLengthLong();
					long total = length < 0 ? -1 : have + length;
					File dir = file.getAbsoluteFile().getParentFile();
					if (dir != null) {
						dir.mkdirs();
					}
					try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, have > 0)) {
						byte[] buf = new byte[8192];
						long done = have;
						long shown = -1;
						for (int n; (n = in.read(buf)) > 0;) {
							out.write(buf, 0, n);
							done += n;
							// One report per whole percent.
							if (total > 0 && done * 100 / total != shown) {
								shown = done * 100 / total;
								final long current = done;
								main.post(() -> callBack.onLoading(total, current, false));
							}
						}
					}
				}
				conn.disconnect();
				// The ResponseInfo is empty, where xUtils 2 puts the downloaded File in its result
				// field.
				main.post(() -> callBack.onSuccess(new ResponseInfo<File>()));
			} catch (IOException e) {
				main.post(() -> callBack.onFailure(new HttpException(e), e.toString()));
			}
		}, "HttpUtils").start();
	}
}
