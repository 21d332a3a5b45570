/*
 * Drives an ExoPlayer through building and playback. resume creates the player and asks the
 * RendererBuilder for renderers through a fresh RendererBuildCallback. onRenderers stores them,
 * marks the state READY and calls startPlayback, which proceeds only once onSurfaceReady has
 * supplied a valid surface, so either may arrive first. Surface pushes and track enabling act only
 * in READY. pause releases the player and forgets the pending build and the video renderer.
 */
package com.obnebex.common.video.player;

import android.media.MediaCodec;
import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecTrackRenderer.DecoderInitializationException;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.obnebex.common.media.SurfaceProvider;
import com.obnebex.common.media.log.Logger;

public class VideoPlaybackController implements MediaCodecVideoTrackRenderer.EventListener, ExoPlayer.Listener {
  private static final Logger logger = Logger.forClass(VideoPlaybackController.class);

  private static final int STATE_IDLE = 1;
  private static final int STATE_BUILDING = 2;
  private static final int STATE_READY = 3;

  // Supplied attributes
  private Handler handler;
  private RendererBuilder rendererBuilder;
  private final VideoSizeListener videoSizeListener;
  private SurfaceProvider surfaceProvider;


  // Internal state
  private ExoPlayer player;
  private int state;
  private StateChangeListener stateListener;
  private MediaCodecVideoTrackRenderer videoRenderer;
  private MediaCodecAudioTrackRenderer audioRenderer;
  /**
   * 1 for video only, 2 for video plus audio. It sizes the ExoPlayer and the array passed to
   * prepare; other values skip prepare.
   */
  private int rendererCount = 1;
  /**
   * -1 until the first ExoPlayer state change; passed on as the previous state.
   */
  private int playbackState = -1;

  /**
   * Keeps ExoPlayer.prepare to once per build; rebuildPlayer clears it.
   */
  private boolean prepared;
  /**
   * Identifies the current build; results arriving through any other callback are ignored.
   */
  private RendererBuildCallback pendingCallback;

  public VideoPlaybackController(RendererBuilder rendererBuilder, Handler primaryHandler, VideoSizeListener sizeListener) {

    this.handler = primaryHandler;
    this.rendererBuilder = rendererBuilder;
    state = STATE_IDLE;
    this.videoSizeListener = sizeListener;

  }

  private void pushTrackSelection(int type, boolean on) {
    logger.info("pushTrackSelection state/enabled, " + state+","+on);
    // The player can be null even in READY, because pause does not change the state.
    if (state == STATE_READY) {
        if( player == null ) {
          logger.warn("Cannot push track"+type+", player is null");
        } else {
          player.setRendererEnabled(type, on);
        }
    }
  }

  void onRenderers(RendererBuildCallback callback, MediaCodecVideoTrackRenderer videoRenderer, MediaCodecAudioTrackRenderer audioRenderer) {
    logger.info("onRenderers");
    // A result from a cancelled or superseded build is dropped here.
    if (pendingCallback != callback) {
      return;
    }
    pendingCallback = null;
    this.videoRenderer = videoRenderer;
    this.audioRenderer = audioRenderer;
    state = STATE_READY;
    startPlayback();
  }

  void onBuildError(RendererBuildCallback callback, Exception e) {
    if (pendingCallback != callback) {
      return;
    }
    pendingCallback = null;
    reportError(e);
    // Returning to IDLE lets a later resume start a new build.
    state = STATE_IDLE;
  }

  private void reportError(Exception e) {
    logger.warn("Playback failed: "+e.getMessage());
  }

