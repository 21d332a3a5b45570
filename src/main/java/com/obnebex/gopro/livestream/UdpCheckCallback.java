/*
 * Resumes downloader construction once the UDP probe has finished, holding the arguments of the
 * original create call until then.
 */
package com.obnebex.gopro.livestream;

import android.content.Context;

import com.obnebex.common.media.download.DownloadState;
import com.obnebex.gopro.model.CameraController;

final class UdpCheckCallback implements ResultCallback {
    final Context context;
    final CameraController camera;
    final DownloadState listener;
    final DownloaderCallback callback;

    UdpCheckCallback(final Context context,
                     final CameraController camera,
                     final DownloadState listener,
                     final DownloaderCallback callback) {
        this.context = context;
        this.camera = camera;
        this.listener = listener;
        this.callback = callback;
    }

    @Override
    public void onResult(boolean result) {
        // The boolean is ignored; buildDownloader reads the stored preference instead, which the
        // probe sets only when a datagram arrived.
        StreamDownloaderFactory.buildDownloader(context, camera, listener, callback);
    }
}
