package com.obnebex.common.video.player;

import android.media.MediaCodec;
import android.os.Build;

import com.google.android.a.ad;
import com.google.android.a.aj;
import com.google.android.a.an;
import com.obnebex.common.media.BuildChecks;
import com.obnebex.common.media.log.Logger;

/**
 * Video renderer that lets the base renderer decide on in-place codec reconfiguration
 * when the build check passes, and otherwise always reinitializes the codec.
 */
class ExtractorReconfigurableRenderer extends ad {

  final ExtractorRendererBuilder builder;


  /**
   * Both the handler and the listener come from the controller, which must be non-null.
   */
  public ExtractorReconfigurableRenderer(ExtractorRendererBuilder builder, an source,
      VideoPlaybackController controller) {
    super(source, 1, 2000L, controller.getHandler(), controller, 1);

    this.builder = builder;
  }

  @Override
  protected boolean a(MediaCodec codec, boolean adaptive, aj oldFormat, aj newFormat) {
    boolean result;
    // From API 18 on, the base renderer decides. Below that, false is returned so the codec is
    // always reinitialised.
    if( BuildChecks.isApi18OrLater()) {
      result =  super.a(codec, adaptive, oldFormat, newFormat);
    } else {
      // Always reinitialize the codec instead of reconfiguring it.
      Logger.forClass(VideoRendererBuilder.class).info("reconfigure codec for sdk, "+ Build.VERSION.SDK_INT);
      result = false;
    }
    return result;
  }

}
