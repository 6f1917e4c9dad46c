// Stand-in for Baidu location's LocationClient: there is no location service here, so a start reports no fix (null).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	/** Reports once on the main thread. */
	public void start() {
		// Gives every listener null once instead of a fix; Baidu's client keeps reporting fixes
		// from its service.
		new Handler(Looper.getMainLooper()).post(() -> {
			for (BDLocationListener listener : listeners) {
				listener.onReceiveLocation(null);
			}
		});
	}

	public void stop() {
	}
}
