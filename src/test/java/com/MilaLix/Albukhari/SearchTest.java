/*
 * Checks search. A query sent as an ACTION_SEARCH intent shows a progress dialog and then a list
 * of matching hadiths, which open in the reader. Submitted queries come back as recent
 * suggestions. DBHelper's matching ignores diacritics and letter variants but keeps the words'
 * order. search and suggestions do by hand what the search framework would do.
 */
package com.MilaLix.Albukhari;

import static org.junit.Assert.*;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.MilaLix.Albukhari.util.DBHelper;
import com.MilaLix.Albukhari.util.PageCurlView;
import com.MilaLix.Albukhari.util.RecentSuggestionsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTest {

	/** What the search framework does with a submitted query: it sends the single-top activity the search intent. */
	static ListView search(ActivityController<MainActivity> controller, String query) {
		// newIntent hands the intent to the running activity; the progress dialog must show at
		// once, and the results list is read only after it closes.
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
		assertTrue(MainActivity.progressDialog.isShowing());
		waitFor(() -> !MainActivity.progressDialog.isShowing());
		return visibleList(controller.get());
	}

	/** The recent queries that the search framework would suggest for that text. */
	static List<String> suggestions(String text) {
		// This is the suggestion query URI of RecentSuggestionsProvider; the typed text is passed
		// as the one selection argument.
		Uri uri = Uri.parse("content://" + RecentSuggestionsProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
		List<String> queries = new ArrayList<String>();
		try (Cursor cursor = app().getContentResolver().query(uri, null, null, new String[] { text }, null)) {
			while (cursor.moveToNext())
				queries.add(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		}
		return queries;
	}

	@Test
	public void submittedQueryIsSuggestedAndItsMatchesOpenInTheReader() {
		SettingsTest.prefs().edit().putInt("font_size", 30).commit();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup();
		MainActivity activity = controller.get();
		idle();
		// an empty query, before any other, finds nothing
		assertEquals(0, search(controller, "").getCount());
		activity.onSearchRequested();
		MenuItem item = menuItem(activity, "Search");
		assertTrue(item.isActionViewExpanded());
		((SearchView) item.getActionView()).setQuery("الامانه", true);
		// The test waits until the submitted query has been saved, and the prefix الا must then
		// find it.
		waitFor(() -> suggestions("الا").contains("الامانه"));

		ListView results = search(controller, "الامانه");
		assertEquals(2, results.getCount());
		assertEquals("كتاب الأدب\nباب أداء الأمانة\nحفظ الأمانة", ((TextView) results.getChildAt(1)).getText().toString());
		// Result rows take their text size from the font_size preference, 30.
		assertEquals(30f, ((TextView) results.getChildAt(1)).getTextSize(), 0.01f);
		clickRow(activity, 1);
		PageCurlView reader = find(activity.getWindow().getDecorView(), PageCurlView.class);
		// The reader is given only the search's matches, 14 and 15, and opens on the hadith of the
		// tapped row.
		assertEquals(List.of(14, 15), reader.getHadithsIdList());
		assertEquals(15, ReadTest.shownHadithId(reader));

		activity.onBackPressed();
		assertEquals(0, search(controller, "لا يوجد").getCount());
	}

	static List<Integer> matches(String query) {
		try (Cursor cursor = DBHelper.getInstance(app()).search(query)) {
			return DBHelper.getInstance(app()).getSearchHadithsIds(cursor);
		}
	}

	@Test
	public void searchIgnoresDiacriticsAndLetterVariantsAndKeepsTheWordsInOrder() {
		start(launcherIntent());
		assertEquals(List.of(14), matches("اداء الامانه"));
		// The same words in reverse order match nothing, so a query's words must appear in that
		// order.
		assertEquals(List.of(), matches("الامانه اداء"));
		assertEquals(List.of(10), matches("اخر وقت"));
		assertEquals(List.of(5), matches("اجابه"));
		try (Cursor rows = DBHelper.getInstance(app()).searchMod("اداء الامانه")) {
			assertTrue(rows.moveToFirst());
			assertEquals(1, rows.getCount());
			// searchMod's row keeps the diacritics: column 4 holds the bab and column 5 the
			// chapter, as stored.
			assertEquals("بَابُ أَدَاءِ الأَمَانَةِ", rows.getString(4));
			assertEquals("كِتَابُ الأَدَبِ", rows.getString(5));
		}
	}
}
