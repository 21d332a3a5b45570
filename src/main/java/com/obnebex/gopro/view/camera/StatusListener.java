package com.obnebex.gopro.view.camera;

import android.view.View;

import com.obnebex.common.media.player.PlayerControl;
import com.obnebex.gopro.livestream.DownloaderCallback;
import com.obnebex.gopro.livestream.StreamDownloaderFactory;

/**
 * This class is used to notify the fragment about the status of the downloader
 * connection.
 */
class StatusListener implements DownloaderCallback {
    final CameraControlFragment owner;

    StatusListener(CameraControlFragment owner) {
        this.owner = owner;
    }

    /**
     * Swaps in the new player, hooks the fragment up for resolution callbacks, and rebinds the
     * preview surface when a preview exists.
     */
    @Override
    public void onDownloaderReady(PlayerControl downloader) {
        // use the new player
        owner.player = downloader;
        owner.player.setResolutionListener(owner);
        // The no-op player means there is no live view, so the hint is shown.
        int visibility = owner.player.equals(StreamDownloaderFactory.noOpControl) ? View.VISIBLE : View.GONE;

        // the hint is only shown when no live view is available
        if (owner.liveViewUnsupported != null) {
            owner.liveViewUnsupported.setVisibility(visibility);
        }

        if (owner.preview != null) {
            owner.player.setSurface(owner.preview);
        }
    }
}
