/*
 * Checks the rating prompt, whose state lives in the apprater preferences. The prompt shows once
 * there have been enough launches and enough time has passed since date_firstlaunch. Rate opens
 * the store page, Remind me later lets the prompt come back, and both No, thanks and a Rate with
 * no app to open the store set dontshowagain.
 */
package com.MilaLix.Albukhari;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest extends AppTest {

	/**
	 * Two days in milliseconds: 2 × 24 × 60 × 60 × 1000 = 172,800,000.
	 */
	static final long TWO_DAYS = 2 * 24 * 60 * 60 * 1000L;

	static SharedPreferences rater() {
		return app().getSharedPreferences("apprater", 0);
	}

	/** Starts the app and gives the rating prompt that the start showed, or null. */
	static Dialog startAndGetPrompt() {
		Dialog before = ShadowDialog.getLatestDialog();
		start(launcherIntent());
		Dialog latest = ShadowDialog.getLatestDialog();
		// A dialog counts as the prompt only if this start made a new one and it is still showing.
		return latest != before && latest.isShowing() ? latest : null;
	}

	static void click(Dialog prompt, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// Finds the button by its text; after the click the prompt must be closed.
		prompt.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found)
			if (view instanceof Button)
				view.performClick();
		assertFalse(prompt.isShowing());
	}

	@Test
	public void fifthLaunchTwoDaysOnPromptsAndRateOpensTheStore() {
		for (int launch = 1; launch <= 4; launch++)
			assertNull(startAndGetPrompt());
		// two days pass since the first launch
		rater().edit().putLong("date_firstlaunch", rater().getLong("date_firstlaunch", 0) - TWO_DAYS).commit();

		Dialog prompt = startAndGetPrompt();
		assertNotNull(prompt);
		click(prompt, "Rate the app");
		Intent store = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.MilaLix.Albukhari", store.getDataString());
		// After Rate, a later start shows no prompt.
		assertNull(startAndGetPrompt());
	}

	@Test
	public void remindLaterPromptsAgainButDontRateAndTooEarlyDoNot() {
		rater().edit().putLong("launch_count", 5).putLong("date_firstlaunch", System.currentTimeMillis()).commit();
		// Five launches are not enough while date_firstlaunch is the current time.
		assertNull(startAndGetPrompt());
		rater().edit().putLong("date_firstlaunch", System.currentTimeMillis() - TWO_DAYS).commit();
		click(startAndGetPrompt(), "Remind me later");
		click(startAndGetPrompt(), "No, thanks");
		assertNull(startAndGetPrompt());
		assertTrue(rater().getBoolean("dontshowagain", false));
	}

	@Test
	public void rateWithNoStoreAppClosesThePromptForGood() {
		rater().edit().putLong("launch_count", 5).putLong("date_firstlaunch", System.currentTimeMillis() - TWO_DAYS).commit();
		// With checkActivities on, Robolectric fails any startActivity that no activity resolves,
		// as happens when no store app is installed.
		shadowOf(app()).checkActivities(true);
		click(startAndGetPrompt(), "Rate the app");
		assertTrue(rater().getBoolean("dontshowagain", false));
	}
}
