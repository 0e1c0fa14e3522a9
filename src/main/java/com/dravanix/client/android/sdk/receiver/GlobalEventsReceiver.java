/*
 * Wakeful broadcast receiver that defines two action strings and holds setupAlarms. setupAlarms
 * reads the default shared preferences. If manual deletion is off, it schedules a repeating
 * wake-up alarm that broadcasts ACTION_DELETE_BY_TIMER back to this receiver; otherwise it cancels
 * that alarm.
 */
package com.dravanix.client.android.sdk.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.dravanix.client.android.sdk.AppPreferences;

public class GlobalEventsReceiver extends WakefulBroadcastReceiver {

    public static final String ACTION_UPDATE_DELETE_TIME = "com.dravanix.client.android.UPDATE_DELETE_TIME";
    public static final String ACTION_DELETE_BY_TIMER = "com.dravanix.client.android.DELETE_BY_TIMER";
    public GlobalEventsReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getAction();
    }

	private void setupAlarms(Context context) {

		final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);

		// When the key is absent this defaults to false, so the timed deletion is scheduled.
		boolean isManuell = sp
				.getBoolean(
						"prefs.settings.is.delete.manually.enable",
						false);

		AlarmManager alarmMgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		// Interval in milliseconds, default five minutes; it is both the delay before the
		// first alarm and the repeat period.
		int deleteTime = sp.getInt("automatic.file.delete.intervall", AppPreferences.AUTOMATIC_FILE_DELETE_INTERVALL_DEFAULT);
		Intent autoDeleteIntent = new Intent(context, GlobalEventsReceiver.class);
		autoDeleteIntent.setAction(ACTION_DELETE_BY_TIMER);
		// The fixed request code 1 together with the same intent yields a matching PendingIntent
		// each time. FLAG_UPDATE_CURRENT replaces its extras, and the later cancel can find it.
		PendingIntent autoDeletePendingIntent = PendingIntent.getBroadcast(context, 1,
				autoDeleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);


		if (!isManuell) {
			long currentTime = System.currentTimeMillis();
			// RTC_WAKEUP wakes the device. With deleteTime 300000 and currentTime T, the alarm
			// fires at T+300000, then T+600000, and so on.
			alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
                    currentTime+deleteTime,
					deleteTime, autoDeletePendingIntent);
		} else {
			// Cancel matches the PendingIntent built above, removing any alarm scheduled earlier
			// by this method.
			alarmMgr.cancel(autoDeletePendingIntent);
		}
	}

}
