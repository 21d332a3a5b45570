/*
 * Checks that the alarm scheduled at app start, once fired under Robolectric, leads to
 * NotificationService being started.
 */
package com.obnebex.gopro.receiver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.obnebex.gopro.service.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The featured-video alarm that the app sets at start reaches NotificationService.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationAlarmReceiverTest {

    @Test
    public void theFeaturedAlarmStartsTheNotificationService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        // The shadow AlarmManager keeps the scheduled alarms; sending the next one's PendingIntent
        // queues its broadcast, and idling the main looper lets the receiver run.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> started = new ArrayList<String>();
        // Drains the whole queue of started services, so the check does not depend on where the
        // notification service falls in it.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(String.valueOf(intent.getComponent()));
        }
        // The collected component names are the failure message, showing what was started instead.
        assertTrue(started.toString(), started.contains(new ComponentName(app, NotificationService.class).toString()));
    }
}
