/*
 * Checks that when copying the database from the assets fails, starting the app shows the
 * not_enough_space dialog, and that its OK button finishes the activity.
 */
package com.MilaLix.Albukhari;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.res.AssetManager;

import com.MilaLix.Albukhari.util.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FailedCopyTest extends AppTest {

	@Test
	public void failedDatabaseCopyShowsTheSpaceDialogWhoseOkClosesTheApp() {
		// the copy fails as it would when the database can't be read from the assets
		ContextWrapper noAssets = new ContextWrapper(app()) {
			@Override
			public AssetManager getAssets() {
				return ReflectionHelpers.callConstructor(AssetManager.class);
			}
		};
		// The helper goes into DBHelper's static instance field before start, after the @Before
		// reset has already run, so the activity works with this helper built on the swapped
		// context.
		ReflectionHelpers.setStaticField(DBHelper.class, "mInstance", new DBHelper(noAssets));

		MainActivity activity = start(launcherIntent());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app().getString(R.string.not_enough_space), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}
}
