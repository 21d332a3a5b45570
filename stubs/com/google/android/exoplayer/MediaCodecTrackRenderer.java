package com.google.android.exoplayer;

/**
 * Stand-in for the media player library's base of its MediaCodec renderers (ExoPlayer r1
 * MediaCodecTrackRenderer; the library is not served by any registry). It adds nothing to
 * TrackRenderer but the decoder initialisation exception.
 */
public abstract class MediaCodecTrackRenderer extends TrackRenderer {

    /**
     * Stand-in for the media player library's decoder initialisation exception (ExoPlayer r1
     * MediaCodecTrackRenderer.DecoderInitializationException).
     */
    public static class DecoderInitializationException extends Exception {
    }
}
