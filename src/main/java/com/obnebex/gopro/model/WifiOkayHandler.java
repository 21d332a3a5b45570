/*
 * Handles the wifi-okay action by pointing the controller's power notifier at its error broadcast
 * and starting a status notification, gated on the controller's RSSI value.
 */
package com.obnebex.gopro.model;

class WifiOkayHandler implements IntentHandler {

    final CameraController controller;

    WifiOkayHandler(final CameraController controller){
        this.controller = controller;
    }

    @Override
    public String getAction() {
        return "gopro.intent.action.WIFI_OKAY";
    }

    @Override
    public void handle() {
        // Only an RSSI of 1 or less triggers the switch.
        if( controller.getRssi() <= 1 ) {
            controller.powerNotifier = controller.errorBroadcast;
            controller.initiateStatusNotification(controller.powerNotifier);
        }
    }

}
