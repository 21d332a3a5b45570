/*
 * Negative-button handler for the camera delete confirm dialog; cancelling leaves the action mode
 * and its selection open.
 */
package com.obnebex.gopro.view.selection;

import android.content.DialogInterface;

class SelectionCancelListener implements DialogInterface.OnClickListener {

    final BaseActionModeListener baseActionModeListener;

    SelectionCancelListener(BaseActionModeListener listener)
    {
        this.baseActionModeListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
