/*
 * Hands the demux player's BufferPool plain heap ByteBuffers of the requested size; allocate does
 * not read the owner reference.
 */
package com.obnebex.common.media.player;

import java.nio.ByteBuffer;

import com.obnebex.common.media.BufferFactory;

class DemuxBufferAllocator implements BufferFactory {
	final DemuxPlayer owner;

	DemuxBufferAllocator(DemuxPlayer owner) {
		this.owner = owner;
	}

	@Override
	public ByteBuffer allocate(int size) {
		return ByteBuffer.allocate(size);
	}
}
