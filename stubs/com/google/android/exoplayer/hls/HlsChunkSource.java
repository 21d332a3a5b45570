package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

/**
 * Stand-in for the media player library's HLS chunk source (ExoPlayer r1 HlsChunkSource; the
 * library is not served by any registry). Only needs to compile: its one user has no callers.
 */
public final class HlsChunkSource {

    /**
     * All arguments are dropped, and this chunk source loads nothing, unlike the library's.
     */
    public HlsChunkSource(DefaultUriDataSource dataSource, String playlistUrl, HlsPlaylist playlist,
            DefaultBandwidthMeter bandwidthMeter, int[] variantIndices, int adaptiveMode,
            AudioCapabilities audioCapabilities) {
    }
}
