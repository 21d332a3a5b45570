/*
 * Drives the featured-video notification through its setting, its alarm and NotificationService.
 * The first test walks DownloadSettingsActivity's preference list to the featured settings screen,
 * then feeds list values straight to the setting's change listener and counts the scheduled
 * alarms. The second fills a Playlist server with two videos and fires the next scheduled alarm
 * through runAlarm, which finds the NotificationService start, builds and starts the service, and
 * waits for it to stop itself. It does this twice, so the second run must find nothing newer. The
 * third checks that PlaylistItem's ordering keeps apart items published at the same instant.
 */
package com.obnebex.gopro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.gopro.model.playlist.PlaylistItem;
import com.obnebex.gopro.testing.Host;
import com.obnebex.gopro.testing.Playlist;
import com.obnebex.gopro.view.activities.FeaturedSettingsActivity;
import com.obnebex.gopro.view.activities.browse.LocalGalleryActivity;
import com.obnebex.gopro.view.activities.download.DownloadSettingsActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.TreeSet;

/**
 * Job "featured notification": the app settings open the featured-video settings, whose setting
 * schedules or cancels the alarm; the alarm's service fetches the playlist from the stand-in,
 * notifies about a video newer than the one seen before (and about nothing else), the
 * notification opens the local gallery, and the service stops; videos published at the same time
 * are all kept.
 */
@RunWith(RobolectricTestRunner.class)
public class FeaturedNotificationTest {

    /**
     * Host builds the first test's activity, and as a rule its after step destroys the services it
     * created once each test ends.
     */
    @Rule
    public final Host host = new Host();

    private static final String PLAYLIST = "PL5jISQ6WgQJrdOkQT-7iEtZohHSd3SMEM";

    @Test
    public void settingSchedulesOrCancelsTheAlarm() throws Exception {
        host.start("none", DownloadSettingsActivity.class);
        // the app settings open the featured-video settings
        ListView appSettings = (ListView) host.activity().findViewById(android.R.id.list);
        String title = host.activity().getString(R.string.title_activity_featured_settings);
        // Scans the list from the top until an item's title matches the featured-settings title;
        // the click below uses that index as both position and id.
        int position = 0;
        while (!title.equals(String.valueOf(((Preference) appSettings.getItemAtPosition(position)).getTitle()))) {
            position++;
        }
        appSettings.performItemClick(null, position, position);
        // The click only queues the activity start; waitFor settles until Host has built the new
        // screen and made it the one in front.
        host.waitFor(() -> host.activity() instanceof FeaturedSettingsActivity);
        AlarmManager alarms = (AlarmManager) host.activity().getSystemService(Context.ALARM_SERVICE);
        // the start's weekly alarm
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        PreferenceFragment settings = (PreferenceFragment) host.activity().getFragmentManager().findFragmentById(R.id.content);
        Preference featured = settings.findPreference(host.activity().getString(R.string.setting_key_featured));

        // Entry 0 keeps a single alarm but replaces the weekly one with a daily repeat, as the
        // interval check shows.
        choose(settings, featured, 0);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm daily = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);

