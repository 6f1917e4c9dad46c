package com.torrono.imusic.kalaok.view;

import android.view.View;

/**
 * Only its listener type is used: FlowIndicator extends MyViewFlow.ViewSwitchListener.
 */
public class MyViewFlow {

	public static interface ViewSwitchListener {
		/**
		 * Called when the flow has switched to the view at this position.
		 */
		public void onSwitched(View view, int position);
	}
}
