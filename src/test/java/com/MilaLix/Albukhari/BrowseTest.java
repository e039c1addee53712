/*
 * Drives the browse path from the launcher: a chapter row opens its list of babs, a bab row opens
 * the reader, and then Up and Back step back one list at a time.
 */
package com.MilaLix.Albukhari;

import static org.junit.Assert.*;

import com.MilaLix.Albukhari.util.PageCurlView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends AppTest {

	@Test
	public void chapterThenBabOpensTheReaderAndUpAndBackReturn() {
		MainActivity activity = start(launcherIntent());

		clickRow(activity, 0);
		assertEquals(2, visibleList(activity).getCount());
		clickRow(activity, 1);
		PageCurlView reader = find(activity.getWindow().getDecorView(), PageCurlView.class);
		// the second bab of the first chapter starts at hadith 4
		assertEquals(4, (int) reader.getHadithsIdList().get(reader.getmIndex()));

		up(activity);
		assertNull(find(activity.getWindow().getDecorView(), PageCurlView.class));
		assertEquals(2, visibleList(activity).getCount());
		activity.onBackPressed();
		idle();
		// Back pops one more level, to the three chapter rows shown at start.
		assertEquals(3, visibleList(activity).getCount());
	}
}
