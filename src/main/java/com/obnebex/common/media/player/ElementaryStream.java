/*
 * Holds one PID's output queue and tracks its 4-bit TS continuity counter.
 */
package com.obnebex.common.media.player;

import java.util.concurrent.BlockingQueue;

public class ElementaryStream {

	public static final String TAG = ElementaryStream.class.getSimpleName();

	/**
	 * -1 means no packet has been seen yet, so the first counter is accepted as it is.
	 */
	private int lastContinuity = -1;
	private final int pid;
	private final StreamParser parser;
	private final BlockingQueue<CopyDataInfo> queue;

	public ElementaryStream(int pid, StreamParser parser,
			BlockingQueue<CopyDataInfo> queue) {
		this.pid = pid;
		this.parser = parser;
		this.queue = queue;
	}

	public BlockingQueue<CopyDataInfo> getQueue() {
		return queue;
	}

	/**
	 * The expected value is the previous one plus 1, wrapping from 15 to 0; after 3, a 5 fails and
	 * 5 becomes the new base, so a gap is reported once.
	 */
	public boolean checkContinuity(int continuity) {
		if (lastContinuity != -1) {
			lastContinuity++;

			if (lastContinuity > 15) {
				lastContinuity = 0;
			}

			if (lastContinuity != continuity) {
				// data loss
				lastContinuity = continuity;
				return false;
			}
		}

		lastContinuity = continuity;
		return true;
	}

	public int getPid() {
		return pid;
	}
}
