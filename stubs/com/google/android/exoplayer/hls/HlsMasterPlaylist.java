package com.google.android.exoplayer.hls;

import java.util.List;

/**
 * Stand-in for the media player library's HLS master playlist (ExoPlayer r1 HlsMasterPlaylist; the
 * library is not served by any registry). Only needs to compile: its one user has no callers.
 */
public class HlsMasterPlaylist extends HlsPlaylist {

    /** Variants. */
    public final List<?> variants;

    public HlsMasterPlaylist(List<?> variants) {
        this.variants = variants;
    }
}
