/*
 * Plays video with ExoPlayer's MediaCodec renderer, but refuses every in-place codec
 * reconfiguration. Whenever the format changes, the renderer releases the codec and builds a new
 * one instead of adapting the old one. Events go to the playback controller on the controller's
 * handler.
 */
package com.obnebex.common.video.player;

import android.media.MediaCodec;
import android.os.Build;

import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.MediaFormat;
import com.obnebex.common.media.BuildChecks;
import com.obnebex.common.media.log.Logger;

/**
 * Video renderer that never reconfigures the codec in place.
 */
class NonReconfiguringVideoRenderer extends MediaCodecVideoTrackRenderer {

  final VideoRendererBuilder builder;


  /**
   * The controller must be non-null: it supplies the handler and is also passed as the listener.
   */
  public NonReconfiguringVideoRenderer(VideoRendererBuilder builder, com.google.android.exoplayer.SampleSource source,
      VideoPlaybackController controller ) {
    // Scales frames to fit the surface, allows 2000 ms for joining, and uses the controller both
    // as the event handler's source and as the listener, with a dropped-frame count of 1 before it
    // is told.
    super(source, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 2000L, controller.getHandler(), controller, 1);


    this.builder = builder;
  }

  @Override
  protected boolean canReconfigureCodec(MediaCodec codec, boolean adaptive, MediaFormat oldFormat, MediaFormat newFormat) {
    if( BuildChecks.isApi18OrLater()) {
    }
    // The codec is always reinitialized, regardless of the SDK level.
    Logger.forClass(VideoRendererBuilder.class).info("reconfigure codec for sdk, "+ Build.VERSION.SDK_INT);
    // False makes ExoPlayer release the codec and start a new one on every format change.
    return false;
  }

}
