/*
 * Starts HadithService whenever this receiver gets a broadcast, such as the daily alarm that
 * HadithBootReceiver sets.
 */
package com.MilaLix.Albukhari.Notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HadithAlarmReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, HadithService.class));
	}

}
