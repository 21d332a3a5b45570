/*
 * Counts consecutive failed polls, broadcasts once on loss and once on recovery, and ignores
 * results while stopped. InitRunnable calls start before polling begins, and PollingTask reports
 * every result to onPoll. All state changes hold the instance lock.
 */
package com.obnebex.gopro.model;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches the status polls of an initialised camera: after a run of failed polls it broadcasts
 * that the connection is lost, and on the next successful poll that it is resumed.
 */
public class ConnectionWatchDog {

    public static final String ACTION_CONNECTION_LOST = "com.obnebex.gopro.action.connection_lost";
    /**
     * createIntentFilter registers both actions, so a single receiver gets both.
     */
    public static final String ACTION_CONNECTION_RESUMED = "com.obnebex.gopro.action.connection_resumed";

    /**
     * Failed polls in a row after which the connection counts as lost.
     */
    static final int MAX_FAILED_POLLS = 3;

    private final Context context;
    private final CameraController controller;
    /**
     * Volatile as well as guarded by the lock.
     */
    private volatile boolean running;
    private int failedPolls;
    private boolean lost;

    ConnectionWatchDog(Context context, CameraController controller) {
        this.context = context;
        this.controller = controller;
    }

    public static IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CONNECTION_LOST);
        filter.addAction(ACTION_CONNECTION_RESUMED);
        return filter;
    }

    /**
     * Resets the counter and the lost flag, so an earlier loss is not reported as resumed.
     */
    synchronized void start() {
        failedPolls = 0;
        lost = false;
        running = true;
    }

    synchronized void stop() {
        running = false;
    }

    /**
     * Called after every poll with its result.
     */
    synchronized void onPoll(boolean success) {
        // Results reported while stopped are dropped, including any that arrive before start.
        if (!running)
            return;

        // Trace: fail, fail, fail broadcasts lost on the third; further failures broadcast
        // nothing; the next success resets the count and broadcasts resumed.
        if (success) {
            failedPolls = 0;
            if (lost) {
                lost = false;
                CameraController.log.info("Connection resumed");
                context.sendBroadcast(new Intent(ACTION_CONNECTION_RESUMED));
            }
        } else if (++failedPolls >= MAX_FAILED_POLLS && !lost) {
            lost = true;
            CameraController.log.info("Connection lost");
            context.sendBroadcast(new Intent(ACTION_CONNECTION_LOST));
        }
    }
}
