package com.google.android.a;

/**
 * Stand-in for the media player library's track info (ExoPlayer r1 TrackInfo; the library is not
 * served by any registry).
 */
public final class ao {

    /** Mime type. */
    public final String a;

    /** Duration in microseconds, -1 for a live stream. */
    public final long b;

    public ao(String mimeType, long durationUs) {
        this.a = mimeType;
        this.b = durationUs;
    }
}
