// Stand-in for the old Sina weibo SDK's AsyncWeiboRunner: only its answer listener is used.
package com.weibo.net;

import java.io.IOException;

public class AsyncWeiboRunner {

	public interface RequestListener {
		void onComplete(String response);

		void onIOException(IOException e);

		void onError(WeiboException e);
	}
}
