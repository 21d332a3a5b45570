/*
 * Started state: forwards start and finish to the downloader's delegate state, and finish also
 * returns the downloader to idle.
 */
package com.obnebex.common.media.download;

class StartedState implements DownloadState {

    final BaseDownloader downloader;

    StartedState(BaseDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void start() {
        downloader.delegate.start();
    }

    @Override
    public void finish() {
        downloader.delegate.finish();
        downloader.state = downloader.idleState;
    }
}
