/*
 * Callback action whose execute asks the camera model to sync the date and time and returns that
 * result. The success callback does nothing.
 */
package com.obnebex.gopro.view.camera;

import android.widget.Toast;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.gopro.api.CallbackAction;

/**
 * Sets the camera's clock to the phone's. A failure is shown in a toast.
 */
class SetDateTimeCallback implements CallbackAction {
    final CameraSettingsFragment owner;

    SetDateTimeCallback(CameraSettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean execute() {
        return owner.cameraModel.syncDateTime();
    }

    @Override
    public void onFailure() {
        // The fragment may be detached by the time a failure is reported; with no activity, the
        // toast is skipped.
        if (owner.getActivity() != null) {
            Toast.makeText(owner.getActivity(), R.string.title_dialog_camera_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSuccess() {
    }
}
