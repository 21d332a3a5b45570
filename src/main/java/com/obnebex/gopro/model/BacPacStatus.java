/*
 * Plain holder filled through setters, one per status byte. The flag getters turn a byte into a
 * boolean, and the level getters return it unchanged. Bytes with no meaning here are stored but
 * never read back.
 */
package com.obnebex.gopro.model;

/**
 * The back pack's status record (reply to bacpac/se), fifteen single bytes in reply order.
 * Byte 1 is camera power, 3 the Wi-Fi signal, 4 the battery, 5 camera attached, 8 camera ready
 * and 12 BOSS ready; the others are kept as read.
 */
public class BacPacStatus {

    /**
     * Each byte is stored as a short, which can hold every unsigned byte value from 0 to 255
     * without going negative.
     */
    private short cameraPowered;
    private short byte2;
    private short rssi;
    private short batteryLevel;
    private short cameraAttached;
    private short byte6;
    private short byte7;
    private short cameraReady;
    private short byte9;
    private short byte10;
    private short byte11;
    private short bossReady;
    private short byte13;
    private short byte14;
    private short byte15;

    public void setCameraPowered(short cameraPowered) {
        this.cameraPowered = cameraPowered;
    }

    public void setByte2(short byte2) {
        this.byte2 = byte2;
    }

    public void setRssi(short rssi) {
        this.rssi = rssi;
    }

    public void setBatteryLevel(short batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setCameraAttached(short cameraAttached) {
        this.cameraAttached = cameraAttached;
    }

    public void setByte6(short byte6) {
        this.byte6 = byte6;
    }

    public void setByte7(short byte7) {
        this.byte7 = byte7;
    }

    public void setCameraReady(short cameraReady) {
        this.cameraReady = cameraReady;
    }

    public void setByte9(short byte9) {
        this.byte9 = byte9;
    }

    public void setByte10(short byte10) {
        this.byte10 = byte10;
    }

    public void setByte11(short byte11) {
        this.byte11 = byte11;
    }

    public void setBossReady(short bossReady) {
        this.bossReady = bossReady;
    }

    public void setByte13(short byte13) {
        this.byte13 = byte13;
    }

    public void setByte14(short byte14) {
        this.byte14 = byte14;
    }

    public void setByte15(short byte15) {
        this.byte15 = byte15;
    }

    /**
     * Any non-zero value counts as true. For example, 1 and 2 both give true, and only 0 gives
     * false.
     */
    public boolean isCameraPowered() {
        return cameraPowered != 0;
    }

    public boolean isCameraAttached() {
        return cameraAttached != 0;
    }

    public boolean isCameraReady() {
        return cameraReady != 0;
    }

    public boolean isBossReady() {
        return bossReady != 0;
    }

    /**
     * The raw byte widened to an int, without scaling.
     */
    public int getRssi() {
        return rssi;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }
}
