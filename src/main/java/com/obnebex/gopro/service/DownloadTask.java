/*
 * Runs queued media downloads on a worker thread and keeps the owning DownloadService's
 * bookkeeping in step. Each queue entry goes through process to startDownload, which expands group
 * captures into their member files and passes them to downloadItems. That method builds an
 * ItemDownloadTask, runs it on this thread and then settles any request that fell short. A request
 * whose files all arrive is settled inside ItemDownloadTask when its last file comes in.
 * currentCallback is shared with onCancelCurrent, which cancels the download in flight.
 */
package com.obnebex.gopro.service;

import com.obnebex.gopro.download.QueueEntry;
import com.obnebex.gopro.download.QueueWorker;
import com.obnebex.gopro.media.gateway.DefaultMediaGateway;
import com.obnebex.gopro.model.media.CameraMediaItem;
import com.obnebex.gopro.model.media.MultishotMediaItem;
import com.obnebex.gopro.task.MediaDownloadTask;
import com.obnebex.gopro.view.layout.ThrottledAction;

import java.util.List;

public class DownloadTask extends QueueWorker {

    ThrottledAction<Integer> progressReporter;
    final DownloadService service;
    private MediaDownloadTask currentCallback;

    public DownloadTask(DownloadService service, String threadName, int priority) {
        super(threadName, priority);
        this.service = service;
        // Progress broadcasts are throttled by ProgressReporter using the 200 passed here.
        // startDownload resets it for each entry.
        progressReporter = new ProgressReporter(this, 200, service);
    }

    private void downloadItems(int requestId, CameraMediaItem[] items, boolean isFullRes) {
        service.updateNotification();
        currentCallback = new ItemDownloadTask(this,
                service.getApplicationContext(),
                isFullRes, items, requestId, isFullRes);
        // Announced before any file is fetched, using the request's item rather than its member
        // files.
        service.broadcastItemEvent("com.obnebex.gopro.action_download_started", service.activeItems.get(requestId));
        currentCallback.scheduleProgressUpdate();
        // Called directly rather than through an executor, so this worker thread blocks until
        // every file has been tried. The result is treated as the count of files that arrived, and
        // null counts as none.
        Integer res = currentCallback.doInBackground(items);
        currentCallback.markProgressDone(res);
        // A full count needs nothing here, because ItemDownloadTask already settled the request
        // after its last file.
        if (res == null || res < items.length) {
            CameraMediaItem item = service.activeItems.get(requestId);
            if (item != null) {
                // A single file that did not arrive is not stored; only a group keeps what came.
                if (res == null || !item.isMultiShot()) {
                    service.updateLocalMissingItems(item);
                } else {
                    service.prepareItem(item, isFullRes);
                }

                service.broadcastItemEvent("com.obnebex.gopro.action_download_finished", item);
                service.activeItems.remove(requestId);
            }
            // onItemDownloaded already subtracted one for each arrived file, so only the rest come
            // off here. With 5 files and 3 arrived this subtracts 2; with a null result it
            // subtracts 5.
            service.pendingCount -= items.length - ((res != null) ? res : 0);
            // The queue position serves both as the activeItems key and as the id passed to
            // stopSelf.
            service.stopSelf(requestId);
            service.checkQueueEmpty();
        }
    }

    public void startDownload(QueueEntry item) {
        progressReporter.reset();
        CameraMediaItem mediaItem = item.getItem();
        int id = item.getPosition();
        // Group capture types are downloaded as their member files under one request id. Every
        // other type is downloaded as a single file.
        switch (mediaItem.getType()) {
            case Continuous:
            case Burst:
            case Timelapse:
            case PhotoAndVideo: {
                List<CameraMediaItem> groupItems = DefaultMediaGateway.getGroupItems((MultishotMediaItem) mediaItem);
                CameraMediaItem[] items = new CameraMediaItem[groupItems.size()];
                groupItems.toArray(items);
                downloadItems(id, items, item.isFullRes());
            }
            break;
            default: {
                downloadItems(id, new CameraMediaItem[]{mediaItem}, item.isFullRes());
            }
            break;
        }
    }

    @Override
    public void onCancelCurrent() {
        // Null until the first download starts; after that it still refers to the last task, even
        // once it has finished.
        if (currentCallback != null) {
            currentCallback.cancel();
        }
    }

    @Override
    public void process(Object item) {
        startDownload((QueueEntry) item);
    }
}
