package com.obnebex.gopro.model;

/**
 * The back pack's status record (reply to bacpac/se), fifteen single bytes in reply order.
 * Byte 1 is camera power, 3 the Wi-Fi signal, 4 the battery, 5 camera attached, 8 camera ready
 * and 12 BOSS ready; the others are kept as read.
 */
public class BacPacStatus {

    private short flag2;
    private short value12;
    private short value4;
    private short value10;
    private short flag11;
    private short value1;
    private short value3;
    private short flag9;
    private short value7;
    private short value5;
    private short value15;
    private short flag6;
    private short value8;
    private short value14;
    private short value13;

    public void setFlag2(short flag2) {
        this.flag2 = flag2;
    }

    public void setValue12(short value12) {
        this.value12 = value12;
    }

    public void setValue4(short value4) {
        this.value4 = value4;
    }

    public void setValue10(short value10) {
        this.value10 = value10;
    }

    public void setFlag11(short flag11) {
        this.flag11 = flag11;
    }

    public void setValue1(short value1) {
        this.value1 = value1;
    }

    public void setValue3(short value3) {
        this.value3 = value3;
    }

    public void setFlag9(short flag9) {
        this.flag9 = flag9;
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

    public void setFlag6(short flag6) {
        this.flag6 = flag6;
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
        return flag2 != 0;
    }

    public boolean isCameraAttached() {
        return flag11 != 0;
    }

    public boolean isCameraReady() {
        return flag9 != 0;
    }

    public boolean isBossReady() {
        return flag6 != 0;
    }

    public int getRssi() {
        return value4;
    }

    public int getBatteryLevel() {
        return value10;
    }
}
