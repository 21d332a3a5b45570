package com.google.android.exoplayer;

/**
 * Stand-in for the media player library's format holder (ExoPlayer r1 MediaFormatHolder; the
 * library is not served by any registry).
 */
public final class MediaFormatHolder {

    /** The format read last. */
    public MediaFormat format;
}
