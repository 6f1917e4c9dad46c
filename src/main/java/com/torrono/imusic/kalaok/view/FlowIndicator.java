package com.torrono.imusic.kalaok.view;

/**
 * An indicator driven by a MyViewFlow. It gets view-switch callbacks and scroll offsets as
 * horizontal and vertical pairs.
 */
public interface FlowIndicator extends MyViewFlow.ViewSwitchListener {
	/**
	 * Set the view flow.
	 */
	public void setViewFlow(MyViewFlow view);

	/**
	 * Called when the scroll position changes.
	 */
	public void onScrolled(int h, int v, int oldh, int oldv);
}
