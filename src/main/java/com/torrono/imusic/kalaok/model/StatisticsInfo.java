/*
 * Serializable batch of usage statistics: user, device, store and platform identifiers, plus lists
 * of action records and page-visit records.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;
import java.util.ArrayList;

public class StatisticsInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String user_id;
	public String dev_id;
	public String store_code;
	public String platform;
	public ArrayList<StatisticsActionInfo> mStatiActionList;
	public ArrayList<StatisticsPageInfo> mStatiPageList;
	
}
