package com.obnebex.common.media.download;

/**
 * Marker interface.
 */
public interface DownloadMarker {
}
