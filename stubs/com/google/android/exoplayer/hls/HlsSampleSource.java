/*
 * Unlike the library's source, which loads chunks, this one never prepares, has no tracks and
 * reads nothing, and getTrackInfo throws for every index.
 */
package com.google.android.exoplayer.hls;

import android.os.Handler;

import com.google.android.exoplayer.MediaFormatHolder;
import com.google.android.exoplayer.SampleHolder;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackInfo;

/**
 * Stand-in for the media player library's HLS sample source (ExoPlayer r1 HlsSampleSource; the
 * library is not served by any registry). Only needs to compile: its one user has no callers, so
 * it never prepares and reads nothing.
 */
public final class HlsSampleSource implements SampleSource {

    /**
     * All arguments are ignored.
     */
    public HlsSampleSource(HlsChunkSource chunkSource, boolean frameAccurateSeeking,
            int downstreamRendererCount, int bufferSizeContribution, long minLoadableRetryCount,
            Handler eventHandler, Object eventListener, int eventSourceId) {
    }

    @Override
    public boolean prepare(long positionUs) {
        return false;
    }

    @Override
    public int getTrackCount() {
        return 0;
    }

    @Override
    public TrackInfo getTrackInfo(int track) {
        throw new IndexOutOfBoundsException("no track " + track);
    }

    @Override
    public void enable(int track, long positionUs) {
    }

    @Override
    public boolean continueBuffering(long positionUs) {
        return false;
    }

    @Override
    public int readData(int track, long positionUs, MediaFormatHolder formatHolder,
            SampleHolder sampleHolder, boolean onlyReadDiscontinuity) {
        return NOTHING_READ;
    }

    @Override
    public void seekToUs(long positionUs) {
    }

    @Override
    public long getBufferedPositionUs() {
        return 0;
    }

    @Override
    public void disable(int track) {
    }

    @Override
    public void release() {
    }
}
