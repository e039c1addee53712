/*
 * Checks the PageCurlView reader. Drags turn pages, a hadith too long for one screen is split into
 * pages that join back into its full text, and flipping past either end wraps around. draw renders
 * the view into a bitmap of its own size. flip sends a down, a move and an up touch, idles the
 * looper through the animation, then draws again.
 */
package com.MilaLix.Albukhari;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.MilaLix.Albukhari.util.DBHelper;
import com.MilaLix.Albukhari.util.PageCurlView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReadTest extends AppTest {

	static void draw(PageCurlView reader) {
		reader.draw(new Canvas(Bitmap.createBitmap(reader.getWidth(), reader.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** Drags across the page and lets go; pages turn from right to left, so forward starts on the left. */
	static void flip(PageCurlView reader, boolean forward) {
		float width = reader.getWidth(), y = reader.getHeight() / 2f;
		// A forward drag goes from 20% to 60% of the width and a back drag from 80% to 40%: on a
		// 480 px view that is 96 to 288, or 384 to 192.
		float from = width * (forward ? 0.2f : 0.8f), to = width * (forward ? 0.6f : 0.4f);
		long time = SystemClock.uptimeMillis();
		reader.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from, y, 0));
		reader.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, to, y, 0));
		reader.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, to, y, 0));
		// the flip animates on the main looper, and touches count again once the page is drawn
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		draw(reader);
	}

	static int shownHadithId(PageCurlView reader) {
		return reader.getHadithsIdList().get(reader.getmIndex());
	}

	static String shownText(PageCurlView reader) {
		return DBHelper.getInstance(app()).getHadithTextforPageCurlView(reader.getHadithsIdList(), reader.getmIndex());
	}

	@Test
	public void dragsFlipThroughTheLongHadithsPagesAndWrapAtTheEnds() {
		MainActivity activity = start(launcherIntent());
		clickRow(activity, 0);
		clickRow(activity, 0);
		PageCurlView reader = find(activity.getWindow().getDecorView(), PageCurlView.class);
		draw(reader);
		assertEquals(1, shownHadithId(reader));

		flip(reader, false);
		// Going back from hadith 1 wraps to id 5, the end of the list that the reader holds.
		assertEquals(5, shownHadithId(reader));
		flip(reader, true);
		flip(reader, true);
		// Two forward flips from 5 wrap round to 1 and then reach 2.
		assertEquals(2, shownHadithId(reader));
		List<String> pages = ReflectionHelpers.getField(reader, "subContentForegroundArrayList");
		assertTrue(pages.get(0).startsWith("كتاب العلم\nباب فضل العلم\n2. هذه الجملة رقم 1 "));
		int pageCount = pages.size();
		assertTrue(pageCount > 2);
		// Joined together, the pages give back the hadith's whole text, so the split loses no
		// characters.
		assertEquals(shownText(reader), String.join("", pages));
		for (int page = 1; page < pageCount; page++) {
			flip(reader, true);
			assertEquals(2, shownHadithId(reader));
		}
		flip(reader, true);
		assertEquals(3, shownHadithId(reader));
		flip(reader, false);
		assertEquals(2, shownHadithId(reader));
		// Going back from the next hadith lands on the last page of hadith 2, not on its first.
		assertEquals(pageCount - 1, (int) ReflectionHelpers.getField(reader, "mSubIndex"));
	}

	@Test
	public void textTooLargeForTwoLinesStillSplitsIntoPages() {
		// At font size 200 the text is too large for two lines on a page; the split must still
		// produce more than one page and lose no text.
		SettingsTest.prefs().edit().putInt("font_size", 200).commit();
		MainActivity activity = start(launcherIntent());
		clickRow(activity, 2);
		clickRow(activity, 0);
		PageCurlView reader = find(activity.getWindow().getDecorView(), PageCurlView.class);
		draw(reader);
		List<String> pages = ReflectionHelpers.getField(reader, "subContentForegroundArrayList");
		assertTrue(pages.size() > 1);
		assertEquals(shownText(reader), String.join("", pages));
	}
}
