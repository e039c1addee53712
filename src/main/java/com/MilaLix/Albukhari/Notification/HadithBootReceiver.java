/*
 * Schedules a daily, inexact wall-clock alarm that broadcasts to HadithAlarmReceiver, starting at
 * hour 20 of the current day.
 */
package com.MilaLix.Albukhari.Notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class HadithBootReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
			AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	        Intent mNotificationReceiverIntent = new Intent(context, HadithAlarmReceiver.class);
	        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every run,
	        // so scheduling again replaces the existing alarm.
	        PendingIntent mNotificationReceiverPendingIntent = PendingIntent.getBroadcast(context, 0, mNotificationReceiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        Calendar mCalendar = Calendar.getInstance();
	        mCalendar.setTimeInMillis(System.currentTimeMillis());
	        // Only the hour changes: date, minutes and seconds stay as they are now, so at
	        // 14:35:10 the first trigger is 20:35:10 today.
	        mCalendar.set(Calendar.HOUR_OF_DAY, 20);
	        // RTC does not wake a sleeping device; the alarm is delivered when the device next
	        // wakes.
	        mAlarmManager.setInexactRepeating(AlarmManager.RTC, mCalendar.getTimeInMillis(), 
	                AlarmManager.INTERVAL_DAY, mNotificationReceiverPendingIntent);
	}
}
