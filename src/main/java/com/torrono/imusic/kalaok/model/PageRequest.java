/*
 * Holds the requested page number and the number of rows per page.
 */
package com.torrono.imusic.kalaok.model;

public class PageRequest {

	public int m_page_code;//请求的页码
	public int m_page_row;//每页多少行
	
}
