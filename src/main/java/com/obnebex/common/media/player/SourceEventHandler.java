package com.obnebex.common.media.player;

import com.obnebex.common.video.player.StateChangeListener;

/**
 * Tells the downloader to finish when the pipeline reports state 4.
 */
class SourceEventHandler implements StateChangeListener {

	final DemuxPlayer owner;

	SourceEventHandler(DemuxPlayer owner) {
		this.owner = owner;
	}

	@Override
	public void onStateChanged(int sourceId, int state) {
		if (state == 4) {
			owner.source.finish();
		}
	}
}
