/*
 * Passthrough parsing: it resets the frame index for each segment, then demuxes every byte from
 * position to limit without GOP or frame-end flags.
 */
package com.obnebex.common.media.player;

import java.nio.ByteBuffer;

import com.obnebex.common.media.download.Segment;

class SegmentForwarder implements SegmentSink {
	final PassthroughDemuxer demuxer;

	SegmentForwarder(PassthroughDemuxer demuxer) {
		this.demuxer = demuxer;
	}

	@Override
	public void accept(Segment s) {
		// Each segment restarts at frame -1, so packets before its first payload-unit start are
		// dropped.
		demuxer.reset();
		ByteBuffer buf = s.getBuffer();
		demuxer.demuxPackets(s, buf.remaining(), false, false);
	}
}
