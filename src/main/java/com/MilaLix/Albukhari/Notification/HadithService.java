/*
 * Posts one "hadith of the day" notification each time it is started, if the "DailyHadith"
 * preference is on (default true). IntentService runs onHandleIntent on a worker thread, so the
 * database work here stays off the UI thread. On the first run the database is deleted and
 * recreated; the "firstRunVersion5" flag is cleared only when that succeeds. A random hadith id is
 * drawn, the notification text is built from its chapter and bab titles, and tapping it opens
 * MainActivity with the hadith's id, chapter and position inside the chapter.
 */
package com.MilaLix.Albukhari.Notification;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.MilaLix.Albukhari.MainActivity;
import com.MilaLix.Albukhari.R;
import com.MilaLix.Albukhari.util.ArabicUtilities;
import com.MilaLix.Albukhari.util.DBHelper;

public class HadithService extends IntentService {

	private static final int NOTIFICATION_ID = 0;
	/**
	 * The randomly drawn hadith id for the current run, set in onHandleIntent.
	 */
	int hadithId;

	public HadithService() {
		super("service");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		boolean checked = settings.getBoolean("DailyHadith", true);
		if (checked) {
			boolean success = true;
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);

			/*
			 * Delete old version database in case of the first run on the
			 * updated version of the program
			 */
			if (prefs.getBoolean("firstRunVersion5", true)) {
				deleteDatabase(this.getResources().getString(R.string.db_name));
				// createDataBase's result decides whether the first-run flag is cleared; if it
				// fails, the next run tries the delete and copy again.
				success = DBHelper.getInstance(this).createDataBase();

			}

			/*
			 * Mark the update as done and open the database
			 */
			if (success) {
				prefs.edit().putBoolean("firstRunVersion5", false).commit();
				DBHelper.getInstance(this).openDataBase();
			}
			int MaxHadithId = (int) DBHelper.getInstance(this).getMaxHadithId();

			// Example: if the maximum is 7000, this gives a value from 1 to 7000. Anything below
			// 1 is clamped to 1.
			hadithId = (int) (Math.random() * MaxHadithId) + 1;
			if (hadithId < 1)
				hadithId = 1;
			
			Cursor cursor = DBHelper.getInstance(this).getHadithCursor(
					hadithId);
			String hadithString = DBHelper.getInstance(this).getChapterTitle(
					cursor.getInt(cursor
							.getColumnIndex("chapter")))
					+ " ";
			hadithString += DBHelper.getInstance(this).getBabTitle(
					cursor.getInt(cursor
							.getColumnIndex("bab")))
					+ " ";
					
			// Diacritics are stripped only when the "diacritics" preference is off; reshape
			// changes the text only below Honeycomb.
			hadithString = ArabicUtilities.removeDiacritics(hadithString,
					context);
			hadithString = ArabicUtilities.reshape(hadithString);
			
			int ChapterId = cursor.getInt(cursor.getColumnIndex("chapter"));
			int FirstHadith = DBHelper.getInstance(this).getChapterFirstHadithId(ChapterId);
			// Zero-based offset within the chapter: hadith 1205 in a chapter whose first id is
			// 1200 gives 5.
			int HadithInChapter = hadithId - FirstHadith;
			cursor.close();

			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
			notificationBuilder
					.setContentTitle(
							ArabicUtilities.reshape(getResources().getString(
									R.string.today_hadith)))
					.setContentText(hadithString).setSmallIcon(R.drawable.icon)
				    .setAutoCancel(true);
			Intent intentResult = new Intent(this, MainActivity.class);
			intentResult.putExtra("FromNotification", true);
			intentResult.putExtra("HadithId", hadithId);
			intentResult.putExtra("CHAPTER", ChapterId);
			intentResult.putExtra("HADITH", HadithInChapter);
			// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for request code 0, so the
			// extras of this run are the ones delivered.
			PendingIntent pending = PendingIntent.getActivity(this, 0,
					intentResult, PendingIntent.FLAG_CANCEL_CURRENT);
			notificationBuilder.setContentIntent(pending);


			// The fixed id 0 makes each new notification replace the previous one instead of
			// adding another.
			notificationManager.notify(NOTIFICATION_ID,
					notificationBuilder.build());
		}
	}
}
