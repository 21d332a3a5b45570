/*
 * Serves both as the access point dialog's callback and as the camera action. onConfirm stores the
 * name and password, then queues this object on an ActionTask whose execute sends them.
 */
package com.obnebex.gopro.view.camera;

import com.obnebex.gopro.api.CameraAction;
import com.obnebex.gopro.camera.ActionTask;
import com.obnebex.gopro.view.dialog.WifiApCallback;

/**
 * Sends the network name and password confirmed in the access point dialog to the camera.
 */
class WifiApSaveCallback implements WifiApCallback, CameraAction {
    final CameraSettingsFragment owner;
    private String ssid;
    private String password;

    WifiApSaveCallback(CameraSettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onConfirm(String ssid, String password, int button) {
        this.ssid = ssid;
        this.password = password;
        // The fields are set before the task is started. The button argument is ignored, and a
        // second confirm overwrites both values.
        new ActionTask().execute(this);
    }

    @Override
    public boolean execute() {
        return owner.cameraModel.setWifiCredentials(ssid, password);
    }
}
