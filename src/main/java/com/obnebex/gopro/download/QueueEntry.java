package com.obnebex.gopro.download;

import com.obnebex.gopro.model.media.CameraMediaItem;

/**
 * Equality uses only the item, so entries that differ in position or resolution are equal.
 */
public class QueueEntry 
{
	CameraMediaItem item;
	
	public CameraMediaItem getItem() { return item; }
	
	int position;
	public int getPosition() { return position; }
	
	boolean fullRes;
	public boolean isFullRes() { return fullRes; }
	
	public QueueEntry(CameraMediaItem item, boolean fullRes, int position)
	{
		this.item = item;
		this.position = position;
		this.fullRes = fullRes;
	}

    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null.
        if(!(o instanceof QueueEntry))
            return false;
        QueueEntry other = (QueueEntry) o;
        return item.equals(other.getItem());
    }
}
