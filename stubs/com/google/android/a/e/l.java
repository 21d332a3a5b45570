package com.google.android.a.e;

import android.os.Handler;

import com.google.android.a.ak;
import com.google.android.a.am;
import com.google.android.a.an;
import com.google.android.a.ao;

/**
 * Stand-in for the media player library's HLS sample source (ExoPlayer r1 HlsSampleSource; the
 * library is not served by any registry). Only needs to compile: its one user has no callers, so
 * it never prepares and reads nothing.
 */
public final class l implements an {

    public l(a_2 chunkSource, boolean frameAccurateSeeking, int downstreamRendererCount,
            int bufferSizeContribution, long minLoadableRetryCount, Handler eventHandler,
            Object eventListener, int eventSourceId) {
    }

    @Override
    public boolean a(long positionUs) {
        return false;
    }

    @Override
    public int a() {
        return 0;
    }

    @Override
    public ao a(int track) {
        throw new IndexOutOfBoundsException("no track " + track);
    }

    @Override
    public void a(int track, long positionUs) {
    }

    @Override
    public boolean b(long positionUs) {
        return false;
    }

    @Override
    public int a(int track, long positionUs, ak formatHolder, am sampleHolder,
            boolean onlyReadDiscontinuity) {
        return -2;
    }

    @Override
    public void c(long positionUs) {
    }

    @Override
    public long b() {
        return 0;
    }

    @Override
    public void b(int track) {
    }

    @Override
    public void c() {
    }
}
