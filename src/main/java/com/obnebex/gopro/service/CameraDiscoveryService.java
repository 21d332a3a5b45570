/*
 * Repeatedly scans Wi-Fi for cameras while the service runs and broadcasts what it finds. onCreate
 * registers CameraScanReceiver and posts ScanRunnable, which starts a scan and repeats every three
 * seconds. Each scan-results broadcast makes the receiver rebuild foundCameras and call
 * broadcastScanResults, which sends connected cameras first, then the found ones sorted strongest
 * first. onDestroy stops the loop and unregisters the receiver.
 */
package com.obnebex.gopro.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.obnebex.common.log.Logger;
import com.obnebex.gopro.wifi.GoProWifiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CameraDiscoveryService extends Service {

    static final Handler mainHandler = new Handler();
    private static final Logger LOG = Logger.create("CameraDiscoveryService");
    /**
     * Keyed by BSSID; CameraScanReceiver clears and refills it on every scan-results broadcast.
     */
    final HashMap<String, Bundle> foundCameras = new HashMap<String, Bundle>();
    private final HashMap<String, Bundle> connectedCameras = new HashMap<String, Bundle>();

    private BroadcastReceiver scanResultReceiver = new CameraScanReceiver(this);

    GoProWifiManager scanner;
    Runnable scanRunnable = new ScanRunnable(this);

    public void broadcastScanResults() {
        Intent intentBroadcast = new Intent("com.obnebex.gopro.ACTION_CAMERA_SCAN_RESULT");

        ArrayList<Bundle> combinedResults = new ArrayList<Bundle>();

        // Connected cameras first, then the found ones ordered by signal strength.
        combinedResults.addAll(this.connectedCameras.values());
        List<Bundle> cameras = new ArrayList<Bundle>(foundCameras.values());
        Collections.sort(cameras, new RssiComparator(this));
        combinedResults.addAll(cameras);

        intentBroadcast.putParcelableArrayListExtra("extra_camera_scan_results", combinedResults);
        this.sendBroadcast(intentBroadcast);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LOG.debug("Scanning for gopros");
        scanner    = GoProWifiManager.getInstance();
        // The receiver is registered before the first scan is posted so that scan's results are
        // not missed.
        registerReceiver(scanResultReceiver,new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        mainHandler.post(scanRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mainHandler.removeCallbacks(scanRunnable);
        unregisterReceiver(scanResultReceiver);
    }
}
