/*
 * Default delegate when none is given; its start and finish do nothing.
 */
package com.obnebex.common.media.download;

class StoppedState implements DownloadState {

    final BaseDownloader downloader;

    StoppedState(BaseDownloader downloader) {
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
