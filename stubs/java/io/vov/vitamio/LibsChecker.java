// Stand-in for Vitamio's LibsChecker: the stand-in player needs no native libraries, so they are always there.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	public static boolean checkVitamioLibs(Activity activity) {
		return true;
	}
}
