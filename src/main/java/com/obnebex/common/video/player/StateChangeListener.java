package com.obnebex.common.video.player;

/**
 * Receives playback state changes from VideoPlaybackController, previous state first.
 */
public interface StateChangeListener {
  /**
   * Handle player state change.
   * 
   * @param previousState the previous playback state, -1 before the first change
   * @param newState the new playback state
   */
  void onStateChanged(int previousState, int newState);

}
