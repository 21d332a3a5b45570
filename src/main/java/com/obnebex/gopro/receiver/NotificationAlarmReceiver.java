/*
 * Broadcast receiver that, on any intent it gets, starts NotificationService with an explicit
 * intent. If the service is already running, Android delivers the new start to it instead of
 * creating another instance.
 */
package com.obnebex.gopro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obnebex.gopro.service.NotificationService;

/**
 * Receives the alarm of the featured-content notification that FeaturedNotificationScheduler
 * sets, and starts NotificationService, which looks for new featured videos.
 */
public class NotificationAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, NotificationService.class));
    }
}