  private void pushSurface(boolean blockForSurfacePush) {
    if (state != STATE_READY) {
      return;
    }

    if( player == null) {
      logger.warn("Cannot push surface, player is null");
    } else {
      Surface surface = getSurface();
      // The blocking form waits until the playback thread has handled the surface.
      if (blockForSurfacePush) {
        player.blockingSendMessage(this.videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
      } else {
        player.sendMessage(this.videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);

      }
      // Renderers are enabled only with a valid surface. The loop from 1 to rendererCount enables
      // indices 0 to rendererCount-1; a count of 2 enables 0 (video) and 1 (audio).
      if (surface != null && surface.isValid() ) {
        for (int i = 1; i <= rendererCount; i++) {
          pushTrackSelection(i - 1, true);
        }
      }
    }
  }

  private void startPlayback() {
    Surface surface = null;
    if( surfaceProvider != null)
      surface = surfaceProvider.getSurface();
    // Called from both onRenderers and onSurfaceReady, so whichever arrives last starts playback.
    if( videoRenderer == null || surface == null || !surface.isValid()) {
      logger.info("startplayback: Not ready yet");
      return;
    }

    // The surface is sent before prepare, so the video renderer has a target when it starts.
    pushSurface(false);
    if (!prepared) {
      logger.info("ExoPlayer.prepare");
      switch (rendererCount) {
      case 1:
        player.prepare(new TrackRenderer[] { videoRenderer });
        break;
      case 2:
        player.prepare(new TrackRenderer[] { videoRenderer, audioRenderer });
        break;
      default:
      }
      this.prepared = true;
    }
    // Repeated calls only set the flag again.
    player.setPlayWhenReady(true);
  }


  private Surface getSurface() {
    Surface surface = null;
    if( surfaceProvider != null)
      surface = surfaceProvider.getSurface();
    return surface;
  }


  /**
   * Cancelling the old callback makes it drop its own late result. pendingCallback is assigned
   * before buildRenderers, because a builder may call back at once, as VideoRendererBuilder does;
   * otherwise that result would fail the identity check.
   */
  private void rebuildPlayer() {
    if (state == STATE_READY) {
      player.stop();
    }
    if (pendingCallback != null) {
      pendingCallback.cancel();
    }
    prepared = false;
    state = STATE_BUILDING;
    pendingCallback = new RendererBuildCallback(this);
    rendererBuilder.buildRenderers(this, pendingCallback);
  }

  @Override
  public void onPlayWhenReadyCommitted() {

  }

  /**
   * @param rendererCount 2 if audio is needed, 1 for video only
   */
  public void setRendererCount(int rendererCount) {
    this.rendererCount = rendererCount;
  }

  @Override
  public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
    logger.info("onVideoSizeChanged res w/h, "+ width + ","+ height);
    videoSizeListener.onVideoSizeChanged(width,height);
  }

  @Override
  public void onPlayerError(ExoPlaybackException error) {
  }

  @Override
  public void onDrawnToSurface(Surface surface) {

  }


  @Override
  public void onDroppedFrames(int droppedFrameCount, long elapsedMs) {
    logger.info("Dropped frames count/elapsed, "+droppedFrameCount+","+elapsedMs);
  }

  @Override
  public void onCryptoError(MediaCodec.CryptoException cryptoException) {
  }

  @Override
  public void onDecoderInitializationError(DecoderInitializationException e) {
  }

  @Override
  public void onDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
  }

  public void setStateListener(StateChangeListener listener) {
    this.stateListener = listener;
  }

  public void onSurfaceReady(SurfaceProvider sprov) {
    logger.info("surface ready");
    this.surfaceProvider = sprov;
    // pushSurface acts only if the renderers are already built; startPlayback then prepares and
    // plays when everything is present.
    pushSurface(false);
    startPlayback();
  }

  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int state) {
    if (state == ExoPlayer.STATE_ENDED) {
      logger.info("onPlayerStateChanged STATE_ENDED");
    }
    // The listener receives the previous state first; -1 marks the first change.
    if( stateListener != null )
      stateListener.onStateChanged(playbackState, state);
    playbackState = state;
  }

  //
  // Pause/Resume playback
  //

  public void pause() {
    logger.info("pause");
    if( player != null) {
      // The released player cannot be reused; resume creates a new one.
      player.release();
      player = null;
    }
    // Clearing this makes onRenderers and onBuildError ignore any result from the build in flight.
    pendingCallback = null;
    // Without a video renderer, startPlayback waits for the next build.
    videoRenderer = null;
  }

  public void resume() {
    logger.info("resume");
    // The player is sized for rendererCount renderers, so setRendererCount must come before
    // resume.
    player = ExoPlayer.Factory.newInstance(rendererCount,0,0);
    player.addListener(this);
    rebuildPlayer();
  }

  public Handler getHandler() {
    return handler;
  }
}
