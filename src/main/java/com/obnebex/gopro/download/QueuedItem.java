package com.obnebex.gopro.download;

import com.obnebex.gopro.model.media.CameraMediaItem;

import java.io.Serializable;

/**
 * A download request for a media item, handed to the download service.
 */
public class QueuedItem implements Serializable {

	/**
	 * Serializable so it can be sent as the "extra_item" intent extra. The item is serialized with
	 * it.
	 */
	public QueuedItem(CameraMediaItem item, boolean fullRes)
	{
		this.item = item;
		this.fullRes = fullRes;		
	}

	CameraMediaItem item;

	boolean fullRes;

	public CameraMediaItem getItem() { return item; }
	public boolean isFullRes() { return fullRes; }
}
