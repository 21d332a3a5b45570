package com.obnebex.common.video.player;

import com.google.android.a.ad;

/**
 * Once cancelled, results and errors are dropped here. The owner also ignores any callback that is
 * no longer its pending one.
 */
final class RendererBuildCallback  {

  final VideoPlaybackController owner;
  private boolean canceled;

  RendererBuildCallback(VideoPlaybackController player) {
      owner = player;
  }

  public void cancel() {
      canceled = true;
  }

  public void onRenderersBuilt(ad videoRenderer,
      com.google.android.a.m audioRenderer) {
      if (!canceled) {
        owner.onRenderers(this, videoRenderer, audioRenderer);
      }
  }

  public void onBuildError(Exception e) {
      if (!canceled) {
          owner.onBuildError(this, e);
      }
  }

}
