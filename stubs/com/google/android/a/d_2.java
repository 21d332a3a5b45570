package com.google.android.a;

/**
 * Stand-in for the media player library's playback exception (ExoPlayer r1 ExoPlaybackException;
 * the library is not served by any registry).
 */
public class d_2 extends Exception {

    public d_2(Throwable cause) {
        super(cause);
    }
}
