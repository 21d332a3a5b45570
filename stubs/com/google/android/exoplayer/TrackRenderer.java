/*
 * Unlike the library's abstract renderer, every hook here has a default body and no state is
 * tracked.
 */
package com.google.android.exoplayer;

/**
 * Stand-in for the media player library's track renderer (ExoPlayer r1 TrackRenderer; the library
 * is not served by any registry). The player stand-in (ExoPlayer.Factory) drives a renderer
 * through these hooks; a renderer that overrides none of them is always ready and renders nothing.
 */
public abstract class TrackRenderer {

    /** Returns true once the renderer's source is prepared. */
    boolean prepare(long positionUs) {
        return true;
    }

    void enable(long positionUs) {
    }

    /** Reads and handles what the source has; returns true if it read anything. */
    boolean render(long positionUs) {
        return false;
    }

    boolean isReady() {
        return true;
    }

    void handleMessage(int what, Object message) {
    }

    void disable() {
    }

    void release() {
    }
}
