/*
 * Splits a segment's 188-byte MPEG-2 TS packets, each starting with sync byte 0x47, by PID into
 * ElementaryStreams. For each payload it queues a CopyDataInfo that points into the segment's
 * buffer rather than copying bytes. The frame index counts payload-unit starts since the last
 * reset, and payloads before the first start are dropped. Subclasses supply parseSegment. consume
 * catches every exception and queues a placeholder, and placeholders always go to streams[0].
 */
package com.obnebex.common.media.player;

import java.nio.ByteBuffer;

import com.obnebex.common.media.download.Segment;
import com.obnebex.common.media.log.Logger;

public abstract class TsDemuxer implements SegmentConsumer {

	private static final Logger LOG = Logger.forClass(TsDemuxer.class);

	/**
	 * Set to -1 by reset, so the first payload-unit start makes it 0.
	 */
	private int frameIndex;
	protected final ElementaryStream[] streams;

	public TsDemuxer(ElementaryStream[] streams) {
		this.streams = streams;
		reset();
	}

	private ElementaryStream findStream(int pid) {
		for (final ElementaryStream stream : streams) {
			if (stream.getPid() == pid) {
				return stream;
			}
		}

		return null;
	}

	/**
	 * On entry, len counts the bytes from the current position to the packet's end; for a frame
	 * start, the PES header is cut off the front.
	 */
	private void queuePayload(Segment s, int len, int frameIdx,
			boolean endOfGOP, boolean startOfFrame, boolean endOfFrame,
			ElementaryStream stream) {

		final ByteBuffer buf = s.getBuffer();
		final int payloadPos = buf.position();
		int srcOffset;

		long pts;

		// PTS
		if (startOfFrame) {
			// In a PES header, byte 7 is the second flags byte, whose top bit marks a PTS, and
			// byte 8 is the header data length.
			buf.position(payloadPos + 7);
			final boolean haspts = (readUint8(buf) & 0x80) != 0;
			final int dataoffset = readUint8(buf);
			// The payload begins dataoffset bytes after headerEnd, past the optional fields.
			final int headerEnd = buf.position();
			if (haspts) {
				// see H222 spec for these bounds
				final int byte1 = readUint8(buf);
				final int byte2 = readUint8(buf);
				final int byte3 = readUint8(buf);
				final int byte4 = readUint8(buf);
				final int byte5 = readUint8(buf);
				// Each of these bytes must have its low marker bit set; the exception reaches
				// consume, which queues a placeholder instead.
				if ((byte1 & 0x01) == 0 || (byte3 & 0x01) == 0 || (byte5 & 0x01) == 0) {
					throw new IllegalStateException("pts boundary bits");
				}
				// The 33-bit PTS comes from three bits in byte1, fifteen in byte2 and byte3, and
				// fifteen in byte4 and byte5, with the marker bits dropped; bytes 21 00 01 00 B5
				// give 90.
				long pts32_30 = ((byte1 >> 1) & 0x07);
				long pts29_15 = ((byte2 << 8) | byte3) >> 1;
				long pts14_0 = ((byte4 << 8) | byte5) >> 1;
				// pts32_30 is a long, so the shifts by 30 and 32 do not overflow.
				pts = (pts32_30 & 0x03) << 30 | pts29_15 << 15 | pts14_0
						| ((pts32_30 >> 2) & 0x1) << 32;
			} else {
				pts = -1;
			}

			// For example, with no adaptation field payloadPos is 4, len is 184 and dataoffset is
			// 5, so headerEnd is 13, srcOffset is 18 and len becomes 170, ending at byte 188.
			srcOffset = headerEnd + dataoffset;
			len -= srcOffset - payloadPos;
		} else {
			pts = -1;
			srcOffset = payloadPos;
		}

		stream
				.getQueue()
				.offer(
						new CopyDataInfo(s, srcOffset, len, frameIdx, endOfGOP,
								startOfFrame, endOfFrame, pts));
	}

