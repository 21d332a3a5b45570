/*
 * Pairs an integer id with a ByteBuffer and reports the buffer's fill state.
 */
package com.obnebex.common.media.download;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class Segment {

    private final int id;

    private final ByteBuffer buffer;

    public Segment(int id, ByteBuffer buffer) {
        this.id = id;
        this.buffer = buffer;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public void clear() {
        // The buffer may be null, as in the end-of-stream sentinel.
        if (buffer != null) {
            ((Buffer) buffer).clear();
        }
    }

    public int getId() {
        return id;
    }

    /**
     * True once position reaches limit; after clear, limit equals capacity.
     */
    public boolean isFull() {
        return buffer.remaining() == 0;
    }

    public int getPosition() {
        return buffer.position();
    }
}
