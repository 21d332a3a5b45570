package com.google.android.exoplayer.hls;

/**
 * Stand-in for the media player library's HLS playlist parser (ExoPlayer r1 HlsPlaylistParser;
 * the library is not served by any registry). Only needs to compile: its one user has no callers.
 */
public final class HlsPlaylistParser {
}
