package com.obnebex.common.media.player;

import com.google.android.exoplayer.ExoPlayer;
import com.obnebex.common.video.player.StateChangeListener;

/**
 * Tells the downloader to finish when the pipeline reports ExoPlayer.STATE_READY.
 */
class SourceEventHandler implements StateChangeListener {

	final DemuxPlayer owner;

	SourceEventHandler(DemuxPlayer owner) {
		this.owner = owner;
	}

	@Override
	public void onStateChanged(int previousState, int newState) {
		if (newState == ExoPlayer.STATE_READY) {
			owner.source.finish();
		}
	}
}
