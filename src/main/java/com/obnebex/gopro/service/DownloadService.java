/*
 * Foreground service that downloads camera media and tracks the downloads for the UI. Each start
 * intent carries a QueuedItem; onStartCommand stores it in activeItems under its startId, enqueues
 * it on the DownloadTask worker thread and raises pendingCount, which the ongoing notification
 * shows. Cancelling one item, all items, or a cancel intent from CancelDownloadReceiver removes
 * entries, calls stopSelf with their startIds and broadcasts finished events. checkQueueEmpty then
 * broadcasts queue-empty and removes notification 9 once the map is empty; prepareItem and
 * saveItem compute phone paths and persist items through the ORM.
 */
package com.obnebex.gopro.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.common.media.FileUtils;
import com.obnebex.gopro.download.MediaFiles;
import com.obnebex.gopro.download.QueueEntry;
import com.obnebex.gopro.download.QueueWorker;
import com.obnebex.gopro.download.QueuedItem;
import com.obnebex.gopro.media.gateway.DefaultMediaGateway;
import com.obnebex.gopro.media.gateway.MediaItemFactory;
import com.obnebex.gopro.model.media.CameraMediaItem;
import com.obnebex.gopro.model.media.MultishotMediaItem;
import com.obnebex.gopro.model.media.PhotoMediaItem;
import com.obnebex.gopro.receiver.CancelDownloadReceiver;
import com.obnebex.gopro.recording.OrmHelper;
import com.obnebex.gopro.view.activities.CameraControlActivity;
import com.obnebex.gopro.view.activities.download.DownloadManagerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class DownloadService extends Service {

    private final IBinder binder = new DownloadBinder(this);

    /**
     * Maps each download's startId to its item, so finishing or cancelling it can call stopSelf
     * with that id; empty means no downloads are active.
     */
    ConcurrentMap<Integer,CameraMediaItem> activeItems;
    /**
     * Worker thread that processes the queued downloads.
     */
    private QueueWorker<QueueEntry> downloadQueue;
    /**
     * Number of files still to download, shown as the notification's number; a multishot item
     * counts as all items of its group.
     */
    int pendingCount;
    /**
     * True between onCreate and onDestroy.
     */
    public static boolean running = false;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Receivers register with this filter to get the finished, progress, started and queue-empty
     * broadcasts.
     */
    public static IntentFilter createDownloadIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obnebex.gopro.action_download_finished");
        filter.addAction("com.obnebex.gopro.action_download_progress");
        filter.addAction("com.obnebex.gopro.action_download_started");
        filter.addAction("com.obnebex.gopro.action_download_queue_empty");
        return filter;
    }

    private void saveItem(CameraMediaItem item, boolean isFullRes) {
        // Multishot items are saved only once local and fully downloaded; single items are saved
        // on each call.
        if (item.isMultiShot()) {
            if (item.isLocal() && ((MultishotMediaItem)item).isDownloadComplete()) {
                // If the item is not yet in the database, create it.
                if (!OrmHelper.exists(MultishotMediaItem.class, "m_group_id = ? AND m_created = ?", String.valueOf(((MultishotMediaItem) item).getGroupId()), String.valueOf(item.getCreated().getTime()))) {
                    item.setIsFullRes(isFullRes);
                    item.setStorageLocation(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(getString(R.string.setting_key_storage_location), Environment.getExternalStorageDirectory().getAbsolutePath()));
                    item.save();
                }

                // Photos of the group are checked one by one, so a repeated call adds only photos
                // that have no stored match.
                List<PhotoMediaItem> photos = MediaItemFactory.getPhotos((MultishotMediaItem)item);
                for (PhotoMediaItem photoItem : photos) {
                    PhotoMediaItem match = (PhotoMediaItem) MediaFiles.findMatch(PhotoMediaItem.class, photoItem);
                    if (match == null) {
                        photoItem.save();
                    }
                }
            }
        }
        else {
            item.setIsFullRes(isFullRes);
            // The storage location comes from the settings, defaulting to the external storage
            // directory.
            item.setStorageLocation(PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.setting_key_storage_location), Environment.getExternalStorageDirectory().getAbsolutePath()));
            item.save();
        }
    }

    final void checkQueueEmpty() {
        // Only when the last active item is gone does this broadcast queue-empty, leave the
        // foreground state and cancel notification 9, the id used by startForeground.
        if (activeItems.isEmpty()) {
            sendBroadcast(new Intent("com.obnebex.gopro.action_download_queue_empty"));
            stopForeground(true);
            notificationManager.cancel(9);
        }
    }

    public void cancelItem(CameraMediaItem item) {
        // When the queue reports a removal, the matching active item is stopped, removed,
        // subtracted from the pending count and broadcast as finished.
        if (downloadQueue.cancel(new QueueEntry(item, false, -1))) {
            Iterator<Map.Entry<Integer, CameraMediaItem>> iterator = activeItems.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, CameraMediaItem> entry = iterator.next();
                if (item.equals(entry.getValue())) {
                    // stopSelf with this startId stops the service only if it is the most recent
                    // start, so other queued downloads keep it running.
                    stopSelf(entry.getKey());
                    iterator.remove();
                    updatePendingCount(entry.getValue(), false);
                    broadcastItemEvent("com.obnebex.gopro.action_download_finished", entry.getValue());
                    break;
                }
            }
        }
        // Runs even when nothing was cancelled, so an already empty map still leads to cleanup.
        checkQueueEmpty();
    }

    public void updatePendingCount(CameraMediaItem item, boolean isAdd) {
        switch (item.getType()) {
            case Burst:
            case Continuous:
            case Timelapse:
            case PhotoAndVideo:
                // Group types count every item of the group: a burst group of 10 items adds or
                // removes 10.
                List<CameraMediaItem> items = DefaultMediaGateway.getGroupItems((MultishotMediaItem)item);
                if (isAdd) {
                    pendingCount += items.size();
                }
                else {
                    pendingCount -= items.size();
                }
                break;
            default:
                if (isAdd) {
                    pendingCount++;
                }
                else {
                    pendingCount--;
                }
                break;
        }
        updateNotification();
    }

    protected void broadcastItemEvent(String action, CameraMediaItem item) {
        Intent intent = new Intent(action);
        intent.putExtra("extra_item", item);
        sendBroadcast(intent);
    }

    public void cancelAll() {
        downloadQueue.cancelAll();

        // Stops every active startId and broadcasts each item as finished before clearing the map,
        // so checkQueueEmpty then always finds it empty.
        for (Map.Entry<Integer, CameraMediaItem> entry : activeItems.entrySet()) {
            stopSelf(entry.getKey());
            broadcastItemEvent("com.obnebex.gopro.action_download_finished", entry.getValue());
        }
        activeItems.clear();
        checkQueueEmpty();
    }

    /**
     * Recomputes which photos of a multishot group are absent from the phone and resets the
     * group's phone path, without saving; other types are left unchanged.
     */
    protected void updateLocalMissingItems(CameraMediaItem item) {
        switch (item.getType()) {
            case Burst:
            case Continuous:
            case Timelapse:
            case PhotoAndVideo:
                item.setStorageLocation(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(getString(R.string.setting_key_storage_location), Environment.getExternalStorageDirectory().getAbsolutePath()));
                List<PhotoMediaItem> photos = MediaItemFactory.listPhotos((MultishotMediaItem)item, true);
                List<Integer> missingFileIds = ((MultishotMediaItem)item).getLocalMissingItems();
                // Cleared first so IDs from an earlier check are not kept after a file appears.
                missingFileIds.clear();
                Iterator<PhotoMediaItem> iterator = photos.iterator();
                while (iterator.hasNext()) {
                    PhotoMediaItem photo = iterator.next();
                    if (!new File(photo.getFilePathOnPhone()).exists()) {
                        missingFileIds.add(photo.getFileId());
                    }
                }
                final String path = item.getStorageLocation();
                item.setFilePathOnPhone(FileUtils.buildPath(path, item.getFileName(), DefaultMediaGateway.getStorageFolder(item)));
                break;
        }
    }

    /**
     * Sets the storage location and phone path for the item, records missing photos for group
     * types, then persists through saveItem.
     */
    protected void prepareItem(CameraMediaItem item, boolean isFullRes) {
        item.setStorageLocation(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(getString(R.string.setting_key_storage_location), Environment.getExternalStorageDirectory().getAbsolutePath()));

        switch (item.getType()) {
            case Burst:
            case Continuous:
            case Timelapse:
            case PhotoAndVideo:
                List<PhotoMediaItem> photos = MediaItemFactory.listPhotos((MultishotMediaItem)item, true);
                List<Integer> missingFileIds = ((MultishotMediaItem)item).getLocalMissingItems();
                missingFileIds.clear();
                for (PhotoMediaItem photo : photos) {
                    // A photo whose file is not on the phone has its file ID added to the group's
                    // missing list.
                    if (!new File(photo.getFilePathOnPhone()).exists()) {
                        missingFileIds.add(photo.getFileId());
                    }
                }
                final String path = item.getStorageLocation();
                item.setFilePathOnPhone(FileUtils.buildPath(path, item.getFileName(), DefaultMediaGateway.getStorageFolder(item)));
                break;
            case Undefined:
            case Photo:
            case Video:
                // Single files get a path built from the storage location, file name and the
                // item's storage folder.
                item.setFilePathOnPhone(FileUtils.buildPath(item.getStorageLocation(), item.getFileName(), DefaultMediaGateway.getStorageFolder(item)));
                break;
        }
        saveItem(item, isFullRes);
    }

    /**
     * Builds the notification tap target: DownloadManagerActivity on a back stack holding the
     * parent chain declared for CameraControlActivity.
     */
    public PendingIntent createContentIntent() {
        Intent resultIntent = new Intent(this, DownloadManagerActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(CameraControlActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE);
    }

    protected void updateNotification() {
        // Only posts while downloads are active, so a count change after cleanup does not bring
        // back the cancelled notification.
        if (!activeItems.isEmpty()) {
            notificationBuilder.setNumber(pendingCount);
            notificationManager.notify(9, notificationBuilder.build());
        }
    }

    public boolean hasActiveDownloads() {
        return !activeItems.isEmpty();
    }

    public List<CameraMediaItem> getActiveItems() {
        // Returns a copy, so callers can hold it while the map changes.
        return new ArrayList<>(activeItems.values());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;


        // The cancel action broadcasts to CancelDownloadReceiver, which restarts this service with
        // extra_cancel and so reaches cancelAll.
        final Intent cancelIntent = new Intent(this, CancelDownloadReceiver.class);
        final PendingIntent cancelPending = PendingIntent.getBroadcast(this, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this);
        // Ongoing, with an indeterminate progress bar; the count is set later by
        // updateNotification.
        notificationBuilder.
                setContentTitle(getString(R.string.notification_title_download)).
                setContentText(getString(R.string.notification_message_downloading)).
                setSmallIcon(R.drawable.ic_notification).
                setContentIntent(createContentIntent()).
                setOngoing(true).
                setProgress(100, 0, true).
                setPriority(Notification.PRIORITY_MAX).
                addAction(android.R.drawable.ic_menu_close_clear_cancel, getString(R.string.notification_text_cancel_download), cancelPending).
                setColor(getApplicationContext().getResources().getColor(R.color.material_accent));

        activeItems = new ConcurrentHashMap<>();
        downloadQueue = new DownloadTask(this, "DownloadThread", 10);
        downloadQueue.start();
        // Id 9 is shared with updateNotification and the cancel calls; changing one requires
        // changing all.
        startForeground(9, notificationBuilder.build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
        stopForeground(true);
        downloadQueue.interrupt();
        notificationManager.cancel(9);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // A null intent arrives when the system restarts this sticky service after killing it;
        // there is nothing to download, so that start is stopped.
        if (intent == null) {
            stopSelf(startId);
        }
        else {
            boolean cancel = intent.getBooleanExtra("extra_cancel", false);
            if (cancel) {
                // A cancel intent carries no item; it clears all downloads and stops this start.
                cancelAll();
                stopSelf(startId);
            } else {
                // get extras
                QueuedItem item = (QueuedItem) intent.getSerializableExtra("extra_item");
                // create a QueueEntry
                QueueEntry entry = new QueueEntry(item.getItem(), item.isFullRes(), startId);
                // add to active hashmap
                activeItems.put(startId, item.getItem());
                // add to download queue
                downloadQueue.enqueue(entry);
                // The item is in activeItems before the count is raised, so updateNotification
                // sees a non-empty map and posts the new number.
                updatePendingCount(item.getItem(), true);
            }
        }
        // START_STICKY has the system recreate the service after it is killed, with a null intent.
        return START_STICKY;
    }
}
