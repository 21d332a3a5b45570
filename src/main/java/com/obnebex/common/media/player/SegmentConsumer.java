/*
 * Takes one downloaded segment; TsDemuxer implements it for the demux thread.
 */
package com.obnebex.common.media.player;

import com.obnebex.common.media.download.Segment;

public interface SegmentConsumer {

	public void consume(Segment s);
}
