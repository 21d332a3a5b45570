package com.google.android.exoplayer;

import java.nio.ByteBuffer;

/**
 * Stand-in for the media player library's sample holder (ExoPlayer r1 SampleHolder; the library
 * is not served by any registry).
 */
public final class SampleHolder {

    /** Sample data; the source may replace the buffer. */
    public ByteBuffer data;

    /** Size in bytes. */
    public int size;

    /** Flags; 1 marks a key frame. */
    public int flags;

    /** Time in microseconds. */
    public long timeUs;
}
