/*
 * Intent handler for the secondary-battery-okay action. When BatteryLevels judges the controller's
 * secondary battery depleted, it makes the mode broadcast the controller's reconnect notifier and
 * starts a status notification with it; otherwise it does nothing.
 */
package com.obnebex.gopro.model;

import com.obnebex.gopro.recording.BatteryLevels;

/**
 * Reacts to the secondary-battery-okay action by switching the reconnect notifier to the low
 * state once the secondary camera's battery is depleted.
 */
class SecondaryBatteryOkListener implements IntentHandler {

    final CameraController controller;

    SecondaryBatteryOkListener(final CameraController controller){
        this.controller = controller;
    }

    @Override
    public String getAction() {
        return "gopro.intent.action.SECONDARY_BATTERY_OKAY";
    }

    @Override
    public void handle() {
        if( BatteryLevels.isSecondaryBatteryDepleted(this.controller) ) {
            this.controller.reconnectNotifier = this.controller.modeBroadcast;
            this.controller.initiateStatusNotification(this.controller.reconnectNotifier);
        }
    }
}
