/*
 * Acts both as the dialog's click handler and as the camera action it schedules. A click hands
 * this object to an ActionTask, whose run calls execute, and execute sends the command for the
 * stored key.
 */
package com.obnebex.gopro.view.camera;

import android.content.DialogInterface;

import com.obnebex.gopro.api.CameraAction;
import com.obnebex.gopro.camera.ActionTask;

/**
 * Positive button of the delete files dialog: sends the delete command of the given setting key.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener, CameraAction {
    final CameraSettingsFragment owner;
    final String key;

    DeleteConfirmListener(CameraSettingsFragment owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The command is handed to ActionTask, and the dialog is dismissed right after, without
        // waiting for the command's result.
        new ActionTask().execute(this);
        dialogInterface.dismiss();
    }

    @Override
    public boolean execute() {
        return owner.cameraModel.sendSettingCommand(key);
    }
}
