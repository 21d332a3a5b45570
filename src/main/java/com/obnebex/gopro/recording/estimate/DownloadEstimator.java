/*
 * Per-item timer that turns fractional progress and elapsed time into a linear estimate of the
 * remaining seconds. It assumes the rest of the item will download at the average rate seen so
 * far.
 */
package com.obnebex.gopro.recording.estimate;

import com.obnebex.gopro.model.media.CameraMediaItem;

/**
 * Estimates the remaining download time of one queued item from the share done so far and the time
 * since its first progress report. A new estimator is made for each item.
 */
public class DownloadEstimator {

    /** Set with the first progress report, so the time spent in the queue does not count. */
    private long startTime = -1;

    /**
     * @param total           bytes of the file being downloaded
     * @param processed       bytes of that file done
     * @param fileCount       files of the item (more than one for a multishot group)
     * @param fileIndex       1-based index of the file being downloaded
     * @return the remaining seconds, 0 until there is progress to go by
     */
    public int estimateRemaining(CameraMediaItem item, int total, int processed, int fileCount, int fileIndex) {
        long now = System.currentTimeMillis();
        // The first call only starts the clock. Because now equals startTime on that call, it
        // always returns 0.
        if (startTime < 0) {
            startTime = now;
        }
        double fileShare = total > 0 ? (double) processed / total : 0;
        // For a multishot item with fileCount 4, fileIndex 2 and half of that file done, done is
        // (1 + 0.5) / 4 = 0.375.
        double done = item.isMultiShot() && fileCount > 0 ? (fileIndex - 1 + fileShare) / fileCount : fileShare;
        if (done <= 0 || now == startTime) {
            return 0;
        }
        // After 10000 ms with done 0.25, this gives 10000 * 0.75 / 0.25 / 1000 = 30 seconds; the
        // int cast truncates any fraction.
        return (int) ((now - startTime) * (1 - done) / done / 1000);
    }
}
