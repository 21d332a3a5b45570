/*
 * Gates scan requests on a single flag: start and resume set it, pause clears it, and scan starts
 * a platform scan only while it is set. The flag starts cleared, so nothing is scanned until start
 * or resume runs.
 */
package com.obnebex.common.data.wifi;

import android.net.wifi.WifiManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Scan driver: the periodic ScanRunnable asks for a scan only while this is running. It is paused
 * while a connection is being set up and while Wi-Fi is off.
 */
class WifiStateHandler {

    private final WifiManager wifiManager;
    /**
     * AtomicBoolean, so a pause made on one thread is seen by a later scan on another without a
     * lock.
     */
    private final AtomicBoolean active = new AtomicBoolean(false);

    WifiStateHandler(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    void start() {
        resume();
    }

    void resume() {
        active.set(true);
    }

    void pause() {
        active.set(false);
    }

    /**
     * Starts a scan unless paused; the results arrive as SCAN_RESULTS_AVAILABLE_ACTION.
     */
    void scan() {
        if (active.get()) {
            wifiManager.startScan();
        }
    }
}
