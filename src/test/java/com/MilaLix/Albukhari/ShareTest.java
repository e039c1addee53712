/*
 * Checks what the Share menu item sends. From the list screens it is only a newline and the app
 * link. From the reader it is the book title, the section title and the hadith text, each on its
 * own line, then the link.
 */
package com.MilaLix.Albukhari;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.MilaLix.Albukhari.util.PageCurlView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareTest extends AppTest {

	/**
	 * Consumes the next started activity, so each call must follow exactly one Share click.
	 */
	static String sharedText() {
		Intent chooser = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void readerSharesTheHadithAndTheListsShareTheAppLink() {
		String link = app().getString(R.string.app_link);
		MainActivity activity = start(launcherIntent());
		clickMenu(activity, "Share");
		assertEquals("\n" + link, sharedText());

		clickRow(activity, 2);
		clickMenu(activity, "Share");
		assertEquals("\n" + link, sharedText());

		clickRow(activity, 1);
		// The page view is drawn before sharing because its text is only split into pages during
		// layout.
		ReadTest.draw(find(activity.getWindow().getDecorView(), PageCurlView.class));
		clickMenu(activity, "Share");
		assertEquals("كتاب الأدب\nباب أداء الأمانة\n14. أداء الأمانة إلى أهلها من حسن الخلق.\n" + link, sharedText());
	}
}
