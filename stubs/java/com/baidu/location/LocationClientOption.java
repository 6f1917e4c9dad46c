// Stand-in for Baidu location's LocationClientOption: request settings, which the stand-in client does not need.
package com.baidu.location;

public class LocationClientOption {

	public static final int NetWorkFirst = 1;

	/**
	 * Every setter here ignores its argument; Baidu's option keeps them as the request settings.
	 */
	public void setOpenGps(boolean open) {
	}

	public void setCoorType(String type) {
	}

	public void setServiceName(String name) {
	}

	public void setPoiExtraInfo(boolean extra) {
	}

	public void setAddrType(String type) {
	}

	public void setScanSpan(int span) {
	}

	public void setPriority(int priority) {
	}

	public void setPoiNumber(int number) {
	}

	public void disableCache(boolean disable) {
	}
}
