// Stand-in for Baidu location's BDLocation: one location fix; the stand-in LocationClient reports none.
package com.baidu.location;

public class BDLocation {

	/**
	 * Always null here; Baidu's BDLocation gives the fix's province.
	 */
	public String getProvince() {
		return null;
	}
}
