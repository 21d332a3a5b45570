package com.google.android.a.e;

import java.util.List;

/**
 * Stand-in for the media player library's HLS master playlist (ExoPlayer r1 HlsMasterPlaylist; the
 * library is not served by any registry). Only needs to compile: its one user has no callers.
 */
public class e extends i {

    /** Variants. */
    public final List<?> a;

    public e(List<?> variants) {
        this.a = variants;
    }
}
