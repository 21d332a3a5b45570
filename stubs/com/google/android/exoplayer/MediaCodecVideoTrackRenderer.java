/*
 * Unlike the library's renderer, which decodes through MediaCodec and draws to the surface, this
 * one only counts the samples read after a surface is set, so onDroppedFrames, onDrawnToSurface
 * and the decoder callbacks are never called.
 */
package com.google.android.exoplayer;

import android.media.MediaCodec;
import android.os.Handler;
import android.view.Surface;

/**
 * Stand-in for the media player library's video renderer (ExoPlayer r1
 * MediaCodecVideoTrackRenderer; the library is not served by any registry). It reads the samples
 * of its source's video track, reports the size of each new format to its listener and, once a
 * surface is set, counts the frames instead of decoding and drawing them. It is ready when it has
 * a format and has counted a frame, and while its source has had data within the last half second
 * (as a decoder's pending output would keep it ready); a starved live stream makes it buffer.
 */
public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {

    /**
     * Stand-in for the media player library's video renderer listener (ExoPlayer r1
     * MediaCodecVideoTrackRenderer.EventListener).
     */
    public interface EventListener {

        /** Frames dropped. */
        void onDroppedFrames(int count, long elapsedMs);

        /** Video size changed. */
        void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);

        /** First frame drawn to the surface. */
        void onDrawnToSurface(Surface surface);

        /** Decoder could not be initialised. */
        void onDecoderInitializationError(DecoderInitializationException e);

        void onCryptoError(MediaCodec.CryptoException e);

        /** Decoder initialised. */
        void onDecoderInitialized(String decoderName, long elapsedRealtimeMs,
                long initializationDurationMs);
    }

    /** The message that sets the surface to draw on; its object is the Surface. */
    public static final int MSG_SET_SURFACE = 1;

    private final SampleSource source;
    private final Handler eventHandler;
    private final EventListener eventListener;
    private final MediaFormatHolder formatHolder = new MediaFormatHolder();
    private final SampleHolder sampleHolder = new SampleHolder();
    private int track = -1;
    private MediaFormat format;
    private volatile Surface surface;
    private volatile int frameCount;
    private volatile long byteCount;
    private volatile long lastDataNanos;

    /**
     * videoScalingMode, allowedJoiningTimeMs and maxDroppedFrameCountToNotify are ignored here.
     */
    public MediaCodecVideoTrackRenderer(SampleSource source, int videoScalingMode,
            long allowedJoiningTimeMs, Handler eventHandler, EventListener eventListener,
            int maxDroppedFrameCountToNotify) {
        this.source = source;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    /** Whether the codec can take the new format without being made again. */
    protected boolean canReconfigureCodec(MediaCodec codec, boolean codecIsAdaptive,
            MediaFormat oldFormat, MediaFormat newFormat) {
        // The library's version also requires the mime types to match; this one compares only the
        // sizes.
        return codecIsAdaptive
                || (oldFormat.height == newFormat.height && oldFormat.width == newFormat.width);
    }

    /** Frames counted so far. */
    public int getFrameCount() {
        return frameCount;
    }

    /** Bytes of the frames counted so far. */
    public long getByteCount() {
        return byteCount;
    }

    @Override
    boolean prepare(long positionUs) {
        if (!source.prepare(positionUs)) {
            return false;
        }
        for (int i = 0; i < source.getTrackCount() && track < 0; i++) {
            if (source.getTrackInfo(i).mimeType.startsWith("video/")) {
                track = i;
            }
        }
        return true;
    }

    @Override
    void enable(long positionUs) {
        if (track >= 0) {
            source.enable(track, positionUs);
        }
    }

    @Override
    boolean render(long positionUs) {
        if (track < 0) {
            return false;
        }
        if (source.continueBuffering(positionUs)) {
            lastDataNanos = System.nanoTime();
        }
        if (sampleHolder.data != null) {
            sampleHolder.data.clear();
        }
        int result = source.readData(track, positionUs, formatHolder, sampleHolder, false);
        if (result == SampleSource.FORMAT_READ) {
            MediaFormat oldFormat = format;
            format = formatHolder.format;
            if (oldFormat == null || oldFormat.height != format.height
                    || oldFormat.width != format.width) {
                final int width = format.width;
                final int height = format.height;
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The pixel ratio is always 1 here, whereas the library passes the
                        // format's own ratio.
                        eventListener.onVideoSizeChanged(width, height, 1f);
                    }
                });
            }
        } else if (result == SampleSource.SAMPLE_READ && format != null && surface != null) {
            byteCount += sampleHolder.size;
            frameCount++;
        }
        return result != SampleSource.NOTHING_READ;
    }

    @Override
    boolean isReady() {
        return format != null && frameCount > 0 && System.nanoTime() - lastDataNanos < 500000000L;
    }

    @Override
    void handleMessage(int what, Object message) {
        if (what == MSG_SET_SURFACE) {
            surface = (Surface) message;
        }
    }

    @Override
    void disable() {
        if (track >= 0) {
            source.disable(track);
        }
    }

    @Override
    void release() {
        source.release();
    }
}
