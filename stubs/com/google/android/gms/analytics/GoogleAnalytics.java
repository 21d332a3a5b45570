package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics service's entry point (not served by any registry). It hands out
 * trackers that keep their hits in memory and send nothing.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    /** The instance for this process. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A tracker for the given tracker configuration resource. */
    public Tracker newTracker(int configResId) {
        // The configuration resource is never read; the tracker only keeps its id.
        return new Tracker(configResId);
    }
}
