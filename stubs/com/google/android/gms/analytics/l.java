package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics service's entry point (not served by any registry). It hands out
 * trackers that keep their hits in memory and send nothing.
 */
public class l {

    private static l instance;

    /** The instance for this process. */
    public static synchronized l a(Context context) {
        if (instance == null) {
            instance = new l();
        }
        return instance;
    }

    /** A tracker for the given tracker configuration resource. */
    public w a(int configResId) {
        return new w(configResId);
    }
}
