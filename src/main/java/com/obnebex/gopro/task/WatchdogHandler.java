/*
 * Main-thread handler whose only job is to flag its MediaDownloadTask as timed out. It ignores the
 * message's what, its arguments and when it arrives.
 */
package com.obnebex.gopro.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Watchdog handler: any message marks the download as timed out. The download loop reads this
 * before each attempt.
 */
class WatchdogHandler extends Handler {
    final MediaDownloadTask task;

    WatchdogHandler(MediaDownloadTask task) {
        // Bound to the main looper, so the flag is always set on the main thread, whichever thread
        // creates the watchdog.
        super(Looper.getMainLooper());
        this.task = task;
    }

    @Override
    public void handleMessage(Message msg) {
        // No change in bytes has been detected since the last time this watchdog was started.
        // This means that the download has stalled.
        task.timedOut = true;
    }
}
