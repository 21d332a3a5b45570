/*
 * Describes one network from a scan result or a saved configuration and orders such networks.
 * Security is fixed at construction, derived either from the configuration's key management and
 * WEP key or from the scan's capability string. updateFromScanResult raises the signal from later
 * scans of the same name and security, and updateConnectionInfo marks the network the device is
 * joined to; compareTo sorts on both. A network id of -1 marks a network that is not saved.
 */
package com.obnebex.common.data.wifi;

import android.content.Context;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * A Wi-Fi network seen in a scan, a saved configuration, or both. The signal stays
 * Integer.MAX_VALUE until a scan or the connection info reports it, which means out of range.
 */
class WifiNetwork implements Comparable<WifiNetwork> {

    /**
     * Security kinds; both getSecurity overloads return one of these and WifiUtils branches on
     * them, so the values must stay distinct.
     */
    static final int SECURITY_NONE = 0;
    static final int SECURITY_WEP = 1;
    static final int SECURITY_PSK = 2;
    static final int SECURITY_EAP = 3;

    private final String ssid;
    private final int security;
    private final int networkId;
    private final WifiConfiguration configuration;
    private int rssi = Integer.MAX_VALUE;
    /**
     * Non-null only while the device is joined to this saved network, as set by the last
     * updateConnectionInfo call.
     */
    private WifiInfo info;

    WifiNetwork(Context context, WifiConfiguration configuration) {
        // Saved SSIDs are stored in double quotes, so they are stripped to compare equal with the
        // unquoted SSID of a scan result; a null SSID becomes empty.
        this.ssid = configuration.SSID == null ? "" : removeDoubleQuotes(configuration.SSID);
        this.security = getSecurity(configuration);
        this.networkId = configuration.networkId;
        this.configuration = configuration;
    }

    WifiNetwork(Context context, ScanResult result) {
        this.ssid = result.SSID;
        this.security = getSecurity(result);
        // Scanned networks have no saved id; -1 means updateConnectionInfo never matches them and
        // compareTo ranks them after saved ones.
        this.networkId = -1;
        this.configuration = null;
        this.rssi = result.level;
    }

    static int getSecurity(WifiConfiguration config) {
        // The order decides mixed cases: PSK wins over EAP, and WEP or open only apply when
        // neither WPA key management bit is set.
        if (config.allowedKeyManagement.get(KeyMgmt.WPA_PSK)) {
            return SECURITY_PSK;
        }
        if (config.allowedKeyManagement.get(KeyMgmt.WPA_EAP) || config.allowedKeyManagement.get(KeyMgmt.IEEE8021X)) {
            return SECURITY_EAP;
        }
        // Open and WEP are told apart only by whether the first WEP key slot is filled.
        return (config.wepKeys[0] != null) ? SECURITY_WEP : SECURITY_NONE;
    }

    static int getSecurity(ScanResult result) {
        // Matched as substrings of the capability text with WEP first, so text naming both PSK and
        // EAP counts as PSK.
        if (result.capabilities.contains("WEP")) {
            return SECURITY_WEP;
        } else if (result.capabilities.contains("PSK")) {
            return SECURITY_PSK;
        } else if (result.capabilities.contains("EAP")) {
            return SECURITY_EAP;
        }
        return SECURITY_NONE;
    }

    static String removeDoubleQuotes(String string) {
        int length = string.length();
        // Needs at least two characters, so a lone quote is not taken for a pair; for example
        // "Cam" with quotes becomes Cam, while Cam" stays as it is.
        if ((length > 1) && (string.charAt(0) == '"') && (string.charAt(length - 1) == '"')) {
            return string.substring(1, length - 1);
        }
        return string;
    }

    String getSsid() {
        return ssid;
    }

    int getSecurity() {
        return security;
    }

    int getRssi() {
        return rssi;
    }

    /**
     * Null when the network is not saved on the device.
     */
    WifiConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Takes a scan result of the same name and security; the strongest signal seen is kept.
     */
    boolean updateFromScanResult(ScanResult result) {
        // Returns true when the result belongs to this network even if its signal is weaker, which
        // tells a match apart from a new network.
        if (ssid.equals(result.SSID) && security == getSecurity(result)) {
            // compareSignalLevel is positive when its first argument is stronger; the MAX_VALUE
            // check lets the first scan value replace the out-of-range marker instead of comparing
            // against it as a real level.
            if (rssi == Integer.MAX_VALUE || WifiManager.compareSignalLevel(result.level, rssi) > 0) {
                rssi = result.level;
            }
            return true;
        }
        return false;
    }

    /**
     * Takes the signal from the connection info if this is the network the device is on.
     */
    void updateConnectionInfo(WifiInfo info, DetailedState state) {
        // Matched by network id, so only saved networks can be marked active; any other network
        // has its mark cleared, and a null info clears it everywhere.
        if (info != null && networkId != -1 && networkId == info.getNetworkId()) {
            this.rssi = info.getRssi();
            this.info = info;
        } else {
            this.info = null;
        }
    }

    /**
     * The active network first, then networks in range before those out of range, saved ones
     * before new ones, stronger signals first, and last by name.
     */
    @Override
    public int compareTo(WifiNetwork other) {
        if (info != null && other.info == null) {
            return -1;
        } else if (info == null && other.info != null) {
            return 1;
        }
        if (rssi != Integer.MAX_VALUE && other.rssi == Integer.MAX_VALUE) {
            return -1;
        } else if (rssi == Integer.MAX_VALUE && other.rssi != Integer.MAX_VALUE) {
            return 1;
        }
        if (networkId != -1 && other.networkId == -1) {
            return -1;
        } else if (networkId == -1 && other.networkId != -1) {
            return 1;
        }
        // Arguments are swapped so that a stronger other gives a positive result and the stronger
        // network sorts first; equal levels fall through to the name.
        int difference = WifiManager.compareSignalLevel(other.rssi, rssi);
        if (difference != 0) {
            return difference;
        }
        // Case is ignored, so Cam and cam tie at zero.
        return ssid.compareToIgnoreCase(other.ssid);
    }
}
