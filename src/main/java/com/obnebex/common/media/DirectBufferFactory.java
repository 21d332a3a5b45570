/*
 * Default BufferFactory for BufferPool, allocating direct ByteBuffers outside the heap.
 */
package com.obnebex.common.media;

import java.nio.ByteBuffer;

class DirectBufferFactory implements BufferFactory {

    @Override
    public ByteBuffer allocate(int size) {
        return ByteBuffer.allocateDirect(size);
    }
}
