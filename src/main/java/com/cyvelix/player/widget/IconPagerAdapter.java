package com.cyvelix.player.widget;

/**
 * Supplies one icon resource id per page index, with getCount bounding the valid indices.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at <code>index</code> in the adapter.
     */
    int getIconResId(int index);

    int getCount();
}
