/*
 * Adapts MediaDownloadTask to the download service by turning per-file completion and progress
 * callbacks into updates of the service's pending count, notification and active requests. It
 * keeps the request's file list so it can tell when the last file is in.
 */
package com.obnebex.gopro.service;

import android.content.Context;

import com.obnebex.gopro.model.media.CameraMediaItem;
import com.obnebex.gopro.task.MediaDownloadTask;

class ItemDownloadTask extends MediaDownloadTask {
    final int requestId;
    final boolean isFullRes;
    final CameraMediaItem[] items;
    final DownloadTask task;

    /**
     * fullResolution goes to the parent and isFullRes is kept here; DownloadTask passes the same
     * value for both.
     */
    ItemDownloadTask(DownloadTask task, Context context, boolean fullResolution, CameraMediaItem[] items, int id, boolean isFullRes) {
        super(context, fullResolution);
        this.task = task;
        this.items = items;
        this.requestId = id;
        this.isFullRes = isFullRes;
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void onItemDownloaded(CameraMediaItem item) {
        task.service.pendingCount--;
        task.service.updateNotification();

        // the request is finished once the last item of its group is downloaded
        if (items[items.length - 1].equals(item) && task.service.activeItems.get(requestId) != null) {
            // This branch settles a request whose files all arrived; DownloadTask.downloadItems
            // settles requests where fewer arrived.
            task.service.prepareItem(task.service.activeItems.get(requestId), isFullRes);
            task.service.broadcastItemEvent("com.obnebex.gopro.action_download_finished", task.service.activeItems.get(requestId));
            task.service.activeItems.remove(requestId);
            task.service.stopSelf(requestId);
            task.service.checkQueueEmpty();
        }
    }

    @Override
    public void updateProgress(Integer... p) {
        // Appends the request id as a fifth value, which ProgressReporter reads as p[4] to find
        // the item. p must hold at least four values.
        task.progressReporter.throttle(new Integer[]{p[0], p[1], p[2], p[3], requestId});
    }
}
