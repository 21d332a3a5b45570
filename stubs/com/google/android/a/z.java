package com.google.android.a;

/**
 * Stand-in for the media player library's decoder query exception (ExoPlayer r1
 * DecoderQueryException; the library is not served by any registry).
 */
public class z extends Exception {
}
