/*
 * Positive-button handler for the camera delete confirm dialog.
 */
package com.obnebex.gopro.view.selection;

import android.content.DialogInterface;

class SelectionDeleteConfirmListener implements DialogInterface.OnClickListener {

    final BaseActionModeListener baseActionModeListener;

    SelectionDeleteConfirmListener(BaseActionModeListener listener)
    {
        this.baseActionModeListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Order: notify the optional callback, queue the delete while selection mode is still
        // active, then finish the action mode, which runs onDestroyActionMode, and close the
        // dialog.
        if (baseActionModeListener.callback != null)
        {
            baseActionModeListener.callback.onDeleteConfirmed();
        }
        baseActionModeListener.deleteSelectedItems();
        baseActionModeListener.actionMode.finish();
        dialogInterface.dismiss();
    }
}
