/*
 * Checks that the preferences loader delivers the app's default shared preferences to its
 * listener, including an int saved through its persist helper, and that restarting after a stop
 * hands back the same object.
 */
package com.MilaLix.Albukhari;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.MilaLix.Albukhari.util.loader.SharedPreferencesLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsLoaderTest extends AppTest {

	@Test
	public void loaderHandsBackTheDefaultPreferencesAndPersistSavesAnEditor() {
		SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app());
		SharedPreferencesLoader.persist(defaults.edit().putInt("font_size", 24));
		List<SharedPreferences> delivered = new ArrayList<SharedPreferences>();
		SharedPreferencesLoader loader = new SharedPreferencesLoader(app());
		loader.registerListener(0, (from, prefs) -> delivered.add(prefs));

		loader.startLoading();
		waitFor(() -> delivered.size() == 1);
		assertEquals(24, delivered.get(0).getInt("font_size", 0));
		loader.stopLoading();
		loader.startLoading();
		// This is checked with no wait after the restart, so a second start must deliver at once
		// from the instance it already holds.
		assertEquals(2, delivered.size());
		assertSame(delivered.get(0), delivered.get(1));
	}
}
