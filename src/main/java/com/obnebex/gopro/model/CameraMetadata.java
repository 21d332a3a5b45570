/*
 * Mutable record filled by setters from a camera reply. It exposes the setting values as a map,
 * plus typed fields for mode, counts and identity. Several getters have names that differ from the
 * fields they return, so read each one before relying on it.
 */
package com.obnebex.gopro.model;

import java.util.HashMap;

/**
 * A camera record (reply to camera/cv, camera/se or camera/sx): the setting values by key,
 * the mode, the counts, and for camera/cv the version bytes, firmware and name.
 */
public class CameraMetadata {

    /**
     * Setting values by key. It starts empty and can be replaced whole through setMap.
     */
    private HashMap<String, Number> map = new HashMap<String, Number>();
    private short modeCode;
    private boolean liveFeed;
    private long remainingPhotos;
    private long remainingVideo;
    private long remainingRecord;
    private long remainingTime;
    private long freeSpace;
    private boolean cardFull;
    private boolean lowBattery;
    private short sensorCode;
    private short modelCode;
    private String firmwareName;
    private String cameraName;
    private boolean authenticated;
    private boolean muted;

    public void setMap(HashMap<String, Number> map) {
        this.map = map;
    }

    /**
     * Returns the stored map itself, so changes made through it change this record.
     */
    public HashMap<String, Number> getMap() {
        return map;
    }

    /**
     * The same map as getMap.
     */
    public HashMap<String, Number> getSettingValues() {
        return map;
    }

    /**
     * Sets the camera mode code (0 video, 1 photo, 2 burst, 3 time lapse, 4 self timer, 8 dual).
     */
    public void setModeCode(short modeCode) {
        this.modeCode = modeCode;
    }

    /**
     * The short is widened to an int, so codes up to 255 come back unchanged.
     */
    public int getModeCode() {
        return modeCode;
    }

    public void setLiveFeed(boolean liveFeed) {
        this.liveFeed = liveFeed;
    }

    /**
     * @return whether the camera is recording (the live feed flag)
     */
    public boolean isRecording() {
        // Returns the live feed flag set through setLiveFeed.
        return liveFeed;
    }

    /**
     * @return whether the preview is active
     */
    public boolean isDirty() {
        // A missing key reads as false. For example, 1 gives true, while 0 or a negative value
        // gives false.
        Number active = map.get("is_preview_active");
        return active != null && active.intValue() > 0;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setRemainingPhotos(long remainingPhotos) {
        this.remainingPhotos = remainingPhotos;
    }

    public long getRemainingPhotos() {
        return remainingPhotos;
    }

    public void setRemainingVideo(long remainingVideo) {
        this.remainingVideo = remainingVideo;
    }

    public long getRemainingVideo() {
        return remainingVideo;
    }

    public void setRemainingRecord(long remainingRecord) {
        this.remainingRecord = remainingRecord;
    }

    public long getRemainingRecord() {
        return remainingRecord;
    }

    public void setRemainingTime(long remainingTime) {
        this.remainingTime = remainingTime;
    }

    public long getRemainingTime() {
        return remainingTime;
    }

    public void setFreeSpace(long freeSpace) {
        this.freeSpace = freeSpace;
    }

    public void setCardFull(boolean cardFull) {
        this.cardFull = cardFull;
    }

    public void setLowBattery(boolean lowBattery) {
        this.lowBattery = lowBattery;
    }

    public void setSensorCode(short sensorCode) {
        this.sensorCode = sensorCode;
    }

    public void setModelCode(short modelCode) {
        this.modelCode = modelCode;
    }

    /**
     * @return the camera/cv protocol byte; above 1 for the cameras that report a model code
     */
    public int getSensorCode() {
        return sensorCode;
    }

    /**
     * @return the camera's model code (second camera/cv byte)
     */
    public int getModelCode() {
        return modelCode;
    }

    public void setFirmwareName(String firmwareName) {
        this.firmwareName = firmwareName;
    }

    /**
     * Returns the string set through setFirmwareName.
     */
    public String getFirmwareVersion() {
        return firmwareName;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    /**
     * Returns the string set through setCameraName.
     */
    public String getName() {
        return cameraName;
    }
}
