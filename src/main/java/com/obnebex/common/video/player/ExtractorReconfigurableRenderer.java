package com.obnebex.common.video.player;

import android.media.MediaCodec;
import android.os.Build;

import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.MediaFormat;
import com.obnebex.common.media.BuildChecks;
import com.obnebex.common.media.log.Logger;

/**
 * Video renderer that lets the base renderer decide on in-place codec reconfiguration
 * when the build check passes, and otherwise always reinitializes the codec.
 */
class ExtractorReconfigurableRenderer extends MediaCodecVideoTrackRenderer {

  final ExtractorRendererBuilder builder;


  /**
   * Both the handler and the listener come from the controller, which must be non-null.
   */
  public ExtractorReconfigurableRenderer(ExtractorRendererBuilder builder, com.google.android.exoplayer.SampleSource source,
      VideoPlaybackController controller) {
    super(source, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 2000L, controller.getHandler(), controller, 1);

    this.builder = builder;
  }

  @Override
  protected boolean canReconfigureCodec(MediaCodec codec, boolean adaptive, MediaFormat oldFormat, MediaFormat newFormat) {
    boolean result;
    // From API 18 on, the base renderer decides. Below that, false is returned so the codec is
    // always reinitialised.
    if( BuildChecks.isApi18OrLater()) {
      result =  super.canReconfigureCodec(codec, adaptive, oldFormat, newFormat);
    } else {
      // Always reinitialize the codec instead of reconfiguring it.
      Logger.forClass(VideoRendererBuilder.class).info("reconfigure codec for sdk, "+ Build.VERSION.SDK_INT);
      result = false;
    }
    return result;
  }

}
