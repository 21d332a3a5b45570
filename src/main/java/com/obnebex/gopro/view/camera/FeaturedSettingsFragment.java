/*
 * Schedules or cancels a repeating wake-up alarm that broadcasts to NotificationAlarmReceiver,
 * driven by the featured-update preference. Each change of that preference is tracked as an
 * analytics action, then it either replaces the alarm with a daily or weekly schedule or cancels
 * it.
 */
package com.obnebex.gopro.view.camera;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.gopro.analytics.Action;
import com.obnebex.gopro.analytics.Category;
import com.obnebex.gopro.analytics.EventTracker;
import com.obnebex.gopro.receiver.NotificationAlarmReceiver;

import java.util.Calendar;

public class FeaturedSettingsFragment extends PreferenceFragment
    implements Preference.OnPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.featured_settings_container);

        // The key must match a preference in featured_settings_container, or the lookup returns
        // null.
        Preference featuredPreference = findPreference(getString(R.string.setting_key_featured));
        featuredPreference.setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(
                Context.ALARM_SERVICE);

        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time (targets
        // from Android 12 on must also say whether it is mutable). A new
        // schedule therefore replaces the old alarm, and cancel finds it.
        PendingIntent pIntent = PendingIntent.getBroadcast(getActivity(),
                0,
                new Intent(getActivity(), NotificationAlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The list value is a numeric string: "0" means daily, "1" means weekly, and any other
        // number means off. A non-numeric string throws NumberFormatException.
        int selectedOption = Integer.valueOf((String) newValue);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Only the hour is changed, so minutes and seconds stay as they are now; for example, at
        // 09:37 the first trigger is 14:37 today.
        calendar.set(Calendar.HOUR_OF_DAY, 14);

        switch (selectedOption) {
            case 0:
                EventTracker.getInstance().trackAction(Category.FeaturedSetting,
                    Action.UpdateDaily);
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, pIntent);
                break;

            case 1:
                EventTracker.getInstance().trackAction(Category.FeaturedSetting,
                    Action.UpdateWeekly);
                // Moves the date to the Friday of the current calendar week, which can be earlier
                // than today depending on the locale's first day of the week.
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY * 7, pIntent);
                break;

            default:
                EventTracker.getInstance().trackAction(Category.FeaturedSetting,
                    Action.UpdateOff);
                // Cancelling matches the alarm by this same PendingIntent, so it removes the daily
                // or weekly schedule set earlier.
                alarmManager.cancel(pIntent);
                break;
        }

        // Returning true lets the preference store the selected value.
        return true;
    }
}
