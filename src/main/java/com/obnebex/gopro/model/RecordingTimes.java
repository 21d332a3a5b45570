/*
 * Immutable holder of four SD card counts passed around as one Serializable value, plus one
 * mutable ready flag. The constructor fixes the counts. The flag starts false, only setReady
 * changes it, and isAvailable reports it.
 */
package com.obnebex.gopro.model;

import java.io.Serializable;

/**
 * The counts of the camera's SD card, as shown in the capacity dialog.
 */
public class RecordingTimes implements Serializable {

    private final long photosOnCard;
    private final long photosRemaining;
    private final long videosOnCard;
    private final long videosRemaining;
    /**
     * Not final and not set by the constructor, so a new instance reads as unavailable until
     * setReady(true) is called.
     */
    private boolean ready;

    public RecordingTimes(long photosOnCard, long photosRemaining, long videosOnCard, long videosRemaining) {
        this.photosOnCard = photosOnCard;
        this.photosRemaining = photosRemaining;
        this.videosOnCard = videosOnCard;
        this.videosRemaining = videosRemaining;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isAvailable() {
        return ready;
    }

    public long getPhotosOnCard() {
        return photosOnCard;
    }

    public long getPhotosRemaining() {
        return photosRemaining;
    }

    public long getVideosOnCard() {
        return videosOnCard;
    }

    /**
     * @return the remaining video time in seconds
     */
    public long getVideosRemaining() {
        return videosRemaining;
    }
}
