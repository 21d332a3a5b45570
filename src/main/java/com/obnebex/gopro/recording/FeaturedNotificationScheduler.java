/*
 * Schedules a repeating, inexact wake-up alarm that broadcasts to NotificationAlarmReceiver around
 * 14:00, either daily or weekly on Friday, as a stored preference chooses. It first checks whether
 * a matching PendingIntent already exists and only sets the alarm when none does or the caller
 * forces it, so repeated calls do not reset a running schedule.
 */
package com.obnebex.gopro.recording;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.common.log.Logger;
import com.obnebex.gopro.receiver.NotificationAlarmReceiver;

import java.util.Calendar;

public class FeaturedNotificationScheduler {

    private static final Logger log = Logger.create(FeaturedNotificationScheduler.class.getSimpleName());

    public static void scheduleFeaturedNotification(Context context, boolean forceInitialization) {
        // FLAG_NO_CREATE returns null instead of creating an intent, so setup is true only when an
        // equal broadcast PendingIntent is already registered.
        boolean setup = PendingIntent.getBroadcast(context, 0, new Intent(context, NotificationAlarmReceiver.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The same request code 0, target and flags (immutable, as Android 12+ targets require) are
        // reused, here and in FeaturedSettingsFragment, so rescheduling replaces the earlier alarm
        // instead of adding a second one.
        PendingIntent pintent = PendingIntent.getBroadcast(context, 0, new Intent(context, NotificationAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The preference is stored as a string and defaults to "1" (weekly); a non-numeric value
        // makes valueOf throw, and any value other than 0 or 1 sets no alarm.
        Integer frequency = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.setting_key_featured), String.valueOf(1)));
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // Only the hour changes; minutes and seconds keep their current values, so 09:37:12
        // becomes 14:37:12 today.
        cal.set(Calendar.HOUR_OF_DAY, 14);

        if (!setup || forceInitialization == true) {
            // 0 = daily, 1 = weekly
            if (frequency == 0)
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pintent);
            else if (frequency == 1) {
                // Moves the date to Friday of the current calendar week, which may lie before
                // today.
                cal.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pintent);
            }
        } else {
            log.info("Alarm is already set up");
        }
    }

}
