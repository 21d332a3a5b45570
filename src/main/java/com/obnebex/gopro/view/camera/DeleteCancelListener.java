/*
 * Dialog click listener that only cancels the dialog it belongs to, whatever button index it
 * receives.
 */
package com.obnebex.gopro.view.camera;

import android.content.DialogInterface;

/**
 * Negative button of the delete files dialog. Nothing is sent.
 */
class DeleteCancelListener implements DialogInterface.OnClickListener {
    final CameraSettingsFragment owner;

    DeleteCancelListener(CameraSettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // cancel is used rather than dismiss, so the dialog's cancel listener, if one is set, also
        // runs.
        dialogInterface.cancel();
    }
}
