/*
 * Initial state: start and finish do nothing, and the downloader reference goes unused.
 */
package com.obnebex.common.media.download;

class IdleState implements DownloadState {

    final BaseDownloader downloader;

    IdleState(BaseDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void start() {
        // NO-OP
    }

    @Override
    public void finish() {
        // NO-OP
    }
}
