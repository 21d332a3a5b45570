package com.obnebex.gopro.model;

/**
 * The back pack's status record (reply to bacpac/se), fifteen single bytes in reply order.
 * Byte 1 is camera power, 3 the Wi-Fi signal, 4 the battery, 5 camera attached, 8 camera ready
 * and 12 BOSS ready; the others are kept as read.
 */
public class BacPacStatus {

    private short cameraPowered;
    private short value12;
    private short rssi;
    private short batteryLevel;
    private short cameraAttached;
    private short value1;
    private short value3;
    private short cameraReady;
    private short value7;
    private short value5;
    private short value15;
    private short bossReady;
    private short value8;
    private short value14;
    private short value13;

    public void setCameraPowered(short cameraPowered) {
        this.cameraPowered = cameraPowered;
    }

    public void setValue12(short value12) {
        this.value12 = value12;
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

    public void setValue1(short value1) {
        this.value1 = value1;
    }

    public void setValue3(short value3) {
        this.value3 = value3;
    }

    public void setCameraReady(short cameraReady) {
        this.cameraReady = cameraReady;
    }

    public void setValue7(short value7) {
        this.value7 = value7;
    }

    public void setValue5(short value5) {
        this.value5 = value5;
    }

    public void setValue15(short value15) {
        this.value15 = value15;
    }

    public void setBossReady(short bossReady) {
        this.bossReady = bossReady;
    }

    public void setValue8(short value8) {
        this.value8 = value8;
    }

    public void setValue14(short value14) {
        this.value14 = value14;
    }

    public void setValue13(short value13) {
        this.value13 = value13;
    }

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

    public int getRssi() {
        return rssi;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }
}
