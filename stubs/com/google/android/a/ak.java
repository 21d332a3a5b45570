package com.google.android.a;

/**
 * Stand-in for the media player library's format holder (ExoPlayer r1 MediaFormatHolder; the
 * library is not served by any registry).
 */
public final class ak {

    /** The format read last. */
    public aj a;
}
