/*
 * Drives the settings screen and checks that the night mode, diacritics and font size preferences
 * change what the main screen and reader show. The first test opens settings from the menu, edits
 * the font size through its dialog and follows the back intent into a new main activity. The
 * second test writes the preferences directly before launch.
 */
package com.MilaLix.Albukhari;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.MilaLix.Albukhari.Fragments.PrefsActivity;
import com.MilaLix.Albukhari.util.IntEditTextPreference;
import com.MilaLix.Albukhari.util.PageCurlView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

	/**
	 * Settings writes and the activity's behaviour both go through this same default store.
	 */
	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	@Test
	public void settingsItemOpensThePreferencesAndBackReturns() {
		MainActivity activity = start(launcherIntent());
		clickMenu(activity, "Settings");
		// Opening settings finishes the main activity, so the test builds the preferences activity
		// from the started intent.
		assertTrue(activity.isFinishing());
		Intent opened = shadowOf(app()).getNextStartedActivity();
		PrefsActivity settings = Robolectric.buildActivity(PrefsActivity.class, opened).setup().get();
		idle();
		PreferenceFragment screen = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
		ListView shown = screen.getView().findViewById(android.R.id.list);
		assertTrue(shown.isShown());
		// Rows must appear in exactly this order; index 2, the font size row, is clicked below.
		String[] keys = { "night_mode", "diacritics", "font_size", "DailyHadith" };
		for (int i = 0; i < keys.length; i++)
			assertEquals(screen.findPreference(keys[i]), shown.getItemAtPosition(i));

		IntEditTextPreference fontSize = (IntEditTextPreference) screen.findPreference("font_size");
		assertEquals("20", fontSize.getText());
		shadowOf(shown).performItemClick(2);
		fontSize.getEditText().setText("26");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(26, prefs().getInt("font_size", 0));

		settings.onBackPressed();
		assertTrue(settings.isFinishing());
		Intent back = shadowOf(app()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		MainActivity main = start(back);
		// Only a new activity built from the back intent shows 26, so the size is read when the
		// activity is created.
		assertEquals(26f, ((TextView) visibleList(main).getChildAt(0)).getTextSize(), 0.01f);
	}

	@Test
	public void nightModeDiacriticsAndFontSizeTakeEffect() {
		// commit writes synchronously, so the values are stored before the activity starts.
		prefs().edit().putBoolean("night_mode", true).putBoolean("diacritics", true).putInt("font_size", 30).commit();
		MainActivity activity = start(launcherIntent());
		assertEquals(R.style.Mydark, (int) ReflectionHelpers.callInstanceMethod(activity, "getThemeResId"));
		clickRow(activity, 0);
		assertEquals("بَابُ فَضْلِ العِلْمِ", ((TextView) visibleList(activity).getChildAt(0)).getText().toString());
		// A second click reaches the reader page view, which takes its size and colour from these
		// settings.
		clickRow(activity, 0);
		PageCurlView reader = find(activity.getWindow().getDecorView(), PageCurlView.class);
		assertEquals(30f, reader.getText_size(), 0.01f);
		assertEquals(Color.WHITE, (int) ReflectionHelpers.getField(reader, "mTextColor"));

		// Diacritics change while the reader is open, and going back must rebuild the list titles
		// without them.
		prefs().edit().putBoolean("diacritics", false).commit();
		activity.onBackPressed();
		idle();
		assertEquals("باب فضل العلم", ((TextView) visibleList(activity).getChildAt(0)).getText().toString());
	}
}
