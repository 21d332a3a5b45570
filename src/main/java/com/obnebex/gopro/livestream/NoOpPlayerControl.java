/*
 * Player that does nothing: each method returns at once and keeps no state. The listener is
 * dropped, so no resolution is ever reported.
 */
package com.obnebex.gopro.livestream;

import android.view.SurfaceView;

import com.obnebex.common.media.player.PlayerControl;
import com.obnebex.common.media.player.ResolutionListener;

/**
 * PlayerControl that ignores every call. The factory hands it out when the device cannot decode
 * AVC.
 */
final class NoOpPlayerControl implements PlayerControl {
    @Override
    public void setSurface(SurfaceView cs) {
    }

    @Override
    public void setResolutionListener(ResolutionListener listener) {

    }

    @Override
    public void start() {
    }

    @Override
    public void pause() {
    }
}
