/*
 * Callbacks that UrlPlayer makes when its pipeline starts and when it stops.
 */
package com.obnebex.common.media.player;

public interface PlaybackListener {
	public void onStart();

	public void onStop();
}
