package com.obnebex.common.media.download;

import com.obnebex.common.media.BufferPool;

import java.io.IOException;

/**
 * Downloads stream segments into buffers.
 */
public interface Downloader {

	/**
	 * Called when a segment has been downloaded.
	 */
	public void finish();

	/**
	 * Downloads the next part of the stream into the given segment.
	 */
	void download(Segment segment) throws IOException, InterruptedException;

    /**
     * BaseDownloader stores the pool; stop skips onStop while it is unset.
     */
    void setBufferPool(BufferPool pool);

    /**
     * Starts downloading.
     */
    void start();

	/**
	 * Stops downloading.
	 */
	void stop();
}
