/*
 * Handles the wifi-low action by switching the controller's power notifier to its power broadcast
 * and starting a status notification with it, when the RSSI is high enough.
 */
package com.obnebex.gopro.model;

class WifiLowHandler implements IntentHandler {

    final CameraController controller;

    WifiLowHandler(final CameraController controller){
        this.controller = controller;
    }

    @Override
    public String getAction() {
        return "gopro.intent.action.WIFI_LOW";
    }

    @Override
    public void handle() {
        // An RSSI below 3 is ignored.
        if( controller.getRssi() >= 3 ) {
            controller.powerNotifier = controller.powerBroadcast;
            controller.initiateStatusNotification(controller.powerNotifier);
        }
    }

}
