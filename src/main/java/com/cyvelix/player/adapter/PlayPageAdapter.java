/*
 * Serves pager pages from a fixed fragment array wrapped in a PlayPageFgManager, which creates
 * each page through newInstance. The page count is fixed at construction to the number of
 * fragments. format hands the FragmentManager to the manager's destroy and then drops the manager,
 * so it must be the last call on the adapter.
 */
package com.cyvelix.player.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cyvelix.player.utils.PlayPageFgManager;

/**
 * PlayPageAdapter : 节目列表区域  适配器
 */
public class PlayPageAdapter extends FragmentStatePagerAdapter {
	
	private FragmentManager fm;
	private PlayPageFgManager mFragmentManager;
	private String[] tabStrings;
	private int tabCount;
	
	public PlayPageAdapter(FragmentManager fm, String[] tabStrings,
			Fragment[] fragments) {
		super(fm);
		this.fm = fm;
		tabCount = fragments.length;
		this.tabStrings = tabStrings;

		mFragmentManager = new PlayPageFgManager(fragments);
	}

	public PlayPageFgManager getFragmentManager() {
		return mFragmentManager;
	}
	
	@Override
	public Fragment getItem(int arg0) {
		return mFragmentManager.newInstance(arg0);
	}

	@Override
	public int getCount() {
		return tabCount;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		// Returns "" when tabStrings is null or empty. Otherwise tabStrings needs an entry for
		// every page index.
		return tabStrings != null && tabStrings.length != 0 ? tabStrings[position]: "";
	}
	
	public void format() {
		mFragmentManager.destroy(fm);
		mFragmentManager = null;
	}
}
