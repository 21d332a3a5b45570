/*
 * Positive-button handler for the local-delete confirm dialog.
 */
package com.obnebex.gopro.view.selection;

import android.content.DialogInterface;

class DeleteConfirmListener  implements DialogInterface.OnClickListener {

    final DeleteActionModeListener deleteActionModeListener;

    DeleteConfirmListener(DeleteActionModeListener listener)
    {
        this.deleteActionModeListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Order: notify the optional callback, start the delete while the mode and selection are
        // still active, then finish the action mode, which runs onDestroyActionMode, and close the
        // dialog.
        if (deleteActionModeListener.callback != null)
        {
            deleteActionModeListener.callback.onDeleteConfirmed();
        }
        deleteActionModeListener.deleteSelectedItems();
        deleteActionModeListener.actionMode.finish();
        dialogInterface.dismiss();
    }
}
