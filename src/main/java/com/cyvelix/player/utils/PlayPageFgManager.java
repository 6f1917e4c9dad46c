/*
 * Serves the lower play area's page fragments by position from a fixed array, and removes them
 * from a fragment manager in one transaction when done.
 */
package com.cyvelix.player.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Holds the page fragments of the lower play area; the pager asks it for the page at a position.
 */
public class PlayPageFgManager {

	private Fragment[] fragments;

	public PlayPageFgManager(Fragment[] fragments) {
		this.fragments = fragments;
	}

	public Fragment newInstance(int position) {
		// Returns the stored instance, not a new one, and a position outside the array throws.
		return fragments[position];
	}

	/** Removes the pages from the fragment manager and drops them. */
	public void destroy(FragmentManager fm) {
		FragmentTransaction ft = fm.beginTransaction();
		for (Fragment fragment : fragments) {
			if (fragment.isAdded()) {
				ft.remove(fragment);
			}
		}
		// Allowing state loss lets the removal go through even after the activity has saved its
		// state.
		ft.commitAllowingStateLoss();
		fragments = null;
	}
}
