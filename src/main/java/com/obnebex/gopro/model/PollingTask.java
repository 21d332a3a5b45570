/*
 * A poll skipped while the controller is busy reports nothing, so it counts neither as a success
 * nor as a failure.
 */
package com.obnebex.gopro.model;

/**
 * One status poll of the camera; the controller runs it on its scheduler.
 */
class PollingTask implements Runnable {

    private final CameraController controller;

    PollingTask(CameraController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (controller.busy)
            return;

        boolean success;
        try {
            success = controller.protocolHandler.poll(controller);
        } catch (Exception e) {
            // An exception would end the scheduled polling, so it counts as a failed poll.
            CameraController.log.warn("Poll failed: " + e.getMessage());
            success = false;
        }
        // Every poll that actually runs reports its result, and a thrown exception counts as a
        // failure.
        controller.connectionMonitor.onPoll(success);
    }
}
