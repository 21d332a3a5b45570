/*
 * Starts a Wi-Fi scan and reposts itself every 3000 ms until the discovery service removes it.
 */
package com.obnebex.gopro.service;

class ScanRunnable implements Runnable {

    final CameraDiscoveryService service;

    ScanRunnable(CameraDiscoveryService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.scanner.startScan();
        CameraDiscoveryService.mainHandler.postDelayed(this, 3000);
    }
}
