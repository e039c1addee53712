/*
 * Checks favorites. The reader's Favorite menu item adds the shown hadith, and the second tab
 * lists the favorites and opens them in the reader. The Delete action removes only the checked
 * rows. favoriteTab switches the TabHost to its second tab before it reads the visible list.
 */
package com.MilaLix.Albukhari;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.view.ActionMode;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.MilaLix.Albukhari.util.DBHelper;
import com.MilaLix.Albukhari.util.PageCurlView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest extends AppTest {

	static ListView favoriteTab(MainActivity activity) {
		((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		idle();
		return visibleList(activity);
	}

	@Test
	public void readerAddsFavoritesThatTheFavoriteTabListsAndOpens() {
		MainActivity activity = start(launcherIntent());
		clickRow(activity, 1);
		clickRow(activity, 0);
		PageCurlView reader = find(activity.getWindow().getDecorView(), PageCurlView.class);
		ReadTest.draw(reader);
		clickMenu(activity, "Favorite");
		assertEquals("Hadith added to favorites", ShadowToast.getTextOfLatestToast());
		ReadTest.flip(reader, true);
		clickMenu(activity, "Favorite");
		// Favorite is chosen twice on the second hadith, yet the tab later lists only two rows, so
		// choosing it again adds no further row.
		clickMenu(activity, "Favorite");
		activity.onBackPressed();
		activity.onBackPressed();
		idle();

		// a later copy call finds the database there and keeps its favorites
		assertTrue(DBHelper.getInstance(activity).createDataBase());
		ListView favorites = favoriteTab(activity);
		assertEquals(2, favorites.getCount());
		assertEquals("باب الطهارة", ((TextView) favorites.getChildAt(1)).getText().toString());
		clickRow(activity, 1);
		reader = find(activity.getWindow().getDecorView(), PageCurlView.class);
		// The second favorite row is the hadith flipped to, id 7, and tapping it opens the reader
		// there.
		assertEquals(7, ReadTest.shownHadithId(reader));
	}

	@Test
	public void deleteRemovesOnlyTheCheckedFavorites() {
		MainActivity activity = start(launcherIntent());
		DBHelper.getInstance(activity).insertNewFavoritesRecord(3);
		DBHelper.getInstance(activity).insertNewFavoritesRecord(12);
		// Delete is absent from the menu until the favorite tab is current.
		assertNull(menuItem(activity, "Delete"));
		assertEquals(2, favoriteTab(activity).getCount());

		clickMenu(activity, "Delete");
		ListView choices = visibleList(activity);
		assertEquals(ListView.CHOICE_MODE_MULTIPLE, choices.getChoiceMode());
		choices.setItemChecked(0, true);
		ActionMode mode = ReflectionHelpers.getField(activity.getActionBar(), "mActionMode");
		assertEquals("Delete from favorites", mode.getTitle());
		// Runs the action mode's menu item with id 0 while row 0, hadith 3, is checked; afterwards
		// column 1 of the one remaining row holds 12.
		mode.getMenu().performIdentifierAction(0, 0);
		idle();

		ListView favorites = visibleList(activity);
		assertEquals(1, favorites.getCount());
		assertEquals(12, ((Cursor) favorites.getItemAtPosition(0)).getInt(1));
	}
}
