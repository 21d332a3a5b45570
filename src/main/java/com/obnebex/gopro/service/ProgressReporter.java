/*
 * Turns throttled progress values into a download-progress broadcast for the item being
 * downloaded.
 */
package com.obnebex.gopro.service;

import android.content.Intent;

import com.obnebex.gopro.view.layout.ThrottledAction;

class ProgressReporter extends ThrottledAction<Integer> {
    final DownloadTask task;
    final DownloadService service;

    ProgressReporter(DownloadTask task, float msThrottle, DownloadService service) {
        super(msThrottle);
        this.task = task;
        this.service = service;
    }

    @Override
    public void execute(Integer... p) {
        // Progress that arrives after the request has left activeItems is dropped instead of being
        // broadcast with a null item.
        if (task.service.activeItems.get(p[4]) == null) {
            return;
        }
        Intent intent = new Intent("com.obnebex.gopro.action_download_progress");
        // p[0] to p[3] arrive in the order ItemDownloadTask.updateProgress passes them on.
        intent.putExtra("extra_total_bytes", p[0]);
        intent.putExtra("extra_processed_bytes", p[1]);
        intent.putExtra("extra_max", p[2]);
        intent.putExtra("extra_progress", p[3]);
        intent.putExtra("extra_item", task.service.activeItems.get(p[4]));
        task.service.sendBroadcast(intent);
    }
}
