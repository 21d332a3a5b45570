/*
 * Both constructors drop their arguments; nothing is ever read.
 */
package com.google.android.exoplayer.upstream;

import android.content.Context;

/**
 * Stand-in for the media player library's URI data source (ExoPlayer r1 DefaultUriDataSource; the
 * library is not served by any registry). Only needs to compile: its one user has no callers.
 */
public final class DefaultUriDataSource {

    public DefaultUriDataSource(Context context, String userAgent) {
    }

    public DefaultUriDataSource(Context context, DefaultBandwidthMeter bandwidthMeter,
            String userAgent) {
    }
}
