/*
 * Handles the battery-okay action: when the controller's battery counts as depleted, the status
 * notifier is set to the ready broadcast and a status notification starts.
 */
package com.obnebex.gopro.model;

import com.obnebex.gopro.recording.BatteryLevels;

class BatteryOkayHandler implements IntentHandler {

    final CameraController controller;

    BatteryOkayHandler(final CameraController controller){
        this.controller = controller;
    }

    @Override
    public String getAction() {
        return "gopro.intent.action.BATTERY_OKAY";
    }

    @Override
    public void handle() {
        if( BatteryLevels.isBatteryDepleted(this.controller) ) {
            // The field is assigned first and the same value is then passed on, so the stored
            // notifier matches the one in use.
            this.controller.statusNotifier = this.controller.readyBroadcast;
            this.controller.initiateStatusNotification(this.controller.statusNotifier);
        }
    }
}
