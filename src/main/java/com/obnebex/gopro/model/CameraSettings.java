/*
 * Plain holder filled through setters from the back pack's identity reply. Its getters return the
 * stored values widened to int or as strings, and several getters share or rename the underlying
 * field.
 */
package com.obnebex.gopro.model;

/**
 * The back pack's identity record (reply to bacpac/cv): model, firmware bytes, serial, MAC and
 * name.
 */
public class CameraSettings {

    /**
     * Stored but never read back here.
     */
    private short statusFlags;
    private short modelCode;
    private String serialNumber;
    private short firmwareVersion;
    private short firmwareBuild;
    private short hardwareRevision;
    private short bootCount;
    private short linkQuality;
    private short signalLevel;
    private short uptime;
    private String macAddress;
    private String name;

    public void setStatusFlags(short statusFlags) {
        this.statusFlags = statusFlags;
    }

    public void setModelCode(short modelCode) {
        this.modelCode = modelCode;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setFirmwareVersion(short firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setFirmwareBuild(short firmwareBuild) {
        this.firmwareBuild = firmwareBuild;
    }

    public void setHardwareRevision(short hardwareRevision) {
        this.hardwareRevision = hardwareRevision;
    }

    public void setBootCount(short bootCount) {
        this.bootCount = bootCount;
    }

    public void setLinkQuality(short linkQuality) {
        this.linkQuality = linkQuality;
    }

    public void setSignalLevel(short signalLevel) {
        this.signalLevel = signalLevel;
    }

    public void setUptime(short uptime) {
        this.uptime = uptime;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the back pack's model code; above 11 is a HAWAII camera
     */
    public int getModelNumber() {
        return modelCode;
    }

    /**
     * The same model code as getModelNumber.
     */
    public int getCameraNumber() {
        return modelCode;
    }

    /**
     * The four firmware bytes, in reply order.
     */
    public int getMajor() {
        return firmwareVersion;
    }

    /**
     * The second firmware byte, stored through setFirmwareBuild.
     */
    public int getMinor() {
        return firmwareBuild;
    }

    /**
     * The third firmware byte, stored through setHardwareRevision.
     */
    public int getPatch() {
        return hardwareRevision;
    }

    /**
     * The fourth firmware byte, stored through setBootCount.
     */
    public int getBuildNumber() {
        return bootCount;
    }

    public String getCameraName() {
        return name;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
