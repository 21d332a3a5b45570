/*
 * Passes video size reports on to the player's ResolutionListener, but only when the width or the
 * height differs from the last report.
 */
package com.obnebex.common.media.player;

import com.obnebex.common.video.player.VideoSizeListener;

class ResolutionReporter implements VideoSizeListener {

	final PlayerBase player;

	/**
	 * Both start at 0, so a first report of 0 by 0 is not passed on.
	 */
	private int lastWidth;
	private int lastHeight;

	ResolutionReporter(PlayerBase player) {
		this.player = player;
	}

	@Override
	public void onVideoSizeChanged(int width, int height) {
		if (lastWidth != width || lastHeight != height) {
			PlayerBase.LOG.info("onVideoResolution old/new w/h, "
					+ lastWidth + ","
					+ lastHeight + ","
					+ width + "," + height);
			
			lastWidth = width;
			lastHeight = height;
			
			// The listener is read at each change, so a listener set later still receives the next
			// change.
			if (player.resolutionListener != null) {
				player.resolutionListener.onResolutionChanged(width, height);
			}
		}
	}
}
