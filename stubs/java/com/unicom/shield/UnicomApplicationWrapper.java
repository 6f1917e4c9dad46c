// Stand-in for Unicom shield's UnicomApplicationWrapper: the protection wrapper, here a plain Application.
package com.unicom.shield;

import android.app.Application;

public class UnicomApplicationWrapper extends Application {
}
