/*
 * Serializable record of one click: module and site codes, site info, site number and click time
 * string.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

public class StatisticsActionInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String module_code;
	public String site_code;
	public String site_info;
	public int site;
	public String click_datetime;
}
