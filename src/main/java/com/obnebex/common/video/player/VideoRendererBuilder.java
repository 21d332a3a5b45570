package com.obnebex.common.video.player;

public class VideoRendererBuilder implements RendererBuilder {
  private final SampleSource sampleSource;

  public VideoRendererBuilder(SampleSource sampleSource) {
    this.sampleSource = sampleSource;
  }

  @Override
  public void buildRenderers(VideoPlaybackController controller, RendererBuildCallback callback) {
    // Renderers are built synchronously and reported at once, with no audio renderer. The stream's
    // reference count of 1 means its first release() call drops the sample source.
    NonReconfiguringVideoRenderer
        videoRenderer = new NonReconfiguringVideoRenderer(this,new SampleStreamImpl(sampleSource,1),controller);
    callback.onRenderersBuilt(videoRenderer, null);
  }

}
