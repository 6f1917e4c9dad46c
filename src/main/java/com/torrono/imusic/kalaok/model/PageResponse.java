/*
 * Holds the current page number and the total number of pages.
 */
package com.torrono.imusic.kalaok.model;

public class PageResponse {
	
	public int m_page_code;//当前页码
	public int m_page_count;//总页数

}
