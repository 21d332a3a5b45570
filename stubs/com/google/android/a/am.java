package com.google.android.a;

import java.nio.ByteBuffer;

/**
 * Stand-in for the media player library's sample holder (ExoPlayer r1 SampleHolder; the library
 * is not served by any registry).
 */
public final class am {

    /** Sample data; the source may replace the buffer. */
    public ByteBuffer b;

    /** Size in bytes. */
    public int c;

    /** Flags; 1 marks a key frame. */
    public int d;

    /** Time in microseconds. */
    public long e;
}
