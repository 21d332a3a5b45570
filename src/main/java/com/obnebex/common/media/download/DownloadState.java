/*
 * Two-call contract, start and finish, that each downloader state implements.
 */
package com.obnebex.common.media.download;

public interface DownloadState {

    void start();

    void finish();
}
