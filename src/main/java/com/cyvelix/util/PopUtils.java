/*
 * Abstract base that wraps one PopupWindow, which subclasses fill in initView. Each show method
 * toggles: it shows the popup when it is hidden and dismisses it when it is already showing.
 */
package com.cyvelix.util;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

public abstract class PopUtils {
	
	protected PopupWindow pop;
	protected Context mContext;
	
	protected PopUtils(Context context){
		mContext = context;
		pop = new PopupWindow(context);
		// initView runs inside this constructor, before the subclass's own field initialisers and
		// constructor body have run.
		initView(context);
	}
	
	protected abstract void initView(Context context);
	
	public void showAsDropDown(View anchor) {
		if (!pop.isShowing()) {
			pop.showAsDropDown(anchor);
		} else {
			dismiss();
		}
	}
	
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		if (!pop.isShowing()) {
			pop.showAsDropDown(anchor, xoff, yoff);
		} else {
			dismiss();
		}
	}
	
	public void showAtLocation(View parent, int gravity, int x, int y) {
		if (!pop.isShowing()) {
			pop.showAtLocation(parent, gravity, x, y);
		} else {
			dismiss();
		}
	}
	
	public void dismiss(){
		if(pop.isShowing()){
			pop.dismiss();
		}
	}
}
