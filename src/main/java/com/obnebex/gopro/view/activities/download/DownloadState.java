/*
 * The three view states of a download screen.
 */
package com.obnebex.gopro.view.activities.download;

public enum DownloadState {
    SelectFileSize,
    Downloading,
    Finished
}
