/*
 * Receives the player control once a stream downloader has been chosen and built.
 */
package com.obnebex.gopro.livestream;

import com.obnebex.common.media.player.PlayerControl;

public interface DownloaderCallback {
    void onDownloaderReady(PlayerControl control);
}
