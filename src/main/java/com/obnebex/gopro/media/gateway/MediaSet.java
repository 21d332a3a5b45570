/*
 * A sorted set of camera media that keeps running photo and video counts. Every add path goes
 * through addCounted, and remove subtracts the same amounts, so the counts track the contents. A
 * multishot item counts as its album size in photos; an Undefined item is stored but not counted.
 */
package com.obnebex.gopro.media.gateway;

import com.obnebex.gopro.model.media.CameraMediaItem;
import com.obnebex.gopro.model.media.MultishotMediaItem;

import java.util.Collection;
import java.util.TreeSet;

public class MediaSet extends TreeSet<CameraMediaItem> {
    private int photoCount;

    private int videoCount;

    public boolean addCounted(CameraMediaItem item) {
        // An item the set already holds is not counted again.
        if (!super.add(item)) {
            return false;
        }
        // A burst with 10 elements in its album adds 10 to photoCount, while a video adds 1 to
        // videoCount.
        switch (item.getType()) {
            case Photo:
                photoCount++;
                break;
            case Video:
                videoCount++;
                break;
            case Continuous:
                case PhotoAndVideo:
            case Timelapse:
            case Burst:
                photoCount += ((MultishotMediaItem) item).getElementsInAlbum();
                break;
        }
        return true;
    }

    @Override
    public boolean add(CameraMediaItem o) {
        // Every plain add goes through addCounted.
        return addCounted(o);
    }

    @Override
    public boolean addAll(Collection<? extends CameraMediaItem> items) {
        // TreeSet fills an empty set from a sorted one without add, which would skip the counts.
        boolean changed = false;
        for (CameraMediaItem item : items) {
            changed |= addCounted(item);
        }
        return changed;
    }

    @Override
    public boolean remove(Object o) {
        // The counts change only when an element was actually removed, and the cast runs only
        // then.
        boolean removed = super.remove(o);

        if (removed) {
            switch (((CameraMediaItem) o).getType()) {
                case Photo:
                    photoCount--;
                    break;
                case Video:
                    videoCount--;
                    break;
                case Continuous:
                case PhotoAndVideo:
                case Timelapse:
                case Burst:
                    photoCount -= ((MultishotMediaItem) o).getElementsInAlbum();
                    break;
            }
        }

        return removed;
    }
}
