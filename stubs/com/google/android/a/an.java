package com.google.android.a;

/**
 * Stand-in for the media player library's sample source interface (ExoPlayer r1 SampleSource; the
 * library is not served by any registry). readData results: -1 end of stream, -2 nothing read,
 * -3 sample read, -4 format read, -5 discontinuity.
 */
public interface an {

    /** Prepares the source; returns true once it is prepared. */
    boolean a(long positionUs);

    /** Number of tracks. */
    int a();

    /** Track info of one track. */
    ao a(int track);

    /** Enables a track. */
    void a(int track, long positionUs);

    /** Lets the source buffer; returns true if data is available. */
    boolean b(long positionUs);

    /** Reads a format, a sample or a discontinuity of an enabled track. */
    int a(int track, long positionUs, ak formatHolder, am sampleHolder, boolean onlyReadDiscontinuity);

    void c(long positionUs);

    long b();

    void b(int track);

    void c();
}
