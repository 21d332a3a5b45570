package com.google.android.exoplayer.upstream;

/**
 * Stand-in for the media player library's bandwidth meter (ExoPlayer r1 DefaultBandwidthMeter;
 * the library is not served by any registry). Only needs to compile: its one user has no callers.
 */
public final class DefaultBandwidthMeter {
}
