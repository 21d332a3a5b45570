/*
 * Shared end-of-stream marker segment with id -2 and no buffer.
 */
package com.obnebex.common.media;

import com.obnebex.common.media.download.Segment;

public class BufferSentinels {

    public static final Segment END_OF_STREAM = new Segment(-2, null);

}
