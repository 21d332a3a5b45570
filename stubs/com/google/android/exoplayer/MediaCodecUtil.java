/*
 * Holds no codec queries and cannot be created.
 */
package com.google.android.exoplayer;

/**
 * Stand-in for the media player library's codec queries (ExoPlayer r1 MediaCodecUtil; the library
 * is not served by any registry). Only its decoder query exception is used.
 */
public final class MediaCodecUtil {

    private MediaCodecUtil() {
    }

    /**
     * Stand-in for the media player library's decoder query exception (ExoPlayer r1
     * MediaCodecUtil.DecoderQueryException).
     */
    public static class DecoderQueryException extends Exception {
    }
}
