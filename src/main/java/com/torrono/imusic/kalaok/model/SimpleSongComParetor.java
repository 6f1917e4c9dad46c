/*
 * Orders SimpleSong entries by local ID, largest first, with null entries after all others; for
 * example, IDs 200 and 100 compare as -1, so 200 sorts ahead.
 */
package com.torrono.imusic.kalaok.model;

import java.util.Comparator;

public class SimpleSongComParetor implements Comparator<SimpleSong> {
	public int compare(SimpleSong lhs, SimpleSong rhs) {
		int ret = 0;
		if (lhs == null) {
			if (rhs == null) {
				ret = 0;
			} else {
				ret = 1;
			}
		} else {
			if (rhs == null) {
				ret = -1;
			} else {
				if (lhs.getmLocalID() > rhs.getmLocalID()) {
					ret = -1;
				} else {
					if (lhs.getmLocalID() == rhs.getmLocalID()) {
						ret = 0;
					} else {
						ret = 1;
					}
				}
			}
		}
		return ret;
	}
}
