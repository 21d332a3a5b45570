package com.google.android.a.g;

import android.content.Context;

/**
 * Stand-in for the media player library's URI data source (ExoPlayer r1 DefaultUriDataSource; the
 * library is not served by any registry). Only needs to compile: its one user has no callers.
 */
public final class q {

    public q(Context context, String userAgent) {
    }

    public q(Context context, n bandwidthMeter, String userAgent) {
    }
}
