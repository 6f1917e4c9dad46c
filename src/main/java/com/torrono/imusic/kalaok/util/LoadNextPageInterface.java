/*
 * Callback for paged loading: requests page next_page, labelled by action_tag.
 */
package com.torrono.imusic.kalaok.util;

/**
 * 带有分页可以获取咯的
 */
public interface LoadNextPageInterface {

	public void loadNextPage(int next_page, String action_tag);
}
