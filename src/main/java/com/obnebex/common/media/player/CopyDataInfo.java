/*
 * Immutable record of one payload slice inside a downloaded segment: its offset, size, frame
 * index, GOP and frame boundary flags, and PTS in 90 kHz ticks. TsDemuxer fills these and
 * WriterTask passes them to the sample source, which reads the bytes straight from the segment's
 * buffer. A placeholder entry marks a segment that produced no payload.
 */
package com.obnebex.common.media.player;

import com.obnebex.common.media.download.Segment;

public class CopyDataInfo {

	private final Segment segment;
	private final int offset;
	private final int size;
	private final int frameIndex;
	private final boolean endOfGop;
	private final boolean startOfFrame;
	private final boolean endOfFrame;
	private final long pts;

	public CopyDataInfo(Segment s, int offset, int size, int frameIdx,
			boolean endOfGOP, boolean startOfFrame, boolean endOfFrame, long pts) {
		this.segment = s;
		this.offset = offset;
		this.size = size;
		this.frameIndex = frameIdx;
		this.endOfGop = endOfGOP;
		this.startOfFrame = startOfFrame;
		this.endOfFrame = endOfFrame;
		this.pts = pts;
	}

	public static CopyDataInfo placeholder(Segment s) {
		// Size -2 is what isPlaceholder tests, frame index is -1, and PTS -2 gives getPtsMicros a
		// value of -2000 / 90 = -22.
		return new CopyDataInfo(s, -2, -2, -1, false, false, false, -2);
	}

	public int getFrameIndex() {
		return frameIndex;
	}

	public int getOffset() {
		return offset;
	}

	/**
	 * PTS runs at 90 kHz, so 90000 ticks is 1000 ms. The result is in microseconds (90000 ticks
	 * give 1000000), the unit of the player's sample times. Without a PTS
	 * (-1) this returns -11, not -1.
	 */
	public long getPtsMicros() {
		// Multiplying before dividing keeps precision, so 45 ticks give 45000 / 90 = 500 µs rather
		// than 0.
		return (pts * 1000) / 90;
	}

	public Segment getSegment() {
		return segment;
	}

	public int getSize() {
		return size;
	}

	/**
	 * Only the size field is tested, so offset, PTS and frame index play no part in recognising a
	 * placeholder.
	 */
	public boolean isPlaceholder() {
		return size == -2;
	}

	public boolean isStartOfFrame() {
		return startOfFrame;
	}

	@Override
	public String toString() {
		return "CopyDataInfo{" +
				"mEndOfFrame=" + endOfFrame + ", mEndOfGop=" + endOfGop
				+ ", mFrameIdx=" + frameIndex + ", mOffset=" + offset
				+ ", mPts=" + pts + ", mSegment=" + segment + ", mSize=" + size
				+ ", mStartOfFrame=" + startOfFrame + '}';
	}

}
