package com.cyvelix.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host set-up: Robolectric's own TabHost and TabActivity shadows keep tabs in a list and never
 * start a tab's activity, and its ActivityThread can't start an embedded activity. These shadows
 * let the real TabHost run, and start the activities of a tab host or activity group as Robolectric
 * starts any activity, with the group as their parent, as on a phone.
 */
public class RealTabHost {

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(TabActivity.class)
	public static class Tabs extends ShadowActivity {
	}

	@Implements(LocalActivityManager.class)
	public static class Embedded {
		@RealObject
		private LocalActivityManager real;
		private final Map<String, ActivityController<? extends Activity>> started = new HashMap<String, ActivityController<? extends Activity>>();
		private final java.util.Set<String> resumed = new java.util.HashSet<String>();
		private String current;
		private boolean groupResumed;

		@Implementation
		@SuppressWarnings("unchecked")
		protected Window startActivity(String id, Intent intent) throws Exception {
			ActivityController<? extends Activity> old = started.get(id);
			if (old != null) {
				boolean same = old.getIntent().filterEquals(intent);
				if (same && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) {
					current = id;
					return old.get().getWindow();
				}
				destroyActivity(id, true);
			}
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent);
			shadowOf(controller.get()).setParent((Activity) ReflectionHelpers.getField(real, "mParent"));
			controller.create().start().postCreate(null);
			started.put(id, controller);
			current = id;
			if (groupResumed) {
				dispatchResume();
			}
			return controller.get().getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> c = started.get(id);
			return c == null ? null : c.get();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : getActivity(current);
		}

		@Implementation
		protected Window destroyActivity(String id, boolean finish) {
			ActivityController<? extends Activity> c = started.remove(id);
			if (c == null) {
				return null;
			}
			Window w = c.get().getWindow();
			if (resumed.remove(id)) {
				c.pause();
			}
			c.stop().destroy();
			return w;
		}

		/** Embedded activities follow their group: resumed with it, paused with it. */
		@Implementation
		protected void dispatchResume() {
			groupResumed = true;
			for (Map.Entry<String, ActivityController<? extends Activity>> e : new HashMap<String, ActivityController<? extends Activity>>(started).entrySet()) {
				if (resumed.add(e.getKey())) {
					e.getValue().resume();
				}
			}
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			groupResumed = false;
			for (String id : resumed) {
				started.get(id).pause();
			}
			resumed.clear();
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			removeAllActivities();
		}

		@Implementation
		protected void removeAllActivities() {
			for (String id : new java.util.ArrayList<String>(started.keySet())) {
				destroyActivity(id, true);
			}
		}
	}
}
