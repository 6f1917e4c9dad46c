/*
 * Robolectric shadows for tab hosting. Host, Spec and Tabs declare no @Implementation methods, so
 * TabHost, TabSpec and TabActivity run their own code, while Embedded replaces
 * LocalActivityManager. A tab switch reaches Embedded.startActivity, which builds or reuses the
 * tab's activity through an ActivityController and parents it to the manager's mParent. The
 * group's dispatchResume and dispatchPause then decide whether the current embedded activity is
 * resumed, and dispatchDestroy tears all of them down.
 */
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

	/** As LocalActivityManager in single mode: one embedded activity runs (resumed) at a time, the current one, while its group runs. */
	@Implements(LocalActivityManager.class)
	public static class Embedded {
		@RealObject
		private LocalActivityManager real;
		/**
		 * Controllers by embedded id; an entry lives from startActivity until destroyActivity or
		 * removeAllActivities.
		 */
		private final Map<String, ActivityController<? extends Activity>> started = new HashMap<String, ActivityController<? extends Activity>>();
		private String current;
		/**
		 * Id of the embedded activity now resumed, or null; at most one is resumed at a time.
		 */
		private String resumed;
		/**
		 * Set by dispatchResume and cleared by dispatchPause; a tab started while it is false is
		 * created and started but not resumed.
		 */
		private boolean groupResumed;

		@Implementation
		@SuppressWarnings("unchecked")
		protected Window startActivity(String id, Intent intent) throws Exception {
			ActivityController<? extends Activity> old = started.get(id);
			// An existing activity is kept only when the new intent filterEquals its own and lacks
			// FLAG_ACTIVITY_CLEAR_TOP; otherwise it is destroyed and rebuilt below.
			if (old != null && !(old.getIntent().filterEquals(intent) && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0)) {
				destroyActivity(id, true);
				old = null;
			}
			if (old == null) {
				Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
				old = Robolectric.buildActivity(c, intent);
				// The parent is the activity that owns the real manager, read from its mParent
				// field, so getParent() on the embedded activity answers as it would on a phone.
				shadowOf(old.get()).setParent((Activity) ReflectionHelpers.getField(real, "mParent"));
				// Stops short of resume; resumeCurrent does that, so only the current tab is ever
				// resumed.
				old.create().start().postCreate(null);
				started.put(id, old);
			}
			current = id;
			if (groupResumed) {
				resumeCurrent();
			}
			return old.get().getWindow();
		}

		/**
		 * Pauses a resumed activity that is no longer current before resuming the current one; a
		 * second call in a row changes nothing.
		 */
		private void resumeCurrent() {
			if (resumed != null && !resumed.equals(current)) {
				started.get(resumed).pause();
				resumed = null;
			}
			if (resumed == null && current != null) {
				started.get(current).resume();
				resumed = current;
			}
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
			// A resumed activity is paused before stop and destroy, keeping the lifecycle order.
			if (id.equals(resumed)) {
				c.pause();
				resumed = null;
			}
			if (id.equals(current)) {
				current = null;
			}
			Window w = c.get().getWindow();
			c.stop().destroy();
			return w;
		}

		@Implementation
		protected void dispatchResume() {
			groupResumed = true;
			resumeCurrent();
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			groupResumed = false;
			if (resumed != null) {
				started.get(resumed).pause();
				resumed = null;
			}
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			removeAllActivities();
		}

		@Implementation
		protected void removeAllActivities() {
			// Iterates over a copy of the keys because destroyActivity removes entries from
			// started.
			for (String id : new java.util.ArrayList<String>(started.keySet())) {
				destroyActivity(id, true);
			}
		}
	}
}
