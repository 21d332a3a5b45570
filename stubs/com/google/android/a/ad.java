package com.google.android.a;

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
public class ad extends ap {

    private final an source;
    private final Handler eventHandler;
    private final ah eventListener;
    private final ak formatHolder = new ak();
    private final am sampleHolder = new am();
    private int track = -1;
    private aj format;
    private volatile Surface surface;
    private volatile int frameCount;
    private volatile long byteCount;
    private volatile long lastDataNanos;

    public ad(an source, int videoScalingMode, long allowedJoiningTimeMs, Handler eventHandler,
            ah eventListener, int maxDroppedFrameCountToNotify) {
        this.source = source;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    /** Whether the codec can take the new format without being made again. */
    protected boolean a(MediaCodec codec, boolean codecIsAdaptive, aj oldFormat, aj newFormat) {
        return codecIsAdaptive || (oldFormat.d == newFormat.d && oldFormat.e == newFormat.e);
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
        if (!source.a(positionUs)) {
            return false;
        }
        for (int i = 0; i < source.a() && track < 0; i++) {
            if (source.a(i).a.startsWith("video/")) {
                track = i;
            }
        }
        return true;
    }

    @Override
    void enable(long positionUs) {
        if (track >= 0) {
            source.a(track, positionUs);
        }
    }

    @Override
    boolean render(long positionUs) {
        if (track < 0) {
            return false;
        }
        if (source.b(positionUs)) {
            lastDataNanos = System.nanoTime();
        }
        if (sampleHolder.b != null) {
            sampleHolder.b.clear();
        }
        int result = source.a(track, positionUs, formatHolder, sampleHolder, false);
        if (result == -4) {
            aj oldFormat = format;
            format = formatHolder.a;
            if (oldFormat == null || oldFormat.d != format.d || oldFormat.e != format.e) {
                final int width = format.e;
                final int height = format.d;
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        eventListener.a(width, height, 1f);
                    }
                });
            }
        } else if (result == -3 && format != null && surface != null) {
            byteCount += sampleHolder.c;
            frameCount++;
        }
        return result != -2;
    }

    @Override
    boolean isReady() {
        return format != null && frameCount > 0 && System.nanoTime() - lastDataNanos < 500000000L;
    }

    @Override
    void handleMessage(int what, Object message) {
        if (what == 1) {
            surface = (Surface) message;
        }
    }

    @Override
    void disable() {
        if (track >= 0) {
            source.b(track);
        }
    }

    @Override
    void release() {
        source.c();
    }
}
