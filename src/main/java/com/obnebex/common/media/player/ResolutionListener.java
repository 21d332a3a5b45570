/*
 * Receives the video width and height each time ResolutionReporter sees either one change.
 */
package com.obnebex.common.media.player;

public interface ResolutionListener {
	public void onResolutionChanged(int width, int height);
}
