/*
 * Intent handler for the secondary-battery-low action. When the controller reports a secondary
 * battery level of 2 or more, it makes the reconnect broadcast the controller's reconnect notifier
 * and starts a status notification with it.
 */
package com.obnebex.gopro.model;

/**
 * Reacts to the secondary-battery-low action by switching the reconnect notifier back to the
 * okay state once the secondary camera's battery has recovered.
 */
class SecondaryBatteryLowListener implements IntentHandler {

    final CameraController controller;

    SecondaryBatteryLowListener(final CameraController controller){
        this.controller = controller;
    }

    @Override
    public String getAction() {
        return "gopro.intent.action.SECONDARY_BATTERY_LOW";
    }

    @Override
    public void handle() {
        // Levels below 2 leave the notifier untouched.
        if( this.controller.getSecondaryBatteryLevel() >= 2 ) {
            // Stored on the controller first, so its field names the notifier that the
            // notification below uses.
            this.controller.reconnectNotifier = this.controller.reconnectBroadcast;
            this.controller.initiateStatusNotification(this.controller.reconnectNotifier);
        }
    }
}
