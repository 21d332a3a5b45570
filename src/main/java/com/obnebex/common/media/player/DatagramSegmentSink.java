/*
 * Reads each segment's 12-byte datagram header and hands the following bytes to demuxPackets,
 * bounded by the header's payload size. While the demuxer's firstDatagram flag is set, it first
 * checks the header and rewinds. An empty payload or a buffer that runs short queues a placeholder
 * and turns header checking back on.
 */
package com.obnebex.common.media.player;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import com.obnebex.common.media.download.Segment;

class DatagramSegmentSink implements SegmentSink {
	final DatagramDemuxer demuxer;

	DatagramSegmentSink(DatagramDemuxer demuxer) {
		this.demuxer = demuxer;
	}

	@Override
	public void accept(Segment s) {

		ByteBuffer buf = s.getBuffer();
		// parseHeader consumes the header, so the position is kept here to rewind and read the
		// same header fields again below.
		int startPos = buf.position();

		if (demuxer.firstDatagram) {
			if (!demuxer.parseHeader(buf)) {

				// A rejected header queues one placeholder and leaves firstDatagram true, so the
				// next segment is checked again.
				demuxer.streams[0].getQueue().offer(CopyDataInfo.placeholder(s));
				return;
			}

			demuxer.firstDatagram = false;
			buf.position(startPos);
		}

		try {

			final int flags = demuxer.readUint8(buf);
			// Bit 1 marks end of frame and bit 0 marks end of GOP; for example, flags 0x03 sets
			// both.
			final boolean endOfFrame = ((flags >> 1) & 1) > 0;
			final boolean endOfGOP = (flags & 1) > 0;

			// reserved
			buf.get();
			buf.get();

			// skipped header fields
			demuxer.readUint8(buf);
			demuxer.readUint32(buf);

			final long stuffsize = demuxer.readUint16(buf);
			// A zero stuff size puts the frame index back to -1, so the next payload-unit start in
			// demuxPackets becomes frame 0.
			if (stuffsize == 0) {
				demuxer.reset();
			}

			final int datagram_payload_size = demuxer.readUint16(buf);
			if (datagram_payload_size == 0) {
				DatagramDemuxer.LOG.info("datagram_payload_size == 0");
				demuxer.emitPlaceholder(s);
				demuxer.firstDatagram = true;
				return;
			}

			demuxer.demuxPackets(s, datagram_payload_size, endOfGOP, endOfFrame);

		} catch (BufferUnderflowException ex) {
			DatagramDemuxer.LOG.info("segment id, " + s.getId() + ex.getMessage());
			ex.printStackTrace();

			demuxer.emitPlaceholder(s);
			demuxer.firstDatagram = true;
		}

	}
}
