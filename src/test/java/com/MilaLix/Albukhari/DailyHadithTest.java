/*
 * Checks the daily hadith alarm. Launching the app schedules a repeating evening alarm. Firing
 * that alarm starts HadithService, which posts a notification unless the DailyHadith preference is
 * off, and tapping the notification opens the reader on the posted hadith. fireAlarm is the step
 * the tests share: it sends the alarm's PendingIntent, then builds the started service by hand and
 * runs the looper until the service stops itself.
 */
package com.MilaLix.Albukhari;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.MilaLix.Albukhari.Notification.HadithAlarmReceiver;
import com.MilaLix.Albukhari.Notification.HadithService;
import com.MilaLix.Albukhari.util.PageCurlView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DailyHadithTest extends AppTest {

	static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	static NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Fires the scheduled alarm and runs the service that it starts until the service stops itself. */
	static void fireAlarm() throws Exception {
		alarms().getNextScheduledAlarm().operation.send();
		idle();
		// Robolectric records the service start instead of running the service, so the intent is
		// taken here and the service is built from it.
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(HadithService.class.getName(), service.getComponent().getClassName());
		HadithService running = Robolectric.buildService(HadithService.class, service).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(running).isStoppedBySelf());
	}

	@Test
	public void alarmPostsARandomHadithThatOpensTheReader() throws Exception {
		start(launcherIntent());
		fireAlarm();
		Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("Today's hadith", shadowOf(notification).getContentTitle());
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		int hadith = tap.getIntExtra("HadithId", 0);
		// the bab of each of the sample database's hadiths, in the order of their ids
		int bab = "111223344455566".charAt(hadith - 1) - '0';
		String[] babs = { "باب فضل العلم", "باب السؤال عن المسألة", "باب الطهارة", "باب أوقات الصلاة",
				"باب بر الوالدين", "باب أداء الأمانة" };
		String[] chapters = { "كتاب العلم", "كتاب الصلاة", "كتاب الأدب" };
		// Two babs belong to each chapter, so bab 3 gives chapter index (3 - 1) / 2 = 1, the
		// second chapter; the expected text ends with a space after the bab.
		assertEquals(chapters[(bab - 1) / 2] + " " + babs[bab - 1] + " ", shadowOf(notification).getContentText());

		// turning the device recreates the activity, which restores the reader without stacking another
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().recreate().get();
		idle();
		PageCurlView reader = find(activity.getWindow().getDecorView(), PageCurlView.class);
		assertEquals(hadith, ReadTest.shownHadithId(reader));
		activity.onBackPressed();
		idle();
		assertEquals(3, visibleList(activity).getCount());
	}

	@Test
	public void noNotificationWhileDailyHadithIsOff() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("DailyHadith", false).commit();
		start(launcherIntent());
		fireAlarm();
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void startAndBootScheduleTheAlarmAtEightInTheEvening() {
		start(launcherIntent());
		assertEquals(1, alarms().getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		// The alarm repeats every day, and its trigger time falls at hour 20 on the local
		// calendar.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(HadithAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// A second start must send no further broadcast: the count of broadcast intents stays the
		// same.
		int broadcasts = shadowOf(app()).getBroadcastIntents().size();
		start(launcherIntent());
		assertEquals(broadcasts, shadowOf(app()).getBroadcastIntents().size());

		// The alarms are cleared first, so the one found afterwards can only come from the boot
		// broadcast.
		alarms().getScheduledAlarms().clear();
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals(1, alarms().getScheduledAlarms().size());
	}
}
