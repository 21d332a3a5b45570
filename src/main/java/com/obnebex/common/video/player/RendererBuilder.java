package com.obnebex.common.video.player;

/**
 * Implementations may call back synchronously or later. Stale callbacks are ignored by the
 * controller.
 */
public interface RendererBuilder {
  /**
   * Builds renderers for playback.
   *
   * @param player The controller through which asynchronous updates can be propagated.
   */
  void buildRenderers(VideoPlaybackController player, RendererBuildCallback callback);

}
