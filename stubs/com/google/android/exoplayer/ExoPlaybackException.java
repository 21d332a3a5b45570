/*
 * A checked exception that only wraps a cause.
 */
package com.google.android.exoplayer;

/**
 * Stand-in for the media player library's playback exception (ExoPlayer r1 ExoPlaybackException;
 * the library is not served by any registry).
 */
public class ExoPlaybackException extends Exception {

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
