package com.google.android.a.a;

/**
 * Stand-in for the media player library's audio capabilities (ExoPlayer r1 AudioCapabilities; the
 * library is not served by any registry). Only needs to compile: its one user has no callers.
 */
public final class a_2 {

    public a_2(int[] supportedEncodings, int maxChannelCount) {
    }
}
