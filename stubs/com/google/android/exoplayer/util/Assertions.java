package com.google.android.exoplayer.util;

import android.text.TextUtils;

/**
 * Stand-in for the media player library's assertions (ExoPlayer r1 Assertions; the library is not
 * served by any registry).
 */
public final class Assertions {

    private Assertions() {
    }

    /** Returns the reference; throws NullPointerException if it is null. */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    /** Returns the string; throws IllegalArgumentException if it is null or empty. */
    public static String checkNotEmpty(String string, Object errorMessage) {
        if (TextUtils.isEmpty(string)) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
        return string;
    }
}
