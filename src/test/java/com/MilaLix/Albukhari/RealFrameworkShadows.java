package com.MilaLix.Albukhari;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Shadows that let the framework's own code run where Robolectric's default shadows fake it
 * (robolectric.properties names them).
 */
public class RealFrameworkShadows {

	/** Robolectric's ShadowTabHost keeps tabs in a list of its own: the real TabHost runs here. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	/**
	 * An empty shadow, so the real TabSpec works with the real TabHost.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** Robolectric's back only finishes the activity: the real one pops the fragment back stack. */
	@Implements(Activity.class)
	public static class RealBackActivity extends ShadowActivity {
		@RealObject
		Activity activity;

		@Implementation
		protected void onBackPressed() {
			// @Direct calls Activity's own onBackPressed and passes by the shadow.
			reflector(ActivityReflector.class, activity).onBackPressed();
		}
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		void onBackPressed();
	}
}
