/*
 * Body of the demux thread: it takes each filled segment from the download pool and passes it to
 * the consumer until the thread is interrupted.
 */
package com.obnebex.common.media.player;

import com.obnebex.common.media.BufferPool;
import com.obnebex.common.media.download.Segment;

class DemuxTask implements Runnable {

	private final BufferPool segmentBuffer;
	private final SegmentConsumer consumer;

	public DemuxTask(BufferPool segmentBuffer, SegmentConsumer consumer) {
		this.segmentBuffer = segmentBuffer;
		this.consumer = consumer;
	}

	@Override
	public void run() {
		try {
			while (!Thread.currentThread().isInterrupted()) {

				final Segment segment = segmentBuffer.takeFilled();

				// A segment taken just as a stop is requested is not demuxed.
				if (!Thread.currentThread().isInterrupted()) {
					consumer.consume(segment);
				}
			}
		} catch (final InterruptedException e) {
			// Catching the exception clears the interrupt flag, so it is set again for code
			// further up the thread.
			Thread.currentThread().interrupt();
			DemuxPlayer.LOG.info("interrupted " + Thread.currentThread().getName());
		}
	}
}
