/*
 * Delegates each run to the owner's WifiStateHandler, which drops the request while scanning is
 * paused.
 */
package com.obnebex.common.data.wifi;

/**
 * Scheduled every 5 s by the service; asks the scan driver for a new scan.
 */
class ScanRunnable implements Runnable {

    final WifiConnectionService owner;

    ScanRunnable(WifiConnectionService owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.wifiStateHandler.scan();
    }
}
