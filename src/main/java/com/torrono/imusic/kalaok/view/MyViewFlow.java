package com.torrono.imusic.kalaok.view;

import android.view.View;

/**
 * Only a type: FlowIndicator (which nothing implements) names it and extends its ViewSwitchListener.
 */
public class MyViewFlow {

	public static interface ViewSwitchListener {
		/**
		 * Called when the flow has switched to the view at this position.
		 */
		public void onSwitched(View view, int position);
	}
}
