// Stand-in for JPush's InstrumentedActivity: the push service's activity base; here a plain Activity.
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
