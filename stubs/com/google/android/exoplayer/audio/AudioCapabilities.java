package com.google.android.exoplayer.audio;

/**
 * Stand-in for the media player library's audio capabilities (ExoPlayer r1 AudioCapabilities; the
 * library is not served by any registry). Only needs to compile: its one user has no callers.
 */
public final class AudioCapabilities {

    /**
     * Both arguments are dropped; the library keeps them.
     */
    public AudioCapabilities(int[] supportedEncodings, int maxChannelCount) {
    }
}
