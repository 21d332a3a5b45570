/*
 * Callbacks that DownloadManager delivers from download broadcasts. onQueueLoaded gets an empty
 * list when no service is running.
 */
package com.obnebex.gopro.download;

import com.obnebex.gopro.model.media.CameraMediaItem;

import java.util.List;

public interface DownloadListener 
{	
	public void onDownloadStarted(CameraMediaItem item);	
	public void onDownloadProgress(CameraMediaItem item, int totalBytes, int processedBytes, int max, int progress);
	public void onDownloadFinished(CameraMediaItem item);
	public void onQueueLoaded(List<CameraMediaItem> items);
}
