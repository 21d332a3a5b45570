package com.google.android.a;

/**
 * Stand-in for the media player library's player interface (ExoPlayer r1 ExoPlayer; the library
 * is not served by any registry). Made by g_2.
 */
public interface e_2 {

    void a(h_2 listener);

    /** Prepares the player with its renderers. */
    void a(ap... renderers);

    void a(int rendererIndex, boolean enabled);

    void a(boolean playWhenReady);

    /** Sends a message to a renderer (1 = set the surface). */
    void a(ap target, int messageType, Object message);

    /** Sends a message to a renderer and waits until it is handled. */
    void b(ap target, int messageType, Object message);

    /** Stops playback. */
    void a();

    /** Releases the player. */
    void b();
}
