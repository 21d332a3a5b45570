package com.google.android.exoplayer;

/**
 * Stand-in for the media player library's sample source interface (ExoPlayer r1 SampleSource; the
 * library is not served by any registry). readData results: -1 end of stream, -2 nothing read,
 * -3 sample read, -4 format read, -5 discontinuity.
 */
public interface SampleSource {

    /** Prepares the source; returns true once it is prepared. */
    boolean prepare(long positionUs);

    /** Number of tracks. */
    int getTrackCount();

    /** Track info of one track. */
    TrackInfo getTrackInfo(int track);

    /** Enables a track. */
    void enable(int track, long positionUs);

    /** Lets the source buffer; returns true if data is available. */
    boolean continueBuffering(long positionUs);

    /** Reads a format, a sample or a discontinuity of an enabled track. */
    int readData(int track, long positionUs, MediaFormatHolder formatHolder,
            SampleHolder sampleHolder, boolean onlyReadDiscontinuity);

    void seekToUs(long positionUs);

    long getBufferedPositionUs();

    void disable(int track);

    void release();
}
