package com.obnebex.common.media;

import com.obnebex.common.media.download.Segment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * A buffer pool implementation handling video buffers between producer(s) and consumer(s). A buffer pool is a set of
 * fixed lenght buffers that are allocated in advance. This pool abstracts few aspects of the buffers: the one related
 * to the how the consumer or the producer is deemed to internal memory (queues and lists) which makes sure that:
 *
 * - buffers are handled in a thread safe manner.
 * - buffers are checked in and out the pool properly.
 * - a consumer can read properly a buffer that has been previously filled by a producer.
 *
 * Internally it maintains two lists:
 *
 * - list of free buffers avaiable from producer
 * - list of buffers filled with data and waiting for consumer.
 */
public class BufferPool {

    private final BlockingQueue<Segment> filled;

    private final BlockingQueue<Segment> free;

    private final Segment[] buffers;

    public BufferPool() {
        this(3, 84992);
    }

    public BufferPool(int segmentCount, int bufferLen) {
        this(segmentCount, bufferLen, new DirectBufferFactory());
    }

    public BufferPool(BufferFactory factory) {
        this(3, 84992, factory);
    }

    /**
     * Both queues are bounded by segmentCount, so every buffer fits in either one; addFilled
     * returns false instead of blocking when filled is full.
     */
    public BufferPool(int segmentCount, int bufferLen, BufferFactory factory) {
        filled = new ArrayBlockingQueue<Segment>(segmentCount);
        free = new ArrayBlockingQueue<Segment>(segmentCount);
        buffers = new Segment[segmentCount];
        allocate(factory, bufferLen);
    }

    /**
     * Each segment's id equals its array index, which releaseAt relies on; all buffers start in
     * the free queue.
     */
    private void allocate(BufferFactory factory, int bufferLen) {
        for (int i = 0; i < buffers.length; i++) {
            buffers[i] = new Segment(i, factory.allocate(bufferLen));
            free.offer(buffers[i]);
        }
    }

    public int filledCount() {
        return filled.size();
    }

    /**
     * Out-of-range indexes are ignored without error.
     */
    public void releaseAt(int index) {
        if (index >= 0 && index < buffers.length) {
            release(buffers[index]);
        }
    }

    /**
     * Cleared before it is requeued, so the next producer writes from position 0.
     */
    public void release(Segment buffer) {
        if (buffer != null) {
            buffer.clear();
        }
        free.offer(buffer);
    }

    /**
     * Returns null when nothing is filled; the head segment stays queued.
     */
    public Segment peekFilled() {
        return !filled.isEmpty() ? filled.peek() : null;
    }

    public boolean addFilled(Segment segment) {
        return filled.offer(segment);
    }

    /**
     * Blocks until a buffer has been released.
     */
    public Segment takeFree() throws InterruptedException {
        return free.take();
    }

    /**
     * Blocks until a segment has been added as filled.
     */
    public Segment takeFilled() throws InterruptedException {
        return filled.take();
    }
}
