/*
 * Supplies the ByteBuffers a BufferPool fills, given a byte size.
 */
package com.obnebex.common.media;

import java.nio.ByteBuffer;

public interface BufferFactory {

    ByteBuffer allocate(int size);
}
