// Stand-in for afinal's FinalHttp: an HTTP GET on a background thread, answered on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import com.cyvelix.net.ServerAddress;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {

	private static final int TIMEOUT = 10000;

	private String charset = "UTF-8";
	private int retryCount;

	/** Charset the reply bodies are decoded with. */
	public void configCharset(String charset) {
		this.charset = charset;
	}

	/** How many times a request that got no answer is sent again. */
	public void configRequestExecutionRetryCount(int count) {
		retryCount = count;
	}

	/** The body of a reply below 300 goes to onSuccess; anything else goes to onFailure. */
	public <T> void get(final String url, final AjaxCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		final String cs = charset;
		final int tries = retryCount;
		new Thread(() -> {
			for (int i = 0;; i++) {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(ServerAddress.rewrite(url)).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					int code = conn.getResponseCode();
					if (code >= 300) {
						String msg = conn.getResponseMessage();
						conn.disconnect();
						main.post(() -> callBack.onFailure(new IOException(code + " " + msg), code, msg));
						return;
					}
					@SuppressWarnings("unchecked")
					T body = (T) read(conn.getInputStream(), cs);
					main.post(() -> callBack.onSuccess(body));
					return;
				} catch (IOException e) {
					if (i >= tries) {
						main.post(() -> callBack.onFailure(e, 0, e.toString()));
						return;
					}
				}
			}
		}, "FinalHttp").start();
	}

	private static String read(InputStream in, String charset) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toString(charset);
	}
}
