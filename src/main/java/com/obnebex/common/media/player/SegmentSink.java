/*
 * The per-segment parsing step to which a TsDemuxer delegates parseSegment.
 */
package com.obnebex.common.media.player;

import com.obnebex.common.media.download.Segment;

public interface SegmentSink {

	void accept(Segment s);
}
