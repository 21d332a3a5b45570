/*
 * Body of the writer thread: it takes CopyDataInfo entries from the demux queue in order and
 * passes each one, placeholders included, to bufferSample until interrupted.
 */
package com.obnebex.common.media.player;

import java.util.concurrent.BlockingQueue;

import com.obnebex.common.video.player.SampleSource;

class WriterTask implements Runnable {

	private final BlockingQueue<CopyDataInfo> queue;
	SampleSource pump;

	public WriterTask(BlockingQueue<CopyDataInfo> queue, SampleSource pump) {
		this.queue = queue;
		this.pump = pump;
	}

	public void run() {
		try {
			while (!Thread.currentThread().isInterrupted()) {

				// take blocks while the queue is empty, and an interrupt during the wait throws
				// the exception handled below.
				final CopyDataInfo info = queue.take();
				pump.bufferSample(info);
			}

			DemuxPlayer.LOG.warn("interrupted " + Thread.currentThread().getName());
		} catch (final InterruptedException ex) {
			// Catching the exception clears the interrupt flag, so it is set again here.
			Thread.currentThread().interrupt();
			DemuxPlayer.LOG.warn("interrupted by exception "
					+ Thread.currentThread().getName());
		}
	}

}
