/*
 * Legacy-format TS demuxer whose segments each start with a 12-byte datagram header. Each segment
 * goes to a DatagramSegmentSink, which shares the firstDatagram flag and parseHeader with this
 * class and calls demuxPackets for the packets after the header.
 */
package com.obnebex.common.media.player;

import java.nio.ByteBuffer;

import com.obnebex.common.media.download.Segment;
import com.obnebex.common.media.log.Logger;

public class DatagramDemuxer extends TsDemuxer {

	static final Logger LOG = Logger.forClass(DatagramDemuxer.class);

	private SegmentSink sink = new DatagramSegmentSink(this);
	/**
	 * Stays true until a header passes parseHeader; the sink sets it back to true after an empty
	 * or truncated datagram so the next one is checked again.
	 */
	boolean firstDatagram = true;

	public DatagramDemuxer(ElementaryStream[] streams) {
		super(streams);
	}

	// the header is accepted when its first 16-bit field after the timestamp is zero
	final boolean parseHeader(ByteBuffer buf) {
		// Skips the flag byte and two reserved bytes, then a byte and a 32-bit value, matching the
		// 12 header bytes the sink reads later.
		buf.get();
		buf.get();
		buf.get();

		readUint8(buf);
		readUint32(buf);
		final int stuffSize = readUint16(buf);
		readUint16(buf);

		return stuffSize == 0;
	}

	@Override
	protected void parseSegment(Segment s) {
		sink.accept(s);
	}
}
