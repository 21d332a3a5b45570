/*
 * Body of the download thread. It gives the pool to the downloader and starts it, then repeatedly
 * takes a free segment, downloads into it until it holds data, flips it and adds it to the filled
 * side, where DemuxTask takes it. The loop ends on interrupt, a null or end-of-stream segment, or
 * an IO or state error, and the finally block stops the downloader in every case.
 */
package com.obnebex.common.media.player;

import java.io.IOException;

import com.obnebex.common.media.BufferPool;
import com.obnebex.common.media.BufferSentinels;
import com.obnebex.common.media.download.Downloader;
import com.obnebex.common.media.download.Segment;

class DownloadTask implements Runnable {

	private final BufferPool buffer = new BufferPool(new DownloadBufferAllocator(this));
	private final Downloader source;

	public DownloadTask(Downloader source) {
		this.source = source;
	}

	public BufferPool getBuffer() {
		return buffer;
	}

	@Override
	public void run() {
		try {
			source.setBufferPool(buffer);
			source.start();

			while (!Thread.currentThread().isInterrupted()) {
				final Segment segment = buffer.takeFree();

				// A null segment or the end-of-stream sentinel ends the loop as a cancel.
				if (segment == null || segment.getId() == BufferSentinels.END_OF_STREAM.getId()) {
					DemuxPlayer.LOG.info("invalid segment, assume CANCEL");
					break;
				}

				// Downloading repeats while nothing has been written, so a segment is passed on
				// once it holds at least one byte.
				while (segment.getPosition() <= 0
						&& !Thread.currentThread().isInterrupted()) {
					source.download(segment);
				}

				// Flip sets the limit to the bytes written and the position to 0, so the demuxer
				// reads from the start.
				segment.getBuffer().flip();
				buffer.addFilled(segment);
			}
			
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
			DemuxPlayer.LOG.info("Interrupted " + Thread.currentThread().getName());
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			DemuxPlayer.LOG.info("Downloader stopping");
			source.stop();
		}
	}
}
