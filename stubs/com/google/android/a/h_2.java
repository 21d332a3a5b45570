package com.google.android.a;

/**
 * Stand-in for the media player library's player listener (ExoPlayer r1 ExoPlayer.Listener; the
 * library is not served by any registry). States: 1 idle, 2 preparing, 3 buffering, 4 ready,
 * 5 ended.
 */
public interface h_2 {

    void a(boolean playWhenReady, int playbackState);

    /** playWhenReady has taken effect. */
    void a();

    void a(d_2 error);
}
