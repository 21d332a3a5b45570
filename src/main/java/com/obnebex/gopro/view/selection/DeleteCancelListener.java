/*
 * Negative-button handler for the local-delete confirm dialog: it cancels the dialog and leaves
 * the action mode and its selection open.
 */
package com.obnebex.gopro.view.selection;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {

    final DeleteActionModeListener deleteActionModeListener;

    DeleteCancelListener(DeleteActionModeListener listener)
    {
        this.deleteActionModeListener = listener;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
