package com.obnebex.gopro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarm of the featured-content notification that FeaturedNotificationScheduler
 * sets. Its notification belongs to the featured screens, which are not in the build yet.
 */
public class NotificationAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
