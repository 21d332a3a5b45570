/*
 * Turns each Wi-Fi scan-results broadcast into the discovery service's set of nearby cameras and
 * triggers a new result broadcast.
 */
package com.obnebex.gopro.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;

import com.obnebex.gopro.wifi.GoProWifiManager;
import com.obnebex.gopro.connection.CameraPrefs;

import java.util.Iterator;
import java.util.List;

class CameraScanReceiver extends BroadcastReceiver {

    final CameraDiscoveryService service;

    CameraScanReceiver(CameraDiscoveryService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        List<ScanResult> results = GoProWifiManager.getInstance().getScanResults();

        Iterator<ScanResult> iterator = results.iterator();
        ScanResult result;


        // Cleared before refilling so cameras missing from the latest scan drop out of the
        // results.
        service.foundCameras.clear();

        while (iterator.hasNext()) {
            result = iterator.next();

            // A result counts as a camera if its BSSID is a known camera MAC or it matches a
            // stored camera preference.
            if (GoProWifiManager.isGoProMac(result.BSSID) || CameraPrefs.matchesPref(result.BSSID, result.SSID)) {

                Bundle cameraResult = new Bundle();
                cameraResult.putInt("extra_scan_type", 3);
                cameraResult.putString("extra_wifi_mac", result.BSSID);
                cameraResult.putString("extra_wifi_ssid",result.SSID);
                cameraResult.putInt("extra_wifi_rssi",result.level);
                // Keying by BSSID means a BSSID listed twice keeps only its last result.
                service.foundCameras.put(result.BSSID, cameraResult);
            }
        }

        service.broadcastScanResults();
    }
}
