package com.cyvelix.player.widget;

import android.support.v4.view.ViewPager;

/**
 * A PageIndicator is responsible to show an visual indicator on the total views number and the current visible view.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * Bind the indicator to a ViewPager as first time initialization.
     *
     * @param view
     */
    void setViewPager(ViewPager view);

    /**
     * Bind the indicator to a ViewPager.
     *
     * @param view
     * @param initialPosition
     */
    void setViewPager(ViewPager view, int initialPosition);

    /**
     * <p>Set the current page of both the ViewPager and indicator.</p> <p/> <p>This <strong>must</strong> be used if
     * you need to set the page before the views are drawn on screen (e.g., default initial page).</p>
     *
     * @param item
     */
    void setCurrentItem(int item);

    /**
     * To be called after the bound pager's adapter changes its pages, so the indicator can match
     * the new page count and current item.
     */
    void notifyDataSetChanged();

    /**
     * <p>Set a page change listener which will receive forwarded events.</p>
     *
     * @param listener
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

}
