/*
 * Checks a fetched playlist for videos newer than the stored last-seen publish time and notifies
 * about one of them. The parent YouTubePlaylistFetcherTask does the fetch. onPostExecute passes
 * the result to notifyNewFeatures, which also moves the stored time forward so the same videos are
 * not reported again.
 */
package com.obnebex.gopro.service;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obnebex.gopro.model.playlist.PlaylistItem;
import com.obnebex.gopro.task.YouTubePlaylistFetcherTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

class FeatureUpdateTask extends YouTubePlaylistFetcherTask {

    final NotificationService service;

    FeatureUpdateTask(NotificationService service) {
        super();
        this.service = service;
    }

    protected void notifyNewFeatures(TreeSet<PlaylistItem> v) {
        List<PlaylistItem> itemsToNotify = new ArrayList<PlaylistItem>();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(service);
        // A missing key reads as 0, the epoch, so on the first run every item counts as new.
        Date lastUpdate = new Date(prefs.getLong("pref-key-last-feature-update", 0));
        Date latestVideoDate = new Date(lastUpdate.getTime());

        for (PlaylistItem item : v) {
            // The comparison is strict: a video published at exactly the stored time is not new.
            if (item.getPublishedAt().after(lastUpdate)) {
                itemsToNotify.add(item);
                if (item.getPublishedAt().after(latestVideoDate)) {
                    latestVideoDate = item.getPublishedAt();
                    // Commits each time a newer date is found, so after the loop the key holds the
                    // newest publish time seen.
                    prefs.edit().putLong("pref-key-last-feature-update", latestVideoDate.getTime()).commit();
                }
            }
        }

        // Only the first new item in the set's order is shown, even when several are new.
        // The service stops itself once the notification is posted, or here when there is none.
        if (itemsToNotify.size() > 0) {
            PlaylistItem item = itemsToNotify.get(0);
            service.showNotification(item.getTitle(), item.getThumbnailUrl());
        } else {
            service.stopSelf();
        }
    }

    @Override
    protected void onPostExecute(TreeSet<PlaylistItem> v) {
        notifyNewFeatures(v);
    }
}
