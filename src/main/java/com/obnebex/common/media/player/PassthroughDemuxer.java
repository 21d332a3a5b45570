/*
 * TS demuxer for segments without a datagram header; SegmentForwarder demuxes everything left in
 * each segment's buffer.
 */
package com.obnebex.common.media.player;

import com.obnebex.common.media.download.Segment;

class PassthroughDemuxer extends TsDemuxer {

	private final SegmentSink forwarder = new SegmentForwarder(this);

	public PassthroughDemuxer(ElementaryStream[] streams) {
		super(streams);
	}

	@Override
	protected void parseSegment(Segment s) {
		forwarder.accept(s);
	}
}
