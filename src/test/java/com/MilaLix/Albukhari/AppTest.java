package com.MilaLix.Albukhari;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.ViewGroup;
import android.widget.ListView;

import com.MilaLix.Albukhari.util.DBHelper;
import com.android.internal.widget.ActionBarView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** What the app's tests share: a fresh database helper for each test, and the app's start. */
public abstract class AppTest {

	/**
	 * Runs before every test of every subclass, before the test starts anything.
	 */
	@Before
	public void forgetTheDatabaseHelper() {
		// DBHelper keeps its instance in a static field, which outlives each test's application
		ReflectionHelpers.setStaticField(DBHelper.class, "mInstance", null);
		// an installed package is signed; Robolectric's has no signature until given one
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures =
				new Signature[] { new Signature(new byte[] { 1 }) };
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static Intent launcherIntent() {
		return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
	}

	/**
	 * setup() takes the activity through create, start and resume; idle then runs the work they
	 * posted to the main looper.
	 */
	static MainActivity start(Intent intent) {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for work done off the UI thread. */
	static void waitFor(BooleanSupplier condition) {
		// Up to 500 tries, 10 ms apart, so about five seconds of sleeping before it fails.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		if (!condition.getAsBoolean())
			throw new AssertionError("timed out");
	}

	/** The action bar's menu item with that title, or null. */
	static MenuItem menuItem(Activity activity, String title) {
		// Only items that the action bar's menu holds are found; the search covers shown views
		// only.
		Menu menu = ReflectionHelpers.getField(find(activity.getWindow().getDecorView(), ActionBarView.class), "mOptionsMenu");
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getTitle().toString().equals(title))
				return menu.getItem(i);
		return null;
	}

	/** Selects the menu item with that title, as a tap on it does. */
	static void clickMenu(Activity activity, String title) {
		MenuItem item = menuItem(activity, title);
		assertNotNull("no menu item " + title, item);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		idle();
	}

	/** The action bar's Up button. */
	static void up(Activity activity) {
		// An item with android.R.id.home is what the activity receives when Up is tapped.
		RoboMenuItem home = new RoboMenuItem(android.R.id.home);
		home.setTitle(activity.getTitle());
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, home);
		idle();
	}

	static void clickRow(Activity activity, int position) {
		shadowOf(visibleList(activity)).performItemClick(position);
		idle();
	}

	/** The list view that is shown on the screen now. */
	static ListView visibleList(Activity activity) {
		return find(activity.getWindow().getDecorView(), ListView.class);
	}

	/**
	 * Searches depth first, the view itself before its children, and returns the first shown view
	 * of that type. Hidden views, such as a fragment's list under another, are passed over.
	 */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view) && view.isShown())
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}
}
