package com.google.android.a.e;

/**
 * Stand-in for the media player library's HLS chunk source (ExoPlayer r1 HlsChunkSource; the
 * library is not served by any registry). Only needs to compile: its one user has no callers.
 */
public final class a_2 {

    public a_2(com.google.android.a.g.q dataSource, String playlistUrl, i playlist,
            com.google.android.a.g.n bandwidthMeter, int[] variantIndices, int adaptiveMode,
            com.google.android.a.a.a_2 audioCapabilities) {
    }
}
