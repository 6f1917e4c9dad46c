/*
 * Serializable record of one page visit: page code, level, and entry and exit time strings.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

public class StatisticsPageInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String page_code;
	public String page_level;
	public String entry_datetime;
	public String exit_datetime;
}
