/*
 * Handles the battery-low action by pointing the controller's status notifier at its status
 * broadcast and starting a status notification with it.
 */
package com.obnebex.gopro.model;

import com.obnebex.gopro.recording.BatteryLevels;

class BatteryLowHandler implements IntentHandler {

    final CameraController controller;

    BatteryLowHandler(final CameraController controller){
        this.controller = controller;
    }

    @Override
    public String getAction() {
        return "gopro.intent.action.BATTERY_LOW";
    }

    @Override
    public void handle() {
        final int batteryLevel = BatteryLevels.getBatteryLevel(this.controller);

        // Levels below 2 leave both the notifier and the notification untouched.
        if( batteryLevel >= 2 ){
            this.controller.statusNotifier = this.controller.statusBroadcast;
            this.controller.initiateStatusNotification(this.controller.statusNotifier);
        }
    }
}
