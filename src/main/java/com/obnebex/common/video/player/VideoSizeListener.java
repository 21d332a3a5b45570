/*
 * Receives the video width and height that the controller forwards from its size callback.
 */
package com.obnebex.common.video.player;

public interface VideoSizeListener {

  void onVideoSizeChanged(int width, int height);

}
