package com.google.android.exoplayer;

/**
 * Stand-in for the media player library's track info (ExoPlayer r1 TrackInfo; the library is not
 * served by any registry).
 */
public final class TrackInfo {

    /** Mime type. */
    public final String mimeType;

    /** Duration in microseconds, -1 for a live stream. */
    public final long durationUs;

    public TrackInfo(String mimeType, long durationUs) {
        this.mimeType = mimeType;
        this.durationUs = durationUs;
    }
}
