/*
 * Runs detection, then the initial state read, then either starts monitoring and polling or
 * schedules a retry, and reports the outcome in every case.
 */
package com.obnebex.gopro.model;

import android.os.Handler;

import com.obnebex.gopro.api.CameraState;

/**
 * Runs on the "camera-init" thread: detects the protocol when it is unknown, reads the camera's
 * state and reports it to the caller (message what = request id, obj = the CameraState); a ready
 * camera is polled from then on. After
 * an error the controller's init callback tries again once the timeout has passed.
 */
class InitRunnable implements Runnable {

    private final CameraController controller;
    private final Handler target;
    private final int requestId;
    private final int timeout;

    InitRunnable(CameraController controller, Handler target, int requestId, int timeout) {
        this.controller = controller;
        this.target = target;
        this.requestId = requestId;
        this.timeout = timeout;
    }

    @Override
    public void run() {
        CameraState state;
        try {
            if (controller.getProtocol() == CameraGeneration.UNKNOWN) {
                // Detection runs only while the protocol is UNKNOWN, so later runs reuse the
                // stored protocol.
                controller.setProtocol(controller.detectProtocol());
            }

            state = controller.protocolHandler.initialize();
            // The fetcher switched the protocol: read the state with the new one.
            if (state == CameraState.PROTOCOL_CHANGE) {
                // There is only one second read. If it also returns PROTOCOL_CHANGE, that state is
                // reported as it is.
                state = controller.protocolHandler.initialize();
            }
        } catch (Exception e) {
            CameraController.log.warn("Init failed: " + e.getMessage());
            state = CameraState.INITIALIZATION_ERROR;
        }

        CameraController.log.info("Init: " + state);
        if (state == CameraState.INITIALIZATION_OK) {
            // The watchdog is started before polling, because onPoll ignores results while it is
            // not running.
            controller.connectionMonitor.start();
            // CameraReady comes with the first poll, which the discovery screens wait for.
            controller.startPolling();
        } else if (state == CameraState.INITIALIZATION_ERROR && controller.initTask != null) {
            // The timeout is in seconds, and the long multiplication avoids int overflow. For
            // example, 5 gives a retry after 5000 ms. States other than OK and ERROR get neither
            // polling nor a retry.
            controller.handler.postDelayed(controller.initTask, timeout * 1000L);
        }

        // Sent for every outcome, after any retry has been scheduled.
        controller.uiHandler.sendMessage(controller.uiHandler.obtainMessage(requestId, state));
    }
}
