package com.obnebex.common.video.player;

import android.content.Context;
import android.os.Handler;

import com.google.android.a.g.q;
import com.google.android.a.z;

import java.io.IOException;

/**
 * buildRenderers starts the fetch. a(manifest) or a(IOException) later completes it through the
 * stored callback. Only one build per instance can be in flight, because the fields are
 * overwritten.
 */
public class ExtractorRendererBuilder implements com.google.android.a.h.j<com.google.android.a.e.i>,RendererBuilder {


  private final String userAgent;
  private VideoPlaybackController controller;
  private RendererBuildCallback callback;
  private Context context;

  public ExtractorRendererBuilder(Context context, String userAgent) {
    this.context = context;
    this.userAgent = userAgent;
  }

  public static String getUserAgent() {
    return "Dalvik/2.1.0 (Linux; U; Android 5.0.1; Nexus 5 Build/LRX22C)";
  }

  @Override
  public void a(com.google.android.a.e.i manifest) {
    Handler handler = controller.getHandler();
    com.google.android.a.g.n bandwidthMeter = new com.google.android.a.g.n();

    int[] trackSelections = null;
    // Track selections are computed only for this manifest type. For others, null is passed on to
    // adt.
    if (manifest instanceof com.google.android.a.e.e) {
      com.google.android.a.e.e dash = (com.google.android.a.e.e) manifest;
      try {
        trackSelections = com.google.android.a.b.h.a(context, dash.a, null, false);
      } catch (z e) {
        // The build stops here and no renderers are reported.
        callback.onBuildError(e);
        return;
      }
    }


    // The data sources use the fixed getUserAgent() string. The constructor's userAgent goes only
    // to the manifest fetcher and adt.
    q dataSource = new q(context,bandwidthMeter,getUserAgent());

    com.google.android.a.a.a_2 adaptiveTrackSelectionFactory = new com.google.android.a.a.a_2(new int[] { 2 }, 2);

    com.google.android.a.e.a_2 adt = new com.google.android.a.e.a_2(dataSource,userAgent, manifest, bandwidthMeter, trackSelections,  1, adaptiveTrackSelectionFactory);


    com.google.android.a.e.l sampleSource = new com.google.android.a.e.l(adt,
        true, 3, 0x1200000, 40000L, handler, null, 0);

    ExtractorReconfigurableRenderer videoRenderer = new ExtractorReconfigurableRenderer(this, sampleSource, controller);

    // The video and audio renderers share the one sample source built above.
    com.google.android.a.m audioRenderer = new com.google.android.a.m(sampleSource);

    callback.onRenderersBuilt(videoRenderer, audioRenderer);
  }

  @Override
  public void buildRenderers(VideoPlaybackController controller1, RendererBuildCallback callback1) {
    this.controller = controller1;
    this.callback = callback1;

    com.google.android.a.e.j parser = new com.google.android.a.e.j();
    q dataSource = new q(context, getUserAgent());
    com.google.android.a.h.f<com.google.android.a.e.i> manifestFetcher = new com.google.android.a.h.f<>(userAgent, dataSource,parser );
    // The controller handler's looper is passed with this builder as receiver, so the controller
    // must already have a handler.
    manifestFetcher.a(controller1.getHandler().getLooper(), this);
  }

  @Override
  public void a(IOException e) {
    callback.onBuildError(e);
  }
}
