package com.obnebex.gopro.view.troubleshooting;

import android.widget.Toast;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.gopro.api.CallbackAction;
import com.obnebex.gopro.connection.CameraPrefs;
import com.obnebex.gopro.wifi.GoProWifiManager;

/**
 * CallbackAction hooks for the rename command. The name and password are read from the owning fragment
 * at call time, not copied.
 */
class RenameCallback implements CallbackAction {

    final TroubleShootingNameFragment owner;

    RenameCallback(TroubleShootingNameFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure() {
        Toast.makeText(owner.getActivity(), R.string.renaming_error_not_connected, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean execute() {
        // The connection check reports the result of sending the new name and password pair.
        return owner.model.setWifiCredentials(owner.ssid, owner.password);
    }

    @Override
    public void onSuccess() {
        // The camera took the new name and password.
        GoProWifiManager.getInstance().addNetwork(owner.password, owner.ssid);
        CameraPrefs.setPref(GoProWifiManager.getInstance().getBssid(), owner.ssid);
    }
}
