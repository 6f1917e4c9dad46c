/*
 * Callback that hands an integer result code and a Bitmap to its implementer.
 */
package com.cyvelix.tv;

import android.graphics.Bitmap;

public interface LoadIconListener {

	public void loadIconListener(int result,Bitmap bitmap);
}
