/*
 * Schedules a one-shot wake-up alarm one hour ahead; when it fires, the broadcast comes back to
 * this receiver, which starts ShareCleanUpService. setAlarm and cancelAlarm build identical
 * PendingIntents (same component, request code 0 and flags 0), so cancelAlarm matches and removes
 * the alarm that setAlarm set.
 */
package com.obrono.gallery.GService;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShareCleanUpAlarmReceiver extends BroadcastReceiver {
	
	private AlarmManager alarmMgr;
	private PendingIntent alarmIntent;

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, ShareCleanUpService.class);
		// Each alarm delivery starts the clean-up service once.
		context.startService(service);
	}
	
	public void setAlarm(Context context) {
		alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, ShareCleanUpAlarmReceiver.class);
		alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		
		// RTC_WAKEUP takes an absolute wall-clock time: one hour from now
		alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1*60*60*1000L, alarmIntent);
	}
	
	public void cancelAlarm(Context context) {
		alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, ShareCleanUpAlarmReceiver.class);
		alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

	    // Only cancels when the alarm service was actually returned.
	    if (alarmMgr!= null) {
	        alarmMgr.cancel(alarmIntent);
	    }
	}

}
