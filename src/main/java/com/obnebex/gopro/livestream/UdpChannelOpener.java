/*
 * Opens the downloader's receive channel if none is open, then stamps lastActivity so the stall
 * check in download measures from now. Errors are only printed, and the timestamp is stamped
 * either way.
 */
package com.obnebex.gopro.livestream;

import java.io.IOException;

class UdpChannelOpener implements Runnable {
    final UdpDownloader downloader;

    UdpChannelOpener(final UdpDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void run() {
        if (downloader.channel == null) {
            try {
                downloader.openChannel();
            } catch (IOException e) {
                e.printStackTrace();
            }
            downloader.lastActivity = System.currentTimeMillis();
        }
    }
}
