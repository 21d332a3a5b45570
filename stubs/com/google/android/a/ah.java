package com.google.android.a;

import android.media.MediaCodec;
import android.view.Surface;

/**
 * Stand-in for the media player library's video renderer listener (ExoPlayer r1
 * MediaCodecVideoTrackRenderer.EventListener; the library is not served by any registry).
 */
public interface ah {

    /** Frames dropped. */
    void a(int count, long elapsedMs);

    /** Video size changed. */
    void a(int width, int height, float pixelWidthHeightRatio);

    /** First frame drawn to the surface. */
    void a(Surface surface);

    /** Decoder could not be initialised. */
    void a(u e);

    void a(MediaCodec.CryptoException e);

    /** Decoder initialised. */
    void a(String decoderName, long elapsedRealtimeMs, long initializationDurationMs);
}
