/*
 * Builds HLS video and audio renderers in two steps. buildRenderers stores the controller and
 * callback, then starts a one-shot playlist load on the looper of the controller's handler. When
 * the playlist arrives, onSingleManifest picks video variants for master playlists and wires one
 * chunk source into one sample source, which feeds both a video and an audio renderer; these go to
 * the callback together. Load failures and decoder-query failures go to the callback's error path
 * instead. buildRenderers must run before either callback method, since both read the stored
 * callback and controller.
 */
package com.obnebex.common.video.player;

import android.content.Context;
import android.media.AudioFormat;
import android.os.Handler;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecUtil.DecoderQueryException;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.chunk.VideoFormatSelectorUtil;
import com.google.android.exoplayer.hls.HlsChunkSource;
import com.google.android.exoplayer.hls.HlsMasterPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylistParser;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.ManifestFetcher;

import java.io.IOException;

/**
 * buildRenderers starts the fetch. onSingleManifest or onSingleManifestError later completes it
 * through the stored callback. Only one build per instance can be in flight, because the fields
 * are overwritten.
 */
public class ExtractorRendererBuilder implements ManifestFetcher.ManifestCallback<HlsPlaylist>,RendererBuilder {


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
  public void onSingleManifest(HlsPlaylist manifest) {
    // The controller's handler is passed to the sample source; no event listener is given with it.
    Handler handler = controller.getHandler();
    // One meter is shared by the segment data source and the chunk source, so bandwidth measured
    // on segment downloads is what the chunk source sees.
    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

    int[] trackSelections = null;
    // Track selections are computed only for this manifest type. For others, null is passed on to
    // chunkSource.
    if (manifest instanceof HlsMasterPlaylist) {
      HlsMasterPlaylist masterPlaylist = (HlsMasterPlaylist) manifest;
      try {
        // The null and false arguments ask for no container-type restriction and no HD filtering.
        trackSelections = VideoFormatSelectorUtil.selectVideoFormatsForDefaultDisplay(context, masterPlaylist.variants, null, false);
      } catch (DecoderQueryException e) {
        // No renderer is created for this build, so the callback receives an error and never
        // onRenderersBuilt.
        callback.onBuildError(e);
        return;
      }
    }


    // The data sources use the fixed getUserAgent() string. The constructor's userAgent goes only
    // to the manifest fetcher and chunkSource.
    DefaultUriDataSource dataSource = new DefaultUriDataSource(context,bandwidthMeter,getUserAgent());

    // Declares 16-bit PCM as the only supported encoding, with at most 2 channels.
    AudioCapabilities audioCapabilities = new AudioCapabilities(new int[] { AudioFormat.ENCODING_PCM_16BIT }, 2);

    // trackSelections is null for media playlists, so only master playlists get a selected variant
    // set.
    HlsChunkSource chunkSource = new HlsChunkSource(dataSource,userAgent, manifest, bandwidthMeter, trackSelections,  1, audioCapabilities);


    // This single sample source feeds both renderers below, so they read from the same downloaded
    // chunks.
    HlsSampleSource sampleSource = new HlsSampleSource(chunkSource,
        true, 3, 0x1200000, 40000L, handler, null, 0);

    ExtractorReconfigurableRenderer videoRenderer = new ExtractorReconfigurableRenderer(this, sampleSource, controller);

    MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource);

    // Both renderers are delivered in one call, so the receiver never sees a half-built pair.
    callback.onRenderersBuilt(videoRenderer, audioRenderer);
  }

  @Override
  public void buildRenderers(VideoPlaybackController controller, RendererBuildCallback callback) {
    this.controller = controller;
    this.callback = callback;

    HlsPlaylistParser parser = new HlsPlaylistParser();
    // Unlike the segment data source, this one has no bandwidth meter, so playlist downloads are
    // not counted.
    DefaultUriDataSource dataSource = new DefaultUriDataSource(context, getUserAgent());
    ManifestFetcher<HlsPlaylist> manifestFetcher = new ManifestFetcher<>(userAgent, dataSource,parser );
    // Because the load runs on the handler's looper, onSingleManifest and onSingleManifestError
    // are delivered on that thread.
    manifestFetcher.singleLoad(controller.getHandler().getLooper(), this);
  }

  @Override
  public void onSingleManifestError(IOException e) {
    // The playlist load's IOException is passed through unchanged as the build error.
    callback.onBuildError(e);
  }
}
