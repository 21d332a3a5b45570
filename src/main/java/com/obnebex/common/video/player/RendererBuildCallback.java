/*
 * Relays a builder's result to the controller unless cancel was called first. The controller also
 * drops results from any callback that is no longer its pending one.
 */
package com.obnebex.common.video.player;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;

final class RendererBuildCallback  {

  final VideoPlaybackController owner;
  private boolean canceled;

  RendererBuildCallback(VideoPlaybackController player) {
      owner = player;
  }

  public void cancel() {
      canceled = true;
  }

  public void onRenderersBuilt(MediaCodecVideoTrackRenderer videoRenderer,
      MediaCodecAudioTrackRenderer audioRenderer) {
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