        // Entry 2 removes the alarm altogether, leaving none scheduled.
        choose(settings, featured, 2);
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void alarmNotifiesANewVideoOnceAndOpensTheGallery() throws Exception {
        Playlist playlist = Playlist.start();
        try {
            // Published 86400000 ms, one day, before the other video, so "Newest video" is the
            // only one the notification may name.
            playlist.add(PLAYLIST, "older", "Older video", System.currentTimeMillis() - 86400000L);
            playlist.add(PLAYLIST, "newest", "Newest video", System.currentTimeMillis());
            Application app = RuntimeEnvironment.getApplication();
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

            ServiceController<NotificationService> service = runAlarm(app);
            Notification posted = shadowOf(notifications).getNotification(2349348);
            assertNotNull(posted);
            assertEquals(app.getString(R.string.message_notification_featured, "Newest video"),
                    shadowOf(posted).getContentText().toString());
            // The service must end itself once its work is done; runAlarm's wait loop stops on
            // this same flag.
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
            Intent open = shadowOf(posted.contentIntent).getSavedIntent();
            assertEquals(LocalGalleryActivity.class.getName(), open.getComponent().getClassName());
            // The default of 0 makes a missing extra fail, so the gallery must be opened with
            // extra-fragment set to 1.
            assertEquals(1, open.getIntExtra("extra-fragment", 0));

            // the next alarm finds nothing newer: no notification
            notifications.cancelAll();
            // The playlist is unchanged, so this second run must remember the video it already
            // announced and post nothing.
            service = runAlarm(app);
            assertEquals(0, shadowOf(notifications).size());
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
        } finally {
            playlist.stop();
        }
    }

    @Test
    public void videosOfTheSameTimeAreOrderedAndEachEqualsOnlyItself() throws Exception {
        PlaylistItem first = video("first");
        PlaylistItem second = video("second");

        assertEquals(0, first.compareTo(first));
        // Swapping the operands must flip the sign of the result, which a TreeSet relies on to
        // place and find items consistently.
        assertTrue(Integer.signum(first.compareTo(second)) == -Integer.signum(second.compareTo(first)));
        // A TreeSet keeps items by compareTo alone. If two different videos with the same publish
        // time compared as 0, the set would hold 1 item instead of 2. The repeated first is
        // dropped, so three inputs give two items.
        TreeSet<PlaylistItem> videos = new TreeSet<PlaylistItem>(Arrays.asList(first, second, first));
        assertEquals(2, videos.size());
        assertTrue(videos.contains(second));
    }

    /** A playlist entry as the site's API gives it, published at noon on the 1st of June 2016. */
    private static PlaylistItem video(String id) throws Exception {
        // Both videos get the same publish time and position, so they differ only by id and title.
        JSONObject snippet = new JSONObject()
                .put("publishedAt", "2016-06-01T12:00:00.000Z").put("position", 0).put("title", id)
                .put("description", "").put("thumbnails", new JSONObject().put("medium", new JSONObject().put("url", "")))
                .put("resourceId", new JSONObject().put("videoId", id));
        return new PlaylistItem(new JSONObject().put("id", id).put("snippet", snippet));
    }

    /** The user picks the entry of the list setting, which hands the value to its listener. */
    private static void choose(PreferenceFragment settings, Preference list, int entry) {
        // Reads the stored value of the chosen entry and calls the change listener directly.
        // Nothing is persisted, and the listener must accept the value by returning true.
        String value = ((ListPreference) list).getEntryValues()[entry].toString();
        assertTrue(list.getOnPreferenceChangeListener().onPreferenceChange(list, value));
    }

    /** The alarm goes off: its receiver starts the service, which runs until it stops itself. */
    private static ServiceController<NotificationService> runAlarm(Application app) throws Exception {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Fires the alarm's PendingIntent as AlarmManager would; the broadcast it sends reaches
        // the app's receiver when the main looper runs.
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent start;
        // Takes started services off the queue until the one for NotificationService. Any other
        // started service is discarded, and null means the receiver started none.
        do {
            start = shadowOf(app).getNextStartedService();
        } while (start != null && !new Intent(app, NotificationService.class).getComponent().equals(start.getComponent()));
        assertNotNull(start);
        // Built from the receiver's intent so the service sees its extras; startCommand runs
        // onStartCommand with flags 0 and start id 1.
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, start)
                .create().startCommand(0, 1);
        // Polls up to 1200 times, 25 ms apart, which is about 30 s. It runs the main looper
        // between sleeps so the service's background work can post back and call stopSelf. On
        // timeout it returns anyway, and the caller's isStoppedBySelf check then fails.
        for (int i = 0; i < 1200 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return service;
    }
}
