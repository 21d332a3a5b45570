package com.google.android.a;

/**
 * Stand-in for the media player library's decoder initialisation exception (ExoPlayer r1
 * DecoderInitializationException; the library is not served by any registry).
 */
public class u extends Exception {
}
