/*
 * Public controls: attach a SurfaceView, listen for resolution changes, and start or pause
 * playback.
 */
package com.obnebex.common.media.player;

import android.view.SurfaceView;

public interface PlayerControl {
	void setSurface(SurfaceView surface);

	void setResolutionListener(ResolutionListener listener);

	void start();

	void pause();
}
