package com.google.android.exoplayer;

/**
 * Stand-in for the media player library's sample source interface (ExoPlayer r1 SampleSource; the
 * library is not served by any registry).
 */
public interface SampleSource {

    /** readData result: the end of the stream. */
    int END_OF_STREAM = -1;

    /** readData result: nothing was read. */
    int NOTHING_READ = -2;

    /** readData result: a sample was read. */
    int SAMPLE_READ = -3;

    /** readData result: a format was read. */
    int FORMAT_READ = -4;

    /** readData result: a discontinuity was read. */
    int DISCONTINUITY_READ = -5;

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
