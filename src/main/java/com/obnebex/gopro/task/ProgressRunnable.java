/*
 * Polls a MediaDownloadTask's byte counters on the main looper and forwards them to its
 * updateProgress, reposting itself every 200 ms until progressDone is set.
 */
package com.obnebex.gopro.task;

class ProgressRunnable implements Runnable {
    final MediaDownloadTask task;

    ProgressRunnable(MediaDownloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // When totalBytes is not positive, nothing is reported or reposted, so polling stops.
        if (task.totalBytes > 0) {
            task.updateProgress(task.totalBytes, task.downloadedBytes, task.itemCount, task.currentItemIndex);

            // Keep reporting until the task has finished.
            if(!task.progressDone) {
                task.progressHandler.postDelayed(task.progressRunnable, 200);
            }

        }
    }
}