	/**
	 * Big-endian, with the high byte read first.
	 */
	protected int readUint16(ByteBuffer buf) {
		return ((buf.get() & 0xFF) << 8) | (buf.get() & 0xFF);
	}

	protected abstract void parseSegment(Segment s);

	protected void reset() {
		frameIndex = -1;
	}

	/**
	 * size limits how many bytes are treated as packets; the buffer position must be at the first
	 * sync byte.
	 */
	protected void demuxPackets(Segment s, int size, boolean endOfGOP,
			boolean endOfFrame) {
		final ByteBuffer buf = s.getBuffer();
		int remaining = size;
		boolean placedSegment = false;

		while (remaining >= 188) {
			final int startPos = buf.position();
			final int sync = readUint8(buf);

			if (sync != 0x47) {
				throw new IllegalStateException("invalid MPEG2_TS_SYNC_BYTE");
			}

			final int hdr1 = readUint8(buf);
			final int hdr2 = readUint8(buf);
			final int hdr3 = readUint8(buf);

			// A 13-bit PID from the low 5 bits of hdr1 and all of hdr2; hdr1 0x41 and hdr2 0x00
			// give a start flag and PID 256.
			final int pid = ((hdr1 & 0x1F) << 8) | hdr2;
			final int continuity = (hdr3 & 0xF);
			final boolean transportError = (hdr1 & 0x80) != 0;
			final boolean start = (hdr1 & 0x40) != 0;
			final boolean afield = (hdr3 & 0x20) != 0;
			final boolean payload = (hdr3 & 0x10) != 0;

			if (transportError) {
				throw new IllegalStateException("transport error");
			}

			// look for streams
			final ElementaryStream stream = findStream(pid);

			if (stream != null) {
				// Keeps the stream's counter in step; the packet is queued whether or not a gap is
				// found.
				stream.checkContinuity(continuity);

				if (afield) {
					final int afieldlen = readUint8(buf);
					// An adaptation field is a length byte followed by that many bytes.
					buf.position(buf.position() + afieldlen);
				}

				if (payload) {
					if (start) {
						this.frameIndex++;
					}

					// Before the first start since a reset, the index is -1 and the payload is
					// dropped.
					if (this.frameIndex >= 0) {
						placedSegment = true;
						queuePayload(s, startPos + 188 - buf.position(),
								this.frameIndex, endOfGOP, start,
								endOfFrame, stream);
					}
				}
			}

			// Jumps to the next packet however far the parsing above read, including after
			// queuePayload moves the position.
			buf.position(startPos + 188);

			remaining -= 188;
		}

		// A tail shorter than 188 bytes is skipped by jumping to the buffer's limit.
		if (remaining > 0 && remaining < 188) {
			// malformed last packet, skip it
			LOG.warn("malformed last packet " + s.getId() + ","
					+ buf.position() + "," + buf.remaining());

			buf.position(buf.limit());
		}

		// A segment that queued no payload still produces exactly one placeholder.
		if (!placedSegment) {
			emitPlaceholder(s);
		}
	}

	protected long readUint32(ByteBuffer buf) {
		return ((buf.get() & 0xFF) << 24) | ((buf.get() & 0xFF) << 16)
				| ((buf.get() & 0xFF) << 8) | (buf.get() & 0xFF);
	}

	@Override
	public void consume(Segment s) {
		try {
			// An empty buffer skips parsing and queues a single placeholder.
			if (s.getBuffer().remaining() > 0) {
				parseSegment(s);
			} else {
				streams[0].getQueue().offer(CopyDataInfo.placeholder(s));
			}
		} catch (final Exception ex) {
			emitPlaceholder(s);
			ex.printStackTrace();
		}
	}

	protected int readUint8(ByteBuffer buf) {
		return buf.get() & 0xFF;
	}

	protected void emitPlaceholder(Segment s) {
		streams[0].getQueue().offer(CopyDataInfo.placeholder(s));
	}
}
