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
	public QueuedItem(CameraMediaItem item, boolean priority)
	{
		this.item = item;
		this.priority = priority;		
	}

	CameraMediaItem item;

	boolean priority;

	public CameraMediaItem getItem() { return item; }
	public boolean isPriority() { return priority; }
}
