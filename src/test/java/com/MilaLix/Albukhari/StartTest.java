/*
 * Launches the main activity and checks the first-start work. The database file must exist, two
 * tabs and three chapters must show, and the first broadcast must carry the action named in
 * resources.
 */
package com.MilaLix.Albukhari;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;

import com.MilaLix.Albukhari.util.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

	@Test
	public void launcherStartCopiesTheDatabaseAndShowsTheChapterTabs() {
		MainActivity activity = start(launcherIntent());

		assertTrue(activity.getDatabasePath("hadiths.db").exists());
		TabHost tabs = activity.findViewById(android.R.id.tabhost);
		assertEquals(2, tabs.getTabWidget().getTabCount());
		ListView chapters = visibleList(activity);
		assertEquals(3, chapters.getAdapter().getCount());
		// Chapter titles keep their diacritics and a number prefix.
		assertEquals("1. كِتَابُ العِلْمِ", chapters.getAdapter().getItem(0));
		// Index 0 requires this broadcast to be the first one sent during launch.
		Intent broadcast = shadowOf(app()).getBroadcastIntents().get(0);
		assertEquals(app().getString(R.string.broadcast_class), broadcast.getAction());

		// reads go on through the helper's own connection once it is closed
		DBHelper.getInstance(activity).close();
		assertEquals(3, DBHelper.getInstance(activity).getChapters().length);
	}
}
